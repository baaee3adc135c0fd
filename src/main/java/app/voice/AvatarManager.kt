package app.voice

import android.content.Context
import android.util.Log
import android.widget.ImageView
import app.config.ConfigManager
import com.bumptech.glide.Glide
import com.solvenia.vv.R
import com.solvenia.vv.util.QuickNoteGlideModule
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import org.koin.core.context.GlobalContext

/**
 * 头像管理器
 */
object AvatarManager {
    
    val defaultAvatars = List(10) { R.drawable.default_avatar }
    
    fun loadAvatar(context: Context, url: String?, imageView: ImageView, useUrlAvatar: Boolean) {
        // With the Glide module off, the default drawable is set synchronously and center-cropped,
        // with no circle crop and no posted reset task.
        if (!QuickNoteGlideModule.enabled) {
            imageView.imageTintList = null
            imageView.colorFilter = null
            imageView.colorFilter = null
            imageView.background = null
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setImageResource(R.drawable.default_avatar)
            return
        }
        // Cleared before each load so a tint, filter or background left on the view by an earlier
        // call doesn't show over the new image.
        imageView.imageTintList = null
        imageView.colorFilter = null
        imageView.colorFilter = null
        imageView.background = null
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        
        // Shared options for the two remote-URL branches: cache both source and transformed images
        // on disk, show the default drawable while loading and on error, and skip the crossfade.
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.default_avatar)
            .error(R.drawable.default_avatar)
            .dontAnimate()
        
        when {
            useUrlAvatar && !url.isNullOrBlank() -> {
                when {
                    url.startsWith("avatar://") -> {
                        try {
                            val avatarId = url.substring("avatar://".length).toIntOrNull()
                            if (avatarId != null && avatarId in 0..9) {
                                val avatarResId = defaultAvatars[avatarId]
                                Glide.with(context)
                                    .load(avatarResId)
                                    .apply(RequestOptions()
                                           .centerCrop()
                                           .circleCrop()
                                           .error(R.drawable.default_avatar)
                                           .placeholder(R.drawable.default_avatar)
                                           )
                                    .into(imageView)
                                
                                imageView.post(ImageTintResetTask(imageView, 0))
                            } else {
                                Glide.with(context)
                                    .load(R.drawable.default_avatar)
                                    .apply(RequestOptions()
                                           .centerCrop()
                                           .circleCrop()
                                           )
                                    .into(imageView)
                                
                                imageView.post(ImageTintResetTask(imageView, 1))
                            }
                        } catch (e: Exception) {
                            // Any exception while resolving the index is logged with the URL and
                            // falls back to the default drawable.
                            Log.e("AvatarManager", "解析avatar://协议失败: $url", e)
                            Glide.with(context)
                                .load(R.drawable.default_avatar)
                                .apply(RequestOptions()
                                           .centerCrop()
                                           .circleCrop()
                                 )
                                .into(imageView)
                            
                            imageView.post(ImageTintResetTask(imageView, 2))
                        }
                    }
                    // URLs containing these substrings are treated as object storage and get a
                    // signed URL when an OSS config is available.
                    url.contains("oss-cn-") || url.contains("aliyuncs.com") -> {
                        var signedUrl = url
                        // Lookup or signing failures are swallowed, so the unsigned URL is loaded;
                        // the same happens when getOssConfig returns null.
                        try {
                            val configManager = GlobalContext.get().scopeRegistry.rootScope.get<ConfigManager>()
                            val ossConfig = configManager.getOssConfig()
                            if (ossConfig != null) {
                                signedUrl = OssUrlSigner.signUrl(url, ossConfig)
                            }
                        } catch (e: Exception) {
                        }
                        
                        Glide.with(context)
                            .load(signedUrl)
                            .apply(requestOptions
                                .centerCrop()
                                .circleCrop())
                            .into(imageView)
                        
                        imageView.post(ImageTintResetTask(imageView, 3))
                    }
                    else -> {
                        Glide.with(context)
                            .load(url)
                            .apply(requestOptions
                                .centerCrop()
                                .circleCrop())
                            .into(imageView)
                        
                        imageView.post(ImageTintResetTask(imageView, 3))
                    }
                }
            }
            // URL avatars are wanted but the URL is null or blank, so the default drawable is
            // shown.
            useUrlAvatar -> {
                Glide.with(context)
                    .load(R.drawable.default_avatar)
                    .apply(RequestOptions()
                           .centerCrop()
                           .circleCrop()
                           )
                    .into(imageView)
                
                imageView.post(ImageTintResetTask(imageView, 4))
            }
            else -> {
                // URL avatars are off, so any url passed in is ignored.
                Glide.with(context)
                    .load(R.drawable.default_avatar)
                    .apply(RequestOptions()
                           .centerCrop()
                           .circleCrop()
                           )
                    .into(imageView)
                
                imageView.post(ImageTintResetTask(imageView, 5))
            }
        }
    }
}
