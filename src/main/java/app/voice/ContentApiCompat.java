/*
 * Static one-line wrappers around Android content-insertion, media recorder, outcome receiver and
 * window inset APIs, so callers reach them through one class; each method forwards its arguments
 * to a single framework call or cast and keeps no state.
 */
package app.voice;

import android.content.ClipData;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class ContentApiCompat {
    public static void setBuilderFlags(ContentInfo.Builder builder, int i) {
        builder.setFlags(i);
    }

    public static MediaRecorder createMediaRecorder(Context context) {
        return new MediaRecorder(context);
    }

    public static OutcomeReceiver asOutcomeReceiver(Object obj) {
        // Unchecked cast: a non-null object of another type throws ClassCastException, while null
        // is returned as null.
        return (OutcomeReceiver) obj;
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int i) {
        return new ContentInfo.Builder(clipData, i);
    }

    public static ContentInfo.Builder toContentInfoBuilder(ContentInfo contentInfo) {
        return new ContentInfo.Builder(contentInfo);
    }

    public static RoundedCorner getFirstRoundedCorner(WindowInsets windowInsets) {
        // Asks the insets for the corner at position 0; the framework can return null when there
        // is no corner there.
        return windowInsets.getRoundedCorner(0);
    }

    public static void noop() {}

    public static void setSource(ContentInfo.Builder builder, int i) {
        builder.setSource(i);
    }

    public static void setClip(ContentInfo.Builder builder, ClipData clipData) {
        builder.setClip(clipData);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static RoundedCorner getSecondRoundedCorner(WindowInsets windowInsets) {
        // Same lookup, at position 1.
        return windowInsets.getRoundedCorner(1);
    }
}
