/*
 * Predicate that passes a screen action only when its action name is non-empty.
 */
package kr.co.obdafen.ebook.common

internal class ActionNameFilter : (ScreenAction) -> Boolean {
    override fun invoke(action:ScreenAction):Boolean {
        return action.actionName != ""
    }
}
