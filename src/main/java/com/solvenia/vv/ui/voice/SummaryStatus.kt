package com.solvenia.vv.ui.voice

/** The AI summary tab's state: PENDING (none yet, retry offered), IN_PROGRESS (being made), DONE. */
enum class SummaryStatus { PENDING, IN_PROGRESS, DONE }
