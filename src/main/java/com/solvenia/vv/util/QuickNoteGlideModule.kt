/*
 * Glide app module. When enabled is set before Glide first initializes, every request defaults to
 * decoding both bitmaps and GIF frames as ARGB_8888. Otherwise Glide keeps its own defaults. No
 * extra components are registered.
 */
package com.solvenia.vv.util

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.load.resource.bitmap.Downsampler as BitmapDecodeOptions
import com.bumptech.glide.load.resource.gif.GifOptions as StreamDecodeOptions
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions as ImageRequestOptions

class QuickNoteGlideModule : AppGlideModule() {

    companion object {
        /**
         * Volatile, so a write from one thread is seen by the thread that builds Glide.
         */
        @Volatile
        var enabled: Boolean = false
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // A disabled flag leaves the builder untouched, so Glide's stock decode format applies.
        if (!enabled) return

        // 启用后默认以 ARGB_8888 解码图片
        val format = DecodeFormat.PREFER_ARGB_8888
        val options = ImageRequestOptions()
            .set(BitmapDecodeOptions.DECODE_FORMAT, format)
            .set(StreamDecodeOptions.DECODE_FORMAT, format) as ImageRequestOptions

        builder.setDefaultRequestOptions(options)
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
    }
}
