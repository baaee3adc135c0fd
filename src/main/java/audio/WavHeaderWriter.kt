package audio

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The 44-byte RIFF/WAVE header of a PCM file, from its fields (EntertainmentTts.pcmToWav). */
class WavHeaderWriter {
    var chunkSize = 0
    var subChunk1Size = 0
    var audioFormat: Short = 0
    var numChannels: Short = 0
    var sampleRate = 0
    var byteRate = 0
    var blockAlign: Short = 0
    var bitsPerSample: Short = 0
    var dataSize = 0

    fun toBytes(): ByteArray = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(chunkSize).put("WAVE".toByteArray())
        .put("fmt ".toByteArray()).putInt(subChunk1Size).putShort(audioFormat).putShort(numChannels)
        .putInt(sampleRate).putInt(byteRate).putShort(blockAlign).putShort(bitsPerSample)
        .put("data".toByteArray()).putInt(dataSize).array()
}
