/*
 * Renders the footer of a paged word list and fetches the next page when asked. The shared states
 * hold the loaded items, the total reported by the server, the current page and the level and tag
 * filters. A tap reads these, requests the page off the main thread, then appends the new items
 * and refreshes the total.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evtetec.study.data.StudyApi
import com.evtetec.study.data.WordItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Footer of the word list: a "load more" button while more words remain, then bottom spacing. */
@Suppress("unused", "UNUSED_PARAMETER")
internal class LoadMoreItem(
    private val scope: CoroutineScope,
    private val api: StudyApi,
    private val onError: (String) -> Unit,
    private val itemsState: MutableState<List<WordItem>>,
    private val totalState: MutableState<Int>,
    private val pageState: MutableState<Int>,
    private val levelState: MutableState<String>,
    private val tagState: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The button shows only while fewer items are loaded than the total. For example, at 20 of
        // 57 it shows, but at 57 of 57 or 0 of 0 only the bottom spacer renders.
        if (itemsState.value.size < totalState.value) {
            Spacer(Modifier.height(6.dp))
            SoftButton("加载更多词条", Modifier.fillMaxWidth(), {
                // The page number advances before the request starts, and the captured value makes
                // the fetch ask for exactly that page; a failed fetch steps it back for the retry.
                val next = pageState.value + 1
                pageState.value = next
                scope.launch {
                    try {
                        val page = withContext(Dispatchers.IO) {
                            fetchWordBankPage(api, next, levelState, tagState)
                        }
                        // New items are appended rather than replacing the list, so earlier pages
                        // stay loaded.
                        itemsState.value = itemsState.value + page.items
                        totalState.value = page.total
                    } catch (error: Exception) {
                        pageState.value = next - 1
                        onError(error.message ?: "加载更多失败")
                    }
                }
            })
        }
        Spacer(Modifier.height(22.dp))
    }
}
