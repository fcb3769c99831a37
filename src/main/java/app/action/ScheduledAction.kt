package app.action

/**
 * An action run later (LayoutRunnable kind 1 performs it).
 */
interface ScheduledAction {
    fun perform()
}
