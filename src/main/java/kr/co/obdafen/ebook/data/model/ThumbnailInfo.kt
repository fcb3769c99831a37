package kr.co.obdafen.ebook.data.model

import android.graphics.Bitmap

/**
 * A rendered page thumbnail for the page lists.
 */
class ThumbnailInfo(var image: Bitmap? = null)
