/*
 * Callback that reads its single argument according to the callbackType given at construction.
 */
package app.recording

import com.bumptech.glide.g_2
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity

class RecordingFileProgressCallback(activity: RecordingFileProgressActivity, callbackType: Int) : (Any?) -> Unit
{
    override fun invoke(boolean: Any?): Unit =

        when(callbackType)
        {
            callbackLayoutId ->
            {
                // Type 0 only casts the value to Int, which throws if the value is not one.
                boolean as Int

                Unit
            }
            else ->
            {
                val allComplete = boolean as Boolean

                // Any other type expects a Boolean. True marks the activity completed and not
                // processing, then shows completion. False does nothing.
                if (allComplete)
                {
                    g_2.i(activity)
                    g_2.j(activity)
                    g_2.k(activity)

                    activity.isCompleted = true
                    activity.isProcessing = false

                    activity.showCompletion()
                }

                Unit
            }
        }

    private val activity = activity
    private val callbackType = callbackType

    companion object
    {
        const val callbackLayoutId = 0
    }
}
