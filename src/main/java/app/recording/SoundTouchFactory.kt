/*
 * Holds fourteen shared no-argument callbacks, slot0 to slot13, each keyed by its index. Only
 * slot9 does work: it creates a new SoundTouch on each call.
 */
package app.recording

import net.surina.soundtouch.SoundTouch

/** Shared no-argument callbacks; index 9 creates a SoundTouch instance, the others return Unit. */
class SoundTouchFactory(private val index: Int) : () -> Any {

    /**
     * Any index other than 9, including values outside 0 to 13, returns Unit.
     */
    override fun invoke(): Any = when (index) {
        9 -> SoundTouch()
        else -> Unit
    }

    /**
     * Callers can reuse these instances instead of building new ones.
     */
    companion object {
        val slot0 = SoundTouchFactory(0)
        val slot1 = SoundTouchFactory(1)
        val slot2 = SoundTouchFactory(2)
        val slot3 = SoundTouchFactory(3)
        val slot4 = SoundTouchFactory(4)
        val slot5 = SoundTouchFactory(5)
        val slot6 = SoundTouchFactory(6)
        val slot7 = SoundTouchFactory(7)
        val slot8 = SoundTouchFactory(8)
        val slot9 = SoundTouchFactory(9)
        val slot10 = SoundTouchFactory(10)
        val slot11 = SoundTouchFactory(11)
        val slot12 = SoundTouchFactory(12)
        val slot13 = SoundTouchFactory(13)
    }
}
