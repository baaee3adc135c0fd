/*
 * Maps ResultReason ordinals to branch numbers: RecognizedSpeech to 1, NoMatch to 2, and every
 * other reason to the array default 0.
 */
package com.solvenia.vv.service;

import com.microsoft.cognitiveservices.speech.ResultReason;

/** ResultReason 到 when 分支序号的映射。 */
public abstract class ResultReasonMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[ResultReason.values().length];
        // Catching NoSuchFieldError keeps that slot at 0 instead of failing class initialization
        // when the library lacks the constant.
        try {
            mapping[ResultReason.RecognizedSpeech.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ResultReason.NoMatch.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
