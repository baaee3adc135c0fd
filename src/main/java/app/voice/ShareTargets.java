/*
 * Read-only list of six audio source categories, with ALL first, kept in the order listed.
 */
package app.voice;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ShareTargets {
    public static final List shareTargets = CollectionsKt.listOf(new AudioSourceCategory[]{AudioSourceCategory.ALL, AudioSourceCategory.RECORDING, AudioSourceCategory.WECHAT, AudioSourceCategory.DOWNLOAD, AudioSourceCategory.MUSIC, AudioSourceCategory.FILE_MANAGER});
}
