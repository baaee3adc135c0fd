// Stand-in for Alibaba NUI speech synthesis (not on Maven Central): the constants the app passes.
package com.alibaba.idst.nui;

public class Constants {
    public enum ModeType { MODE_TTS }

    public enum LogLevel { LOG_LEVEL_VERBOSE }
}
