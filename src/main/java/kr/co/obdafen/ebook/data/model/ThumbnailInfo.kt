package kr.co.obdafen.ebook.data.model

import android.graphics.Bitmap

/** A rendered page thumbnail for the side lists (null until rendered). */
class ThumbnailInfo(var image: Bitmap? = null)
