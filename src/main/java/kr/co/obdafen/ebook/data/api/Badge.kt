/*
 * A BaseApi answer that adds one count, of purchased books.
 */
package kr.co.obdafen.ebook.data.api

class Badge : BaseApi() {
    var cnt = 0             // 구매 도서 수

    override fun toString(): String {
        return "${javaClass.name} cnt=${cnt}, ${super.toString()}"
    }
}
