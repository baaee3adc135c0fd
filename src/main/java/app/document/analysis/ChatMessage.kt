package app.document.analysis

/** A Q&A chat line as PreparingDotsLoop builds it: role, text, time; the Q&A list's QaMessageItem. */
typealias ChatMessage = QaMessageItem
