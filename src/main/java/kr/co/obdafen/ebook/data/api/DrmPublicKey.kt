/*
 * Response that adds DRM public key data to the base result fields.
 */
package kr.co.obdafen.ebook.data.api

class DrmPublicKey : BaseApi() {
    var pblky = ""          // DRM 공개키 데이터

    override fun toString(): String {
        return "${javaClass.name} updtDt=${pblky}, ${super.toString()}"
    }
}
