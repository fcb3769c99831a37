package kr.co.obdafen.ebook.data.api

class NoticeCount : BaseApi() {
    var notice = 0          // 새 공지사항 수
    var answer = 0          // 새 정답지 수
    var correct = 0         // 새 정오표 수

    override fun toString(): String {
        return "${javaClass.name} notice=${notice}, answer=${answer}, correct=${correct}, ${super.toString()}"
    }
}
