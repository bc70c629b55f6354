/*
 * Uses the same index-then-lookup pattern as the key mapper, but the result may be null, as
 * DefaultContentType returns.
 */
package com.evtetec.study.ui

/** Maps a list index to the content type of the item at that index. */
@Suppress("unused")
private class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
