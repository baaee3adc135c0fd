/*
 * Maps folders and names to colours from a fixed six-entry hex palette. A folder uses its stored
 * colour first, then a hashed palette slot, then the first entry.
 */
package app.voice

import com.solvenia.vv.data.model.Folder
import java.util.Random
import kotlin.math.abs

object FolderColors {
    val colorPalette = listOf(
        "#4F46E5",
        "#0EA5E9",
        "#10B981",
        "#F97316",
        "#EC4899",
        "#14B8A6"
    )

    private val random = Random()

    fun colorForName(name: String): String {
        return colorPalette[abs((name.hashCode())) % colorPalette.size]
    }

    fun pickUnusedColor(existingColors: List<String>): String {
        val used = existingColors.map { it.lowercase() }.toSet()
        // The comparison ignores case. Once all six entries are used, a random palette entry is
        // returned.
        return colorPalette.firstOrNull { !used.contains(it.lowercase()) }
            ?: colorPalette[random.nextInt(colorPalette.size)]
    }

    fun folderColor(folder: Folder, index: Int): Int {
        return try {
            val hex = if (folder.color.isNullOrBlank() || !folder.color.startsWith("#")) {
                // Adding index to the id hash spreads folders across slots. A parse failure in
                // either branch falls back to the first palette entry.
                colorPalette[kotlin.math.abs(folder.id.hashCode() + index) % colorPalette.size]
            } else {
                folder.color
            }
            android.graphics.Color.parseColor(hex)
        } catch (e: Exception) {
            android.graphics.Color.parseColor(colorPalette[0])
        }
    }
}
