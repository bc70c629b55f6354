/*
 * A stateless singleton that ignores its argument, so all items share one content type.
 */
package com.evtetec.study.ui

/** Content type used when none is given: every item gets null. */
@Suppress("unused")
private object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
