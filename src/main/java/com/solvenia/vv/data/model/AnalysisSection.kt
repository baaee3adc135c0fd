package com.solvenia.vv.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * One section of a document analysis report: content and keywords are JSON objects as sent.
 */
@Parcelize
data class AnalysisSection(
    val type: String,
    val title: String? = null,
    val level: String? = null,
    val order: Int? = null,
    val content: Map<String, @RawValue Any?>? = null,
    val keywords: Map<String, @RawValue Any?>? = null
) : Parcelable
