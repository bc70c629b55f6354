/*
 * Practice: the setup screen (module, difficulty, count, and for math the knowledge point) starts
 * a set through loadPracticeStart; the quiz screen shows one question at a time, checks each answer
 * through checkCurrentAnswer, shows the feedback and submits every answer through submitAnswers
 * after the last one.
 */
package com.evtetec.study.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.evtetec.study.data.AnswerInput
import com.evtetec.study.data.Bootstrap
import com.evtetec.study.data.CheckFeedback
import com.evtetec.study.data.PracticeResult
import com.evtetec.study.data.PracticeStart
import com.evtetec.study.data.Profile
import com.evtetec.study.data.StudyApi
import com.evtetec.study.ui.theme.StudyColors

import kotlinx.coroutines.launch

/**
 * Every choice is a remember without keys, so it is taken from the first module only at first
 * composition. If bootstrap was null then, the fallbacks are module sync, difficulty 2 and count
 * 10. They stay even after bootstrap arrives.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PracticeSetupScreen(
    api: StudyApi,
    subjectId: String,
    modeId: String,
    bootstrap: Bootstrap?,
    profile: Profile?,
    onToast: (String) -> Unit,
    onBack: () -> Unit,
    onStarted: (PracticeStart) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val modules = bootstrap?.practiceModules.orEmpty()
    val first = modules.firstOrNull()
    // Subject and mode are held as states and passed as states, not values, to loadPracticeStart.
    val subject = remember { mutableStateOf(subjectId) }
    val mode = remember { mutableStateOf(modeId) }
    val practiceModule = remember { mutableStateOf(first?.id ?: "sync") }
    val difficulty = remember { mutableIntStateOf(first?.defaultDifficulty ?: 2) }
    val count = remember { mutableIntStateOf(first?.defaultCount ?: 10) }
    // The empty string stands for all knowledge points, matching the "" option prepended below.
    val point = remember { mutableStateOf("") }
    val points = remember { mutableStateOf(emptyList<String>()) }
    // Knowledge points load only for math with a known profile. The effect is keyed on profile, so
    // a new profile reloads them. Failure leaves the list empty and hides the knowledge-point row.
    if (subjectId == "math" && profile != null) {
        LaunchedEffect(profile) { points.value = loadOrReport(onToast) { practiceKnowledgePoints(api, profile) }.orEmpty() }
    }
    // Falls back to the raw id when bootstrap lacks the subject.
    val subjectName = bootstrap?.subjects?.firstOrNull { it.id == subjectId }?.name ?: subjectId

    LazyColumn(Modifier.padding(horizontal = 18.dp)) {
        item {
            BackHeader("$subjectName 练习", onBack)
            ChipRow("模块", modules.map { it.id to it.name }, practiceModule.value) { id ->
                val module = modules.first { it.id == id }
                practiceModule.value = id
                // A new module resets difficulty and count to that module's defaults, discarding
                // earlier picks.
                difficulty.intValue = module.defaultDifficulty
                count.intValue = module.defaultCount
            }
            ChipRow("难度", bootstrap?.difficulties.orEmpty().map { it.level to it.name }, difficulty.intValue) { difficulty.intValue = it }
            // The current count is merged into the fixed sizes, so a module default outside them
            // still shows as selected. A default of 12 gives 5, 10, 12, 15, 20; a default of 10
            // gives 5, 10, 15, 20.
            ChipRow("题量", (listOf(5, 10, 15, 20) + count.intValue).distinct().sorted().map { it to "$it 题" }, count.intValue) { count.intValue = it }
            if (points.value.isNotEmpty()) {
                ChipRow("知识点", listOf("" to "全部") + points.value.map { it to it }, point.value) { point.value = it }
            }
            Spacer(Modifier.height(18.dp))
            Button(
                onClick = {
                    scope.launch {
                        // The exam flag comes from the module id and the math flag from the
                        // subject id. Only a non-null start reaches onStarted. A failure toasts
                        // and the screen stays.
                        loadOrReport(onToast) {
                            loadPracticeStart(api, practiceModule.value == "exam", subjectId == "math", subject, mode, difficulty, count, point, practiceModule)
                        }?.let(onStarted)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("开始练习") }
        }
    }
}

/**
 * Draws a titled row of chips. A chip shows as selected when its value equals selected, and a tap
 * passes that value to onSelect.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> ChipRow(title: String, options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    Spacer(Modifier.height(12.dp))
    Text(title, style = MaterialTheme.typography.labelMedium, color = StudyColors.muted)
    Spacer(Modifier.height(6.dp))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { (value, label) -> TagChip(label, value == selected) { onSelect(value) } }
    }
}

/**
 * Answers and times are keyed by question id, and index walks the list. A non-null feedback locks
 * the current question. The single button checks, then advances, then finally submits.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun QuizScreen(api: StudyApi, start: PracticeStart, onToast: (String) -> Unit, onFinished: (PracticeResult) -> Unit) {
    val scope = rememberCoroutineScope()
    // Covers the whole set and is passed with the submission. startedAt below restarts for each
    // question.
    val sessionStartedAt = remember { System.currentTimeMillis() }
    val index = remember { mutableIntStateOf(0) }
    val answers = remember { mutableStateMapOf<String, String>() }
    val times = remember { mutableStateMapOf<String, Int>() }
    // Token order for order-type questions, shared with QuizOptionsFlowContent. It is emptied by
    // clear and by moving on.
    val tokenOrder = remember { mutableStateOf(emptyList<Int>()) }
    val feedback = remember { mutableStateOf<CheckFeedback?>(null) }
    val startedAt = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Requires start.questions to be non-empty, since index 0 is read at once.
    val question = start.questions[index.intValue]
    val last = index.intValue == start.questions.lastIndex
    val locked = feedback.value != null

    LazyColumn(Modifier.padding(horizontal = 18.dp)) {
        item {
            Spacer(Modifier.statusBarsPadding())
            Text("${start.session.modeName} · 第 ${index.intValue + 1} / ${start.questions.size} 题", color = StudyColors.muted, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(10.dp))
            Text(question.stem, style = MaterialTheme.typography.titleLarge)
            if (question.prompt.isNotBlank()) Text(question.prompt, color = StudyColors.inkSoft, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(12.dp))
            when (question.type) {
                "choice" -> question.options.forEach { option ->
                    val chosen = answers[question.id] == option
                    Text(
                        option,
                        color = if (chosen) Color.White else StudyColors.ink,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clip(RoundedCornerShape(12.dp))
                            .background(if (chosen) StudyColors.blue else StudyColors.panel)
                            .clickable(enabled = !locked) { answers[question.id] = option }.padding(12.dp),
                    )
                }
                "order" -> {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        QuizOptionsFlowContent(question, feedback.value, tokenOrder, answers)
                    }
                    Spacer(Modifier.height(8.dp))
                    Text("我的答案：${answers[question.id].orEmpty()}", style = MaterialTheme.typography.bodyMedium)
                    if (!locked) {
                        // Clearing resets both the token order and the stored answer, so they
                        // cannot disagree.
                        Text("清空", color = StudyColors.blue, style = MaterialTheme.typography.labelMedium, modifier = Modifier.clickable {
                            tokenOrder.value = emptyList()
                            answers.remove(question.id)
                        })
                    }
                }
                else -> OutlinedTextField(
                    answers[question.id].orEmpty(), { answers[question.id] = it }, Modifier.fillMaxWidth(),
                    enabled = !locked, singleLine = true,
                    label = { Text(question.pattern ?: "输入答案") },
                )
            }
            Spacer(Modifier.height(14.dp))
            feedback.value?.let { result ->
                StudyCard(bg = if (result.correct) Color(0xFFE4F6EE) else Color(0xFFFDECEC)) {
                    Text(if (result.correct) "回答正确" else "回答错误", style = MaterialTheme.typography.titleMedium, color = if (result.correct) StudyColors.mintDeep else Color(0xFFC03A3A))
                    Text("正确答案：${result.correctAnswer}", style = MaterialTheme.typography.bodyMedium)
                    if (result.explanation.isNotBlank()) Text(result.explanation, style = MaterialTheme.typography.bodySmall, color = StudyColors.inkSoft)
                }
                Spacer(Modifier.height(12.dp))
            }
            Button(
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    val answer = answers[question.id].orEmpty()
                    when {
                        // A blank answer only toasts, and the question stays unlocked.
                        !locked && answer.isBlank() -> onToast("先作答再检查")
                        !locked -> scope.launch {
                            // Time is recorded before the check in milliseconds since this
                            // question opened. A failed check leaves feedback null, so the user
                            // can retry, which overwrites this time.
                            times[question.id] = (System.currentTimeMillis() - startedAt.longValue).toInt()
                            feedback.value = loadOrReport(onToast) { checkCurrentAnswer(api, start.session, question, answer, startedAt.longValue) }
                        }
                        !last -> {
                            // Advancing unlocks the question, drops the token order and restarts
                            // the per-question clock.
                            index.intValue += 1
                            feedback.value = null
                            tokenOrder.value = emptyList()
                            startedAt.longValue = System.currentTimeMillis()
                        }
                        else -> scope.launch {
                            // The payload covers every question in order. An unanswered id sends
                            // an empty answer and a missing time sends 0. Only a successful result
                            // reaches onFinished.
                            val payload = start.questions.map { AnswerInput(it.id, answers[it.id].orEmpty(), times[it.id] ?: 0) }
                            loadOrReport(onToast) { submitAnswers(api, start.session, payload, sessionStartedAt) }?.let(onFinished)
                        }
                    }
                },
            ) { Text(if (!locked) "检查答案" else if (last) "提交" else "下一题") }
            Spacer(Modifier.height(40.dp))
        }
    }
}
