/*
 * Words: WordsScreenItem's chips write the level and tag states; this screen reloads page 1 when
 * either changes, lists the words and ends with LoadMoreItem, which appends the next pages.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evtetec.study.data.StudyApi
import com.evtetec.study.data.WordItem
import com.evtetec.study.ui.theme.StudyColors

@Composable
internal fun WordsScreen(api: StudyApi, onToast: (String) -> Unit, onBack: () -> Unit) {
    // The scope is tied to this screen's composition, so load-more fetches are cancelled when the
    // screen leaves.
    val scope = rememberCoroutineScope()
    val level = remember { mutableStateOf("") }
    val tag = remember { mutableStateOf("") }
    val total = remember { mutableIntStateOf(0) }
    val page = remember { mutableIntStateOf(1) }
    val items = remember { mutableStateOf(emptyList<WordItem>()) }
    // LoadMoreItem shares these state holders, so pages it appends land in items, total and page
    // directly. It is remembered without keys, so it keeps the first api and onToast passed in.
    val loadMore = remember { LoadMoreItem(scope, api, onToast, items, total, page, level, tag) }
    // Changing either filter cancels a running load and restarts from page 1; the first
    // composition also loads with both filters empty.
    LaunchedEffect(level.value, tag.value) {
        page.intValue = 1
        // When loadOrReport gives null, the previous list and total stay on screen.
        loadOrReport(onToast) { fetchWordBankPage(api, 1, level, tag) }?.let {
            items.value = it.items
            total.intValue = it.total
        }
    }

    LazyColumn(Modifier.padding(horizontal = 16.dp)) {
        item { WordsScreenItem(onBack, level, tag, total) }
        items(items.value.size) { index ->
            val word = items.value[index]
            Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                Text("${word.word}  ${word.phonetic}", style = MaterialTheme.typography.titleMedium)
                Text("${word.pos} ${word.meaning}", style = MaterialTheme.typography.bodySmall, color = StudyColors.inkSoft)
            }
        }
        // The load-more row is the last item, so it is reached only after every loaded word.
        item { loadMore(this) }
    }
}
