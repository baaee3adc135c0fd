package app.recording

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import java.util.function.Consumer
import org.apache.poi.xslf.model.CharacterPropertyFetcher
import org.apache.poi.xslf.usermodel.XSLFShape
import org.apache.poi.xslf.usermodel.XSLFTextRun
import org.apache.poi.xslf.usermodel.XSLFTextShape
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties

// The host is either the detail activity (tab strategy) or a text shape (character property fetcher).
internal class DetailTabConfigurator private constructor(
    private val host: Any,
    private val enabled: Boolean,
) : TabLayoutMediator.TabConfigurationStrategy, CharacterPropertyFetcher.CharPropFetcher<Any?> {
    /**
     * Each constructor fixes which interface can work: a host built here serves onConfigureTab
     * only, since fetch casts it to XSLFShape.
     */
    constructor(host: RecordingDetailHostActivity, enabled: Boolean) : this(host as Any, enabled)

    constructor(host: XSLFTextShape, enabled: Boolean) : this(host as Any, enabled)

    override fun fetch(properties: CTTextCharacterProperties, consumer: Consumer<Any?>) {
        XSLFTextRun.h(host as XSLFShape, enabled, properties, consumer)
    }

    /**
     * Position 0 always gets a fixed label; every other position's text comes from the activity,
     * given the enabled flag.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val activity = host as RecordingDetailHostActivity
        if (position == 0) {
            tab.text = "智能摘要"
        } else {
            activity.updateSyncTabText(tab, enabled)
        }
    }
}
