package com.allelio.app

// Maps a lazy list position to the content type of the item at that position.
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Any?) -> Any? {
    /**
     * Passes the item, not its position, to contentType; non-Number indices throw.
     */
    override fun invoke(index: Any?): Any? = contentType(items[(index as Number).toInt()])
}
