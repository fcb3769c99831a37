package kr.co.obdafen.ebook.data

import kr.co.obdafen.ebook.data.model.EbookInfo

/** Orders books by name, A to Z. */
class CntntsNmComparator : Comparator<EbookInfo> {
    override fun compare(a: EbookInfo, b: EbookInfo): Int = a.cntntsNm.compareTo(b.cntntsNm)
}

/**
 * Orders books by last change, newest first. The dates are the list's "yy.MM.dd" (or
 * "yy.MM.dd HH:mm") texts, which sort as they read.
 */
class FileUpdtDtComparator : Comparator<EbookInfo> {
    override fun compare(a: EbookInfo, b: EbookInfo): Int = b.fileUpdtDt.compareTo(a.fileUpdtDt)
}

/** Orders books by file size, largest first. */
class FileSizeComparator : Comparator<EbookInfo> {
    override fun compare(a: EbookInfo, b: EbookInfo): Int = b.fileSz.compareTo(a.fileSz)
}
