/*
 * Stores a note's chosen cover and paper as indexes into two fixed tables of bundled PDF
 * templates, and resolves those indexes to asset file names or to cache PDF paths. A new note is
 * built through create, and ebookInfo then turns it into an EbookInfo record of the NOTE type.
 */
package kr.co.obdafen.ebook.data.model

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.StorageDir

class NoteInfo : BaseInfo {

    class Cover(val path: String) {
        /**
         * The asset name has its extension stripped before it goes to the cache directory, so
         * "note_cover_01.pdf" is looked up under its bare stem.
         */
        fun pathPdfTmp(): String = StorageDir.CACHE.pdfPath(DataUtils.stripExtension(path))
    }

    class Paper(val nm: String, val path:String) {
        fun pathPdfTmp(): String = StorageDir.CACHE.pdfPath(DataUtils.stripExtension(path))
    }

    companion object {
        val covers = arrayOf(
            Cover("note_cover_01.pdf"), Cover("note_cover_02.pdf"), Cover("note_cover_03.pdf"), Cover("note_cover_04.pdf"), Cover("note_cover_05.pdf"),
            Cover("note_cover_06.pdf"), Cover("note_cover_07.pdf"), Cover("note_cover_08.pdf"), Cover("note_cover_09.pdf"), Cover("note_cover_10.pdf"),
        )

        val papers = arrayOf(
            Paper("무지노트", "note_temp_01.pdf"), Paper("도트노트", "note_temp_02.pdf"), Paper("모눈노트", "note_temp_03.pdf"), Paper("라인노트", "note_temp_04.pdf"), Paper("옥스포드노트", "note_temp_05.pdf"),
            Paper("오답노트", "note_temp_06.pdf"), Paper("코넬노트", "note_temp_07.pdf"), Paper("오선노트", "note_temp_08.pdf"), Paper("영어노트", "note_temp_09.pdf"), Paper("한자노트", "note_temp_10.pdf"),
        )

        /**
         * Neither index is range-checked here. A value outside 0..9 only fails later, when
         * nameCover, namePaper, pathCover or pathPaper indexes the table.
         */
        fun create(cover: Int, paper: Int): NoteInfo {
            val noteInfo = NoteInfo()
            noteInfo.cover = cover
            noteInfo.paper = paper
            return noteInfo
        }

        fun load(cntntsNo: String): NoteInfo? {
            return null
        }
    }

    /**
     * Index into covers. Together with paper, it is the only state the other methods read.
     */
    var cover = 0
    var paper = 0

    fun ebookInfo(nm: String): EbookInfo {
        val info = EbookInfo()
        // The content number is the current local time to the second. For example, 14:05:09 on a
        // given day formats as yyMMdd followed by 140509, so two notes created within the same
        // second share a number.
        info.cntntsNo = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMddHHmmss"))
        info.cntntsNm = nm
        info.cntntsType = EbookInfo.CntntsType.NOTE.nm
        return info
    }

    fun nameCover(): String = covers[cover].path

    fun namePaper(): String = papers[paper].path

    fun pathCover(): String = covers[cover].pathPdfTmp()

    fun pathPaper(): String = papers[paper].pathPdfTmp()

    fun remove() {
    }

    fun save(): Boolean {
        return false
    }
}
