package editor

/** An editor action of a text field; type is the IME action id (3 = search). */
class Event(val type: Int)
