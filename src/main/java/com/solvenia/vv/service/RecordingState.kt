package com.solvenia.vv.service

/** AudioRecorder's state: it records once, from IDLE to RECORDING to STOPPED. */
enum class RecordingState { IDLE, RECORDING, STOPPED }
