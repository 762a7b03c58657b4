package app.core

interface SignalSource : Iterable<Any?>

interface SignalSourceBase {
    fun childAt(i: Int): SignalSource

    fun childAtOrNull(i: Int): SignalSource?
}

object EmptyIterator : Iterator<Nothing> {
    override fun hasNext() = false

    override fun next(): Nothing = throw NoSuchElementException()
}
