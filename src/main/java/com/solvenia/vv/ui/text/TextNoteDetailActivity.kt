/*
 * Sets a stock one-line list layout and calls finish() straight away in onCreate, so the screen
 * closes as soon as it starts. onDestroy only clears the decor view's animation and logs any
 * exception.
 */
package com.solvenia.vv.ui.text

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class TextNoteDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(android.R.layout.simple_list_item_1)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            window.decorView.clearAnimation()
        } catch (e: Exception) {
            android.util.Log.e("TextNoteDetailActivity", "清理资源失败", e)
        }
    }
}
