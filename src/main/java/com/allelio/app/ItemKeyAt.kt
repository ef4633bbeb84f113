package com.allelio.app

// Maps a lazy list position to the key of the item at that position.
internal class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Any?) -> Any? {
    /**
     * The index must be a Number within the bounds of items, or the cast or lookup throws.
     */
    override fun invoke(index: Any?): Any? = key(items[(index as Number).toInt()])
}
