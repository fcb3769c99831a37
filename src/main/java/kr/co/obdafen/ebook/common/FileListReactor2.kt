/*
 * Turns file-list UI actions into mutations and folds them into an immutable State that holds the
 * ebook list and one-shot signals. mutate expands each action into a short ordered stream, and
 * reduce applies each mutation with copy. Click ids, selection, checking and reload are pulsed:
 * set, then reset to 0, -1 or false, so a repeated value still changes state. Loading and sorting
 * call FileStorage inside reduce.
 */
package kr.co.obdafen.ebook.common

import io.reactivex.rxjava3.core.Observable
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.StorageDir
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.reactorkit.Reactor

class FileListReactor2() :
    Reactor<FileListReactor2.Action2, FileListReactor2.Mutation, FileListReactor2.State> {

    sealed class Action2 {
        data class eventClick(val eventId: Int) : Action2()
        data class files(val pathTy: StorageDir) : Action2()
        data class sort(val sortTy: FileStorage.SortType) : Action2()
        data class selectdItem(val index: Int) : Action2()
        data class checkedItem(val index: Int) : Action2()
    }

    sealed class Mutation {
        data class eventClick(val eventId: Int) : Mutation()
        data class files(val pathTy: StorageDir) : Mutation()
        data class sort(val sortTy: FileStorage.SortType) : Mutation()
        data class reload(val reload: Boolean) : Mutation()
        data class selectdItem(val index: Int) : Mutation()
        data class checkedItem(val index: Int) : Mutation()
    }

    data class State(
        val eventId: Int = 0,
        val files: ArrayList<EbookInfo> = arrayListOf<EbookInfo>(),
        val reload: Boolean = false,
        val selectdItem: Int = -1,
        val checkedItem: Int = -1, // 체크와 선택은 비슷해보이지만 같은것이 아니다.
    )

    override var initialState: State = State()

    override fun mutate(action: Action2): Observable<out Mutation> {
        when (action) {
            is Action2.eventClick -> {
                // Emits the id and then 0, so clicking the same id twice still changes state each
                // time; 0 stands for no pending event.
                return Observable.concat(
                    Observable.just(Mutation.eventClick(action.eventId)) ,
                    Observable.just(Mutation.eventClick(0)))
            }

            is Action2.files -> {
                // Listing happens later, in reduce, when this single mutation is applied.
                return Observable.concatArray(
                    Observable.just(Mutation.files(action.pathTy)))
            }

            is Action2.sort -> {
                // Order matters: the sorted list is stored before reload turns true, then reload
                // goes back to false.
                return Observable.concatArray(
                    Observable.just(Mutation.sort(action.sortTy)),
                    Observable.just(Mutation.reload(true)),
                    Observable.just(Mutation.reload(false)))
            }

            is Action2.selectdItem -> {
                // Here -1 means no selection; the reset follows right after the index.
                return Observable.concatArray(
                    Observable.just(Mutation.selectdItem(action.index)),
                    Observable.just(Mutation.selectdItem(-1)))
            }

            is Action2.checkedItem -> {
                return Observable.concatArray(
                    Observable.just(Mutation.checkedItem(action.index)),
                    Observable.just(Mutation.checkedItem(-1)))
            }
        }
    }

    override fun reduce(
        state: State,
        mutation: Mutation
    ): State {

        when (mutation) {
            is Mutation.eventClick -> {
                return state.copy(eventId = mutation.eventId)
            }

            is Mutation.files -> {
                // The listed ebooks replace the whole list, whatever was loaded before.
                val temp = FileStorage.listEbooks(mutation.pathTy)
                return state.copy(files = temp)
            }

            is Mutation.sort -> {
                // This reads currentState rather than the state argument. The same ArrayList is
                // passed to sortEbookInfos and stored back, so the new State shares its list
                // object with the old one.
                val temp = currentState.files

                FileStorage.sortEbookInfos(temp, mutation.sortTy)

                return state.copy(files = temp)
            }

            is Mutation.reload -> {
                return state.copy(reload = mutation.reload)
            }

            is Mutation.selectdItem -> {
                return state.copy(selectdItem = mutation.index)
            }

            is Mutation.checkedItem -> {
                return state.copy(checkedItem = mutation.index)
            }
        }
    }
}
