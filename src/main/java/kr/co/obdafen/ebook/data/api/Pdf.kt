package kr.co.obdafen.ebook.data.api

class Pdf : BaseApi() {
	var cdnUrl = ""         // 단말용 컨텐츠 정보
	var updtDt = ""         // 가장 최근에 컨텐츠 변경된 시간(yyyymmddhhmiss)
    var thumbUrl = ""       // 썸네일url
    var audioHide = true    // 음성감춤여부 true:감춤사용,false:해제
    var lctreHide = true    // 강의감춤여부
    var explnaHide = true   // 해설감춤여부
    var qesitmHide = true   // 문항감춤여부
    var lmttUpdtDt = ""     // 문항감춤수정일시

    override fun toString(): String {
        return "${javaClass.name} updtDt=${updtDt}, ${super.toString()}"
    }
}
