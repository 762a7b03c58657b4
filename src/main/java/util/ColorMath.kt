package util

import kotlin.math.pow

object ColorMath {
    /** Relative luminance of an ARGB colour as WCAG defines it, from 0 (black) to 1 (white). */
    fun luminance(color: Int): Double {
        fun channel(shift: Int): Double {
            val c = ((color shr shift) and 0xFF) / 255.0
            return if (c <= 0.03928) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)
        }
        return 0.2126 * channel(16) + 0.7152 * channel(8) + 0.0722 * channel(0)
    }

    /** Black or white, whichever has the higher contrast on [color]. */
    fun onColor(color: Int): Int {
        val l = luminance(color)
        return if ((l + 0.05) / 0.05 >= 1.05 / (l + 0.05)) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
    }
}
