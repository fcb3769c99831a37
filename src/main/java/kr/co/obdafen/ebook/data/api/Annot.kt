package kr.co.obdafen.ebook.data.api

class Annot : BaseApi() {
	var updtDt = ""			// 가장 최근에 주석 변경된 시간(yyyymmddhhmiss)
	var seq = ""				// 주석 시퀀스(:delim.)

    override fun toString(): String {
        return "${javaClass.name} updtDt=${updtDt}, seq=${seq}, ${super.toString()}"
    }
}
