// Stand-in for Alibaba NUI speech synthesis (not on Maven Central): the SDK's workspace helpers. The stand-in
// engine needs no model files, so the workspace is an empty folder in the app's files.
package com.alibaba.idst.nui;

import android.content.Context;
import java.io.File;

public class CommonUtils {
    public static String getModelPath(Context context) {
        return new File(context.getFilesDir(), "nui").getAbsolutePath();
    }

    public static boolean copyAssetsData(Context context) {
        File dir = new File(getModelPath(context));
        return dir.isDirectory() || dir.mkdirs();
    }
}
