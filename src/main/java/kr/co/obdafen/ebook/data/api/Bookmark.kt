package kr.co.obdafen.ebook.data.api

class Bookmark : BaseApi() {
    var updtDt = ""         // 가장 최근에 북마크 변경된 시간(yyyymmddhhmiss)
    var seq = ""            // 북마크 시퀀스(:delim.)

    override fun toString(): String {
        return "${javaClass.name} updtDt=${updtDt}, seq=${seq}, ${super.toString()}"
    }
}
