/*
 * Callback activity for OpenSDK results. Each incoming intent, from onCreate or onNewIntent, goes
 * to the app-wide wxApi, which calls back onReq or onResp. For a successful login transaction, the
 * authorization code is forwarded to LoginActivity. Cancel, denial and other error codes show a
 * toast, and unknown transactions just close. Every onResp branch ends by finishing this activity.
 */
package com.solvenia.vv.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.solvenia.vv.QuickNoteApplication
import com.solvenia.vv.ui.auth.LoginActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        private const val TAG = "WXEntryActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When wxApi is null the intent is dropped and no callback follows.
        val wxApi = QuickNoteApplication.wxApi
        wxApi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new result, since a reused
        // instance receives it here instead of in onCreate.
        setIntent(intent)

        val wxApi = QuickNoteApplication.wxApi
        wxApi?.handleIntent(intent, this)
    }

    @Override
    override fun onReq(baseReq: BaseReq) {
        baseReq.type
    }

    @Override
    override fun onResp(baseResp: BaseResp) {
        val errorCode = baseResp.errCode
        val transaction = baseResp.transaction

        when (errorCode) {
            BaseResp.ErrCode.ERR_OK -> {
                when (transaction) {
                    "login" -> {
                        // The cast throws ClassCastException if a response tagged login is not a
                        // SendAuth.Resp.
                        val loginResp = baseResp as SendAuth.Resp
                        val code = loginResp.code

                        // Both null and empty codes take the failure branch below.
                        if (!code.isNullOrEmpty()) {
                            code.take(10)

                            val intent = Intent(this, LoginActivity::class.java).apply {
                                putExtra("wechat_code", code)
                                // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity on
                                // the stack, so it gets the code through onNewIntent instead of a
                                // second copy being created.
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            }

                            startActivity(intent)

                            // finish is posted 100 ms later on the main looper instead of being
                            // called right after startActivity.
                            Handler(Looper.getMainLooper()).postDelayed({ finish() }, 100)

                        } else {
                            Log.e(TAG, "微信登录返回的code为空")
                            Toast.makeText(this, "微信登录失败：未获取到授权码", Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }
                    else -> {
                        finish()
                    }
                }
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                Toast.makeText(this, "微信登录已取消", Toast.LENGTH_SHORT).show()
                finish()
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                Toast.makeText(this, "请同意使用微信登录", Toast.LENGTH_SHORT).show()
                finish()
            }
            else -> {
                // Any error code not handled above is logged with both errCode and errStr before
                // the generic toast.
                Log.e(TAG, "微信登录失败: errCode=${baseResp.errCode}, errStr=${baseResp.errStr}")
                Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
