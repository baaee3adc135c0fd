package com.solvenia.vv.data.model

enum class TodoSourceType {
    MANUAL
}
