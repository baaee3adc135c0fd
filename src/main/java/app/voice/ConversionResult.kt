package app.voice

import android.content.Intent

/** What the import check of an audio file gives: go on ([NavigateAction]), a [Message] to show, or a [QuotaCheckResult]. */
abstract class ConversionResult

abstract class Message : ConversionResult()

abstract class QuotaCheckResult : ConversionResult()

/** Go on to the screen of [intent]. */
data class NavigateAction(val intent: Intent) : ConversionResult()
