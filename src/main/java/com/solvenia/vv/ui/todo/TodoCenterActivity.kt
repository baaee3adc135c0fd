/*
 * Closes itself as soon as it is created. onCreate sets a platform list-item layout and calls
 * finish. onDestroy clears any animation on the window's decor view and logs a failure instead of
 * throwing.
 */
package com.solvenia.vv.ui.todo

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

class TodoCenterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置一个空视图
        setContentView(android.R.layout.simple_list_item_1)

        // 直接关闭Activity
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // 清理窗口资源
        try {
            // 取消所有可能正在进行的动画
            window.decorView.clearAnimation()
        } catch (e: Exception) {
            Log.e("TodoCenterActivity", "清理资源失败", e)
        }
    }

}
