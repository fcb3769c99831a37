/*
 * Immutable error record whose toString puts the class's full name before its three fields.
 */
package kr.co.obdafen.ebook.common

class ErrorInfo(val code: String, val message: String, val isManaged: Boolean) {

    override fun toString(): String {
        return javaClass.name + " isManaged=${isManaged}, code=${code}, message=${message}"
    }
}
