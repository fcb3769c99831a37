package kr.co.obdafen.ebook.data.model

import android.graphics.Bitmap

/**
 * A page's thumbnail as Mcm.thumbnailPage renders it; the views show its image.
 */
class ThumbnailInfo(var image: Bitmap? = null)
