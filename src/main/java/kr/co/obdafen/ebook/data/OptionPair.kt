/*
 * Pairs two option strings; platform and empty are var, so any code can replace them for everyone.
 */
package kr.co.obdafen.ebook.data

class OptionPair (val first: String, val second: String) {

    companion object {
        var platform = OptionPair("AOS", "IOS")
        var empty = OptionPair("", "")
        val fontSize = OptionPair("LARGE", "SMALL")
        val orientation = OptionPair("LAND", "PORT")
    }

}
