package com.solvenia.vv.ui.voice

import androidx.appcompat.app.AppCompatActivity

class VoiceRecordLiveActivity : AppCompatActivity()
