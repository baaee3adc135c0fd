/*
 * Shows a fixed-title guide that explains how to enable one system permission in settings, with
 * step-by-step text chosen by permission type. onCreate removes the title bar, inflates the view
 * binding, sizes the window and wires two buttons. Cancel only closes the dialog, while Settings
 * closes it and then runs the optional callback.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import com.solvenia.vv.databinding.DialogPermissionGuideBinding

class PermissionGuideDialog(
    context: Context,
    private val permissionType: PermissionType,
    private val callback: (() -> Unit)? = null
) : Dialog(context) {

    private lateinit var binding: DialogPermissionGuideBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.let {
            androidx.core.app.c_2.z(0, it)
        }

        binding = DialogPermissionGuideBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        // 设置宽度
        val width = (context.resources.displayMetrics.widthPixels * 0.85).toInt()
        // The window takes 85% of the screen width and its height wraps the content; for example,
        // a 1080-pixel-wide screen gives 918 pixels.
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        // 设置标题
        binding?.tvTitle?.text = "权限获取"

        // 设置内容
        val content = when (permissionType) {
            // This when has no else branch, so every PermissionType value needs its own text here
            // or the expression no longer compiles.
            PermissionType.RECORD_AUDIO -> "请在手机系统权限中开启录音权限\n\n操作步骤：\n1. 点击下方「设置」按钮\n2. 在权限列表中找到「麦克风」\n3. 开启麦克风权限\n4. 返回应用即可正常使用"
            PermissionType.CAMERA -> "请在手机系统权限中开启相机权限\n\n操作步骤：\n1. 点击下方「设置」按钮\n2. 在权限列表中找到「相机」\n3. 开启相机权限\n4. 返回应用即可正常使用"
            PermissionType.STORAGE -> "请在手机系统权限中开启存储权限\n\n操作步骤：\n1. 点击下方「设置」按钮\n2. 在权限列表中找到「存储」\n3. 开启存储权限\n4. 返回应用即可正常使用"
            PermissionType.LOCATION -> "请在手机系统权限中开启位置权限\n\n操作步骤：\n1. 点击下方「设置」按钮\n2. 在权限列表中找到「位置」\n3. 开启位置权限\n4. 返回应用即可正常使用"
            PermissionType.NOTIFICATION -> "请在手机系统权限中开启通知权限\n\n操作步骤：\n1. 点击下方「设置」按钮\n2. 在权限列表中找到「通知」\n3. 开启通知权限\n4. 返回应用即可正常使用"
            PermissionType.CALENDAR -> "请在手机系统权限中开启日历权限\n\n操作步骤：\n1. 点击下方「设置」按钮\n2. 在权限列表中找到「日历」\n3. 开启日历权限\n4. 返回应用即可正常使用"
        }
        binding?.tvContent?.text = content

        // 取消按钮
        binding?.btnCancel?.setOnClickListener {
            dismiss()
        }

        // 设置按钮
        binding?.btnSettings?.setOnClickListener {
            // With a null callback, Settings behaves exactly like Cancel.
            dismiss()
            callback?.invoke()
        }
    }
}
