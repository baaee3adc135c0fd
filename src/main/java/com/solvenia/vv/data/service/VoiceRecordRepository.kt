package com.solvenia.vv.data.service

/** The notes repository the record view models inject; they call none of its members yet. */
class VoiceRecordRepository
