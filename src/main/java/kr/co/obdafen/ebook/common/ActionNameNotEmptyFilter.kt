/*
 * Predicate that keeps only screen actions whose action name is not empty.
 */
package kr.co.obdafen.ebook.common

internal class ActionNameNotEmptyFilter : (ScreenAction) -> Boolean {
    override fun invoke(action:ScreenAction):Boolean {
        return action.actionName != ""
    }
}
