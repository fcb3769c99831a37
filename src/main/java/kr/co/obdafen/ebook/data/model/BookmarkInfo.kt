/*
 * Holds one content item's bookmarks, each a page number and text, and converts them to and from
 * JSON bytes that EbookInfo stores. create reads through loadBookmark and parses with Gson. save
 * serializes and hands the bytes to saveBookmark. isEquals compares two lists in order.
 */
package kr.co.obdafen.ebook.data.model

import com.google.gson.Gson

class BookmarkInfo : BaseInfo {

    class Bookmark {
        var pageNo  = 0
        var text    = ""

        fun isEquals(bm: Bookmark): Boolean {
            return (pageNo == bm.pageNo && text.equals(bm.text))
        }
    }
    var bookMarks = arrayListOf<Bookmark>()

    ///////////////////////////////////////////////////////////////////////////
    // static methods
    ///////////////////////////////////////////////////////////////////////////

    companion object {
        // Returns null both when loadBookmark yields null and when the data fails to parse.
        fun create(ebookInfo: EbookInfo): BookmarkInfo? {
            ebookInfo.loadBookmark()?.let {
                return BookmarkInfo.create(it)
            }
            return null
        }
        fun create(data: ByteArray): BookmarkInfo? {
            try {
                val jsonString = String(data, Charsets.UTF_8)
                return Gson().fromJson(jsonString, BookmarkInfo::class.java)
            } catch(e: Exception) {
                return null
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // public methods
    ///////////////////////////////////////////////////////////////////////////

    fun isEquals(info: BookmarkInfo?): Boolean {
        // Lists match only with equal length and pairwise equal entries in the same order. For
        // example, [p1, p2] against [p2, p1] is unequal, and a null argument never matches.
        info?.let {
            if (bookMarks.size == info.bookMarks.size) {
                bookMarks.forEachIndexed { index, bm ->
                    if (!bm.isEquals(info.bookMarks[index])) {
                        return false
                    }
                }
                return true
            }
        }
        return false
    }
    fun save(ebookInfo: EbookInfo): Boolean {
        val jsonString = Gson().toJson(this, BookmarkInfo::class.java)
        val data = jsonString.toByteArray(Charsets.UTF_8)
        return ebookInfo.saveBookmark(data)
    }

}
