package com.alibaba.idst.nui

import com.bumptech.glide.k_2
import com.lorradex.config.ReportConfig
import com.lorradex.core.ContextHolder
import com.lorradex.listener.ReportListener
import com.lorradex.logging.LogUtil
import com.lorradex.report.ReportData
import com.lorradex.report.ReportHandler
import com.lorradex.report.ReportProcessor
import com.lorradex.session.ReportSession
import com.microsoft.cognitiveservices.speech.PropertyCollection
import com.microsoft.cognitiveservices.speech.util.Contracts
import com.microsoft.cognitiveservices.speech.util.IntRef

/** More of a_2: the members whose classes stand nowhere (glide k_2, the lorradex SDK) or outside this build (the Speech SDK). */
object a_2 {
    @JvmStatic fun _values(): IntArray = k_2.d(10)

    @JvmStatic fun e(handle: Long, ref: IntRef): PropertyCollection {
        // A failing handle throws here, so no collection is built for it.
        Contracts.throwIfFail(handle)
        return PropertyCollection(ref)
    }

    @JvmStatic fun r(sourceA: ReportData, sourceB: ReportListener, sourceC: ReportConfig, sourceD: ReportSession, mapA: HashMap<Any?, Any?>, sourceE: ReportData, mapB: HashMap<Any?, Any?>) {
        ReportProcessor.process(sourceA, sourceB, sourceC, sourceD, mapA)
        ReportHandler.handle(ContextHolder.getContext(), sourceE, mapB)
    }

    @JvmStatic fun y(e: Throwable, builder: StringBuilder, tag: String) {
        builder.append(e.message)
        LogUtil.logError(tag, builder.toString())
    }
}
