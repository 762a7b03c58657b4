package app.core

object HashUtil {
    /** (hash + the flag's hash) * multiplier: one step of the usual 31-based combination. */
    @JvmStatic
    fun combine(hash: Int, multiplier: Int, flag: Boolean): Int = (hash + flag.hashCode()) * multiplier
}
