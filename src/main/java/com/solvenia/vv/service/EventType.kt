package com.solvenia.vv.service

/**
 * Kind of a reported event; only its name is sent. No event in the code sets one yet.
 */
enum class EventType
