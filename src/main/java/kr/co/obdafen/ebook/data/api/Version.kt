/*
 * Response adding a version string and integer build number to base result fields.
 */
package kr.co.obdafen.ebook.data.api

class Version : BaseApi() {
	var ver = ""			// 버전 정보
	var buildNo = 0			// 빌드번호(Integer)

    override fun toString(): String {
        return "${javaClass.name} ver=${ver},buildNo=${buildNo}, ${super.toString()}"
    }
}
