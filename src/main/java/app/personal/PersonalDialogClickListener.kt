/*
 * A click listener shared by two personal-center dialog buttons: action 0 retries loading the
 * profile, and any other action starts account deletion. Both paths dismiss the dialog first, then
 * run a connectivity check and show a toast instead of doing the work when no usable network is
 * found. Deletion runs in a coroutine on the main dispatcher because deleteAccount shows dialogs
 * and toasts and navigates.
 */
package app.personal

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.ui.personal.PersonalCenterFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PersonalDialogClickListener(
    val dialog: AlertDialog,
    val fragment: PersonalCenterFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                dialog.dismiss()
                if (isNetworkAvailable(fragment.requireContext())) {
                    fragment.viewModel.loadProfile()
                } else {
                    Toast.makeText(fragment.requireContext(), "\u8BF7\u68C0\u67E5\u7F51\u7EDC", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            else -> {
                dialog.dismiss()
                if (isNetworkAvailable(fragment.requireContext())) {
                    // The context is read as nullable here; when it is null, no coroutine is
                    // launched.
                    val context = fragment.context
                    context?.let { ctx ->
                        CoroutineScope(Dispatchers.Main).launch {
                            fragment.deleteAccount(ctx)
                        }
                    }
                } else {
                    Toast.makeText(fragment.requireContext(), "\u8BF7\u68C0\u67E5\u7F51\u7EDC", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    // 当前网络可用于 Wi-Fi、蜂窝或以太网时返回 true
    private fun isNetworkAvailable(context: Context): Boolean {
        // Only the active network is inspected. Any exception, such as a missing permission, is
        // logged and treated as no network.
        return try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Null capabilities, as when no network is active, make the whole function return
            // false.
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            // Only the transport type is tested, so a Wi-Fi link without working internet still
            // counts as available.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } catch (e: Exception) {
            Log.e("DeviceInfoUtil", "\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u5931\u8d25", e)
            false
        }
    }

}
