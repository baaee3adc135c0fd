package com.solvenia.vv.data.model

/** The Q&A screen's message: the report's QaMessageItem (role, content, timestamp). */
typealias QaMessage = app.document.analysis.QaMessageItem
