package com.solvenia.vv.ui.viewmodel

/** A note as the record and to-do view models hold it; they read none of its fields yet. */
class VoiceNote

/** The to-do counts TodoCenterViewModel holds. */
class TodoCountResponse
