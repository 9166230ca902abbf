package com.meituan.android.walle

import android.content.Context
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject

/**
 * Stand-in for Walle's channel reader (no registry here serves it). The packaging step writes the
 * channel as JSON ({"channel": "..."}) under the id 0x71777777 into the APK Signing Block, which sits
 * right before the zip's central directory; this reads it back from the installed APK.
 */
object WalleChannelReader {

    private const val CHANNEL_BLOCK_ID = 0x71777777
    private const val MAGIC = "APK Sig Block 42"

    @JvmStatic
    fun getChannel(context: Context): String? {
        val apk = File(context.applicationInfo?.sourceDir ?: return null)
        if (!apk.isFile) return null
        return try {
            RandomAccessFile(apk, "r").use { readChannel(it) }
        } catch (e: Exception) {
            null
        }
    }

    private fun readChannel(file: RandomAccessFile): String? {
        // End of central directory: its signature, then the central directory's offset at +16.
        val tailSize = minOf(file.length(), 0xFFFFL + 22).toInt()
        val tail = ByteArray(tailSize)
        file.seek(file.length() - tailSize)
        file.readFully(tail)
        val buffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN)
        val eocd = (tailSize - 22 downTo 0).firstOrNull { buffer.getInt(it) == 0x06054b50 } ?: return null
        val centralDirectory = buffer.getInt(eocd + 16).toLong() and 0xFFFFFFFFL
        // The block ends with its size (8 bytes) and the magic (16 bytes).
        val footer = ByteArray(24)
        file.seek(centralDirectory - 24)
        file.readFully(footer)
        if (String(footer, 8, 16, Charsets.US_ASCII) != MAGIC) return null
        val blockSize = ByteBuffer.wrap(footer, 0, 8).order(ByteOrder.LITTLE_ENDIAN).long
        val pairs = ByteArray((blockSize - 24).toInt())
        file.seek(centralDirectory - blockSize)
        file.readFully(pairs)
        val entries = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN)
        while (entries.remaining() >= 12) {
            val length = entries.long.toInt()
            val id = entries.int
            if (id == CHANNEL_BLOCK_ID) {
                val value = ByteArray(length - 4)
                entries.get(value)
                return JSONObject(String(value, Charsets.UTF_8)).optString("channel").takeUnless { it.isEmpty() }
            }
            entries.position(entries.position() + length - 4)
        }
        return null
    }
}
