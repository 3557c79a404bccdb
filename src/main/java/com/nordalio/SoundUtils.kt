/*
 * Plays a blocking sine tone as signed 8-bit mono PCM through a Java Sound line.
 */
package com.nordalio

import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.LineUnavailableException
import javax.sound.sampled.SourceDataLine

object SoundUtils {
    var SAMPLE_RATE = 8000f // Hertz

    /**
     * Play a sine wave for the given number of milliseconds.
     * @throws LineUnavailableException
     */
    @JvmOverloads
    @Throws(LineUnavailableException::class)
    fun tone(hz: Int, msecs: Int, vol: Double = 1.0) {
        val buf = ByteArray(1)
        val af = AudioFormat(
            SAMPLE_RATE, 8,
            1, true, false
        )
        val sdl: SourceDataLine = AudioSystem.getSourceDataLine(af)
        sdl.open(af)
        sdl.start()
        // Writes msecs*8 samples, which is 8 per millisecond at 8000 Hz; 500 ms gives 4000
        // samples.
        for (i in 0..msecs * 8 - 1) {
            // SAMPLE_RATE / hz is the period in samples; at 1000 Hz the period is 8 samples, so
            // the angle grows by π/4 per sample.
            val angle = i / (SAMPLE_RATE / hz) * 2.0 * Math.PI
            // With vol 1.0, samples span -127 to 127.
            buf[0] = (Math.sin(angle) * 127.0 * vol).toInt().toByte()
            sdl.write(buf, 0, 1)
        }
        // drain waits until the buffered samples are played before the line is stopped and closed.
        sdl.drain()
        sdl.stop()
        sdl.close()
    }
}
