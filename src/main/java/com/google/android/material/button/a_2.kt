package com.google.android.material.button

import android.content.ContentResolver
import android.net.Uri
import android.os.ParcelFileDescriptor

/** Shrinker-outlined call of API 29 (name left by the shrinker): opens the content for reading. */
object a_2 {
    @JvmStatic
    fun j(resolver: ContentResolver, uri: Uri): ParcelFileDescriptor? = resolver.openFile(uri, "r", null)
}
