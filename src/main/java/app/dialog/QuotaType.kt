package app.dialog

/** Which quota QuotaWarningDialog warns about: voice minutes or text-to-speech characters. */
enum class QuotaType { VOICE_RECORD, TEXT_TO_SPEECH }
