/*
 * Indexes into the list and then applies key; an index outside the list fails at the lookup.
 */
package com.evtetec.study.ui

/** Maps a list index to the key of the item at that index. */
@Suppress("unused")
private class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
