/*
 * Holds the ebook file list screen state as a reactor. mutate turns each Action2 into an ordered
 * stream of Mutation values, and reduce folds each Mutation into a new FileListState copy. Loading
 * reads ebooks from storage for a contents type, and sorting works on the list held by the current
 * state. The select and check actions emit index 0 and then -1, so observers see a short pulse
 * that ends at the default -1.
 */
package kr.co.obdafen.ebook.common

import io.reactivex.rxjava3.core.Observable
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.StorageDir
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.reactorkit.Reactor

class FileListReactor : Reactor<FileListReactor.Action2, FileListReactor.Mutation, FileListReactor.FileListState> {
    /**
     * Starts with eventId 0, an empty list, reload false and both indexes at -1.
     */
    override var initialState: FileListState = FileListState()

    data class FileListState (
        val eventId: Int = 0,
        val files: ArrayList<EbookInfo> = arrayListOf(),
        val reload: Boolean = false,
        val selectedItem: Int = -1,
        val checkedItem: Int = -1,
    ) {
        override fun toString(): String =
            "State(eventId=$eventId, files=$files, reload=$reload, selectdItem=$selectedItem, checkedItem=$checkedItem)"
    }

    /**
     * Every branch concatenates single-item observables in order and ends with Observable.empty,
     * which adds no items. For example, CheckItemAction yields checkedItem 0, then checkedItem -1.
     */
    override fun mutate(action: Action2): Observable<Mutation> {
        return when (action) {
            is Action2.EventClickAction -> Observable.concat(
                Observable.just(Mutation.EventClickMutation()),
                Observable.just(Mutation.EventClickMutation()),
                Observable.empty<Mutation>()
            )

            is Action2.FilesAction -> Observable.concat(
                Observable.just(Mutation.FilesMutation(action.pathTy)),
                Observable.empty<Mutation>()
            )

            is Action2.SortAction -> Observable.concat(
                Observable.just(Mutation.SortMutation(action.sortTy)),
                Observable.empty<Mutation>()
            )

            is Action2.ReloadAction -> Observable.concat(
                Observable.just(Mutation.SelectItemMutation(0)),
                Observable.just(Mutation.SelectItemMutation(-1)),
                Observable.empty<Mutation>()
            )

            is Action2.CheckItemAction -> Observable.concat(
                Observable.just(Mutation.CheckItemMutation(0)),
                Observable.just(Mutation.CheckItemMutation(-1)),
                Observable.empty<Mutation>()
            )
        }
    }

    /**
     * Most branches copy one field from the mutation; only the files and sort branches call
     * FileStorage.
     */
    override fun reduce(state: FileListState, mutation: Mutation): FileListState {
        return when (mutation) {
            is Mutation.EventClickMutation -> {
                state.copy(eventId = mutation.eventId)
            }

            is Mutation.FilesMutation -> {
                // The contents type string is mapped through StorageDir.fromContentsType, and the
                // listing runs inside reduce on whatever thread delivers mutations.
                state.copy(files = FileStorage.listEbooks(StorageDir.fromContentsType(mutation.pathTy)))
            }

            is Mutation.SortMutation -> {
                // 현재 상태의 목록을 그대로 정렬한다
                val list = currentState.files
                // SortType.valueOf throws IllegalArgumentException unless sortTy exactly matches a
                // constant name.
                FileStorage.sortEbookInfos(list, FileStorage.SortType.valueOf(mutation.sortTy))
                // The new state gets the same ArrayList instance as currentState, so both states
                // share one list object.
                return state.copy(files = list)
            }

            is Mutation.ReloadMutation -> {
                // Resets reload to false no matter what value the mutation carries.
                state.copy(reload = false)
            }

            is Mutation.SelectItemMutation -> {
                // Stores the index as given, so the 0 and -1 pair from ReloadAction leaves
                // selectedItem at -1.
                state.copy(selectedItem = mutation.index)
            }

            is Mutation.CheckItemMutation -> {
                state.copy(checkedItem = mutation.index)
            }
        }
    }

    /**
     * Inputs to mutate; the toString overrides return fixed text and do not show field values.
     */
    sealed class Action2 {
        data object EventClickAction : Action2() {
            override fun toString(): String = "eventClick(eventId=0)"
        }

        data class FilesAction (
            val pathTy: String
        ) : Action2() {
            override fun toString(): String = "files(pathTy=null)"
        }

        data class SortAction (
            val sortTy: String
        ) : Action2() {
            override fun toString(): String = "sort(sortTy=null)"
        }

        data object ReloadAction : Action2() {
            override fun toString(): String = "selectdItem(index=0)"
        }

        data object CheckItemAction : Action2() {
            override fun toString(): String = "checkedItem(index=0)"
        }
    }

    sealed class Mutation {
        /**
         * eventId defaults to 0, which is the value mutate sends for a click.
         */
        data class EventClickMutation (
            var eventId: Int = 0
        ) : Mutation() {
            override fun toString(): String = "eventClick(eventId=$eventId)"
        }

        data class FilesMutation (
            val pathTy: String
        ) : Mutation() {
            override fun toString(): String = "files(pathTy=null)"
        }

        data class SortMutation (
            val sortTy: String
        ) : Mutation() {
            override fun toString(): String = "sort(sortTy=null)"
        }

        data class ReloadMutation (
            var reload: Boolean = false
        ) : Mutation() {
            override fun toString(): String = "reload(reload=false)"
        }

        /**
         * The index is copied unchanged into FileListState.selectedItem by reduce.
         */
        data class SelectItemMutation (
            var index: Int
        ) : Mutation() {
            override fun toString(): String = "selectdItem(index=$index)"
        }

        /**
         * reduce writes this index into checkedItem.
         */
        data class CheckItemMutation (
            var index: Int
        ) : Mutation() {
            override fun toString(): String = "checkedItem(index=$index)"
        }
    }
}
