package kr.co.obdafen.ebook.data.model

/**
 * The information objects that DataStorage and the stored files keep as JSON.
 */
interface BaseInfo {
    /** Stores this information; kinds without a store of their own store nothing. */
    fun saveData(): Boolean = false
}
