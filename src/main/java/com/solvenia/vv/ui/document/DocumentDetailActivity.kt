/*
 * onCreate sets a platform list-item layout and finishes the activity at once. onDestroy clears
 * the decor view's animation and logs any exception.
 */
package com.solvenia.vv.ui.document

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

class DocumentDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(android.R.layout.simple_list_item_1)

        // 关闭该页面
        finish()
    }

    /**
     * 销毁活动
     */
    override fun onDestroy() {
        super.onDestroy()

        // A failure here is only logged, so destruction still completes.
        try {
            // 清除根视图动画
            window.decorView.clearAnimation()
        } catch (e: Exception) {
            Log.e("DocumentDetailActivity", "清理资源失败", e)
        }
    }
}
