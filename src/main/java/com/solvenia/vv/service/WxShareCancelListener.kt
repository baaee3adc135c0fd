/*
 * Reports that the share dialog was dismissed without choosing a target, as an error through the
 * given callback.
 */
package com.solvenia.vv.service

import android.content.DialogInterface

/** 微信分享取消监听器 */
class WxShareCancelListener(
    private val onError: (Exception) -> Unit
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        onError(Exception("用户取消分享"))
    }
}
