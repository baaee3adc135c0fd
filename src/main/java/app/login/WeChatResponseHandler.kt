/*
 * Receives SDK callbacks for the callback screen, and requests are not acted on. Among responses,
 * only authorization ones are handled. A successful one with a non-blank code goes to
 * WeChatLoginCoroutine, and every other authorization outcome shows a toast and finishes the
 * activity. Responses of other types only finish it.
 */
package app.login

import android.util.Log
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.solvenia.vv.ui.auth.WeChatCallbackActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WeChatResponseHandler(private val activity: WeChatCallbackActivity) : IWXAPIEventHandler {

    override fun onReq(req: BaseReq?) {
        // 请求只读取类型，不做处理
        req?.type
    }

    override fun onResp(resp: BaseResp?) {
        resp?.type

        // 判断是否为 SendAuth 授权请求的响应结果
        if (resp?.type == ConstantsAPI.COMMAND_SENDAUTH) {
            // The cast holds because the type check above has already confirmed an authorization
            // response.
            val sendAuthResp = resp as SendAuth.Resp
            sendAuthResp.code?.take(10)

            when (sendAuthResp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    val code = sendAuthResp.code

                    if (!code.isNullOrBlank()) {
                        code.take(10)
                    }

                    // Null and blank codes both take the failure path, so only a usable code
                    // reaches the login step.
                    if (!code.isNullOrBlank()) {
                        // 微信授权成功，启动登录协程处理授权码
                        val weChatAuthCode: String = code
                        // This is the only branch of onResp that does not finish the activity.
                        WeChatLoginCoroutine(activity, weChatAuthCode).run()
                    } else {
                        Log.e("WeChatCallback", "微信登录失败：code为空")
                        Toast.makeText(activity, "微信登录失败：授权码为空", Toast.LENGTH_SHORT).show()
                        activity.finish()
                    }
                }

                // 用户拒绝了授权
                BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    Log.e("WeChatCallback", "用户拒绝微信授权")
                    Toast.makeText(activity, "授权被拒绝", Toast.LENGTH_SHORT).show()
                    activity.finish()
                }

                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    Toast.makeText(activity, "已取消微信登录", Toast.LENGTH_SHORT).show()
                    activity.finish()
                }

                else -> {
                    // Any other error code logs both the code and its text. A null errStr is
                    // printed as "null" in both the log and the toast.
                    Log.e("WeChatCallback", "微信登录失败: errCode=${sendAuthResp.errCode}, errStr=${sendAuthResp.errStr}")
                    Toast.makeText(activity, "微信登录失败: ${sendAuthResp.errStr}", Toast.LENGTH_SHORT).show()
                    activity.finish()
                }
            }
        } else {
            // 其他类型的响应不予处理
            resp?.type
            // Responses that are not authorization results close the screen without a message.
            activity.finish()
        }
    }
}
