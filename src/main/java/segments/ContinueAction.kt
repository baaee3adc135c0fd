package segments

/** Byte segments and, per segment, the end offset of the data so far; e_2.o finds the segment of a position. */
class ContinueAction(@JvmField val segments: Array<ByteArray>, @JvmField val offsets: IntArray)
