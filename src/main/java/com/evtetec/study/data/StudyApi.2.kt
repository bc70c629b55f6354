/*
 * Turns org.json objects into the app's model classes, one extension function per model. Each
 * function reads keys with the lenient opt getters, so a missing or mistyped field becomes a
 * default value instead of throwing. Nested arrays of objects go through objects(), and toRankRow
 * is shared by the home summary and leaderboard mappers. The functions keep no state and can be
 * called in any order.
 */
package com.evtetec.study.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps only entries that are JSON objects and drops numbers, strings and nulls, so the result can
 * be shorter than the array. For example, [{…}, 3, {…}] gives two objects.
 */
internal fun JSONArray.objects(): List<JSONObject> =
    (0 until length()).mapNotNull { index -> optJSONObject(index) }

/**
 * Every list field becomes empty when its key is absent or not an array. wordBank and aiStatus are
 * never null: a missing object yields zero counts, false and empty strings.
 */
internal fun JSONObject.toBootstrap(): Bootstrap = Bootstrap(
    subjects = optJSONArray("subjects")?.objects()?.map {
        Subject(it.optString("id"), it.optString("name"), it.optString("icon"), it.optString("color"), it.optString("soft"), it.optString("description"))
    }.orEmpty(),
    modes = optJSONArray("modes")?.objects()?.map {
        Mode(it.optString("id"), it.optString("subject"), it.optString("name"), it.optString("icon"), it.optString("description"), it.optString("quota"))
    }.orEmpty(),
    practiceModules = optJSONArray("practiceModules")?.objects()?.map {
        // When a field is absent, count defaults to 10, difficulty to 2 and duration to 0.
        PracticeModule(it.optString("id"), it.optString("name"), it.optString("icon"), it.optString("description"), it.optInt("defaultCount", 10), it.optInt("defaultDifficulty", 2), it.optInt("durationMin", 0))
    }.orEmpty(),
    mathPoints = optJSONArray("mathPoints")?.objects()?.map { grade ->
        val points = grade.optJSONArray("points")?.let { array ->
            List(array.length()) { array.optString(it) }
        }.orEmpty()
        // The points list keeps one entry per array index, unlike objects(), so its size always
        // equals the source array length.
        MathPointGrade(grade.optInt("grade"), points)
    }.orEmpty(),
    mathTypes = optJSONArray("mathTypes")?.objects()?.map {
        MathTypeOption(it.optString("id"), it.optString("name"), it.optString("icon"))
    }.orEmpty(),
    grades = optJSONArray("grades")?.objects()?.map {
        GradeOption(it.optInt("grade"), it.optString("label"), it.optString("stage"))
    }.orEmpty(),
    difficulties = optJSONArray("difficulties")?.objects()?.map {
        Difficulty(it.optInt("level"), it.optString("name"), it.optString("hint"))
    }.orEmpty(),
    wordBank = optJSONObject("wordBank").let { bank ->
        WordBankInfo(bank?.optInt("total") ?: 0, bank?.optInt("primary") ?: 0, bank?.optInt("junior") ?: 0, bank?.optInt("senior") ?: 0)
    },
    questionCount = optInt("questionCount"),
    aiStatus = optJSONObject("ai").let { ai ->
        AiInfo(ai?.optBoolean("configured") ?: false, ai?.optString("provider").orEmpty(), ai?.optString("model").orEmpty())
    },
    regionProvinces = optJSONObject("regions")?.optInt("provinces") ?: 0,
    regionCities = optJSONObject("regions")?.optInt("cities") ?: 0,
    regionDistricts = optJSONObject("regions")?.optInt("districts") ?: 0
)

internal fun JSONObject.toProfile(): Profile {
    // If the "textbooks" or "textbookLabels" object is missing, each subject falls back to the
    // same default used for a missing key inside the object.
    val textbooks = optJSONObject("textbooks")
    val labels = optJSONObject("textbookLabels")
    // Fields with no explicit fallback read as empty strings or 0. Grade defaults to 8 together
    // with its matching label.
    return Profile(
        id = optString("id"),
        nickname = optString("nickname", "小跃同学"),
        grade = optInt("grade", 8),
        gradeLabel = optString("gradeLabel", "八年级"),
        provinceCode = optString("provinceCode"),
        provinceName = optString("provinceName"),
        cityCode = optString("cityCode"),
        cityName = optString("cityName"),
        districtCode = optString("districtCode"),
        districtName = optString("districtName"),
        textbookEnglish = textbooks?.optString("english", "人教版") ?: "人教版",
        textbookMath = textbooks?.optString("math", "人教版") ?: "人教版",
        textbookChinese = textbooks?.optString("chinese", "统编版") ?: "统编版",
        textbookEnglishLabel = labels?.optString("english", "人教版") ?: "人教版",
        textbookMathLabel = labels?.optString("math", "人教版") ?: "人教版",
        textbookChineseLabel = labels?.optString("chinese", "统编版") ?: "统编版",
        points = optInt("points"),
        streak = optInt("streak")
    )
}

/**
 * A missing dailyGoal becomes 60. The session count is read from "sessionCount", and districtRank
 * is null when its object is absent.
 */
internal fun JSONObject.toHome(): HomeSummary = HomeSummary(
    todayPoints = optInt("todayPoints"),
    weekPoints = optInt("weekPoints"),
    totalPoints = optInt("totalPoints"),
    streak = optInt("streak"),
    dailyGoal = optInt("dailyGoal", 60),
    sessions = optInt("sessionCount"),
    accuracy = optInt("accuracy"),
    recent = optJSONArray("recent")?.objects()?.map {
        RecentSession(it.optString("id"), it.optString("subject"), it.optString("mode"), it.optInt("total"), it.optInt("correct"), it.optInt("pointsEarned"))
    }.orEmpty(),
    districtRank = optJSONObject("districtRank")?.toRankRow(),
    districtTotal = optInt("districtTotal")
)

/**
 * Shared by toHome and toLeaderboard, so a change to any key here affects both. isMe is false
 * unless the flag is present and true.
 */
private fun JSONObject.toRankRow(): RankRow = RankRow(
    rank = optInt("rank"),
    nickname = optString("nickname"),
    points = optInt("points"),
    districtName = optString("districtName"),
    cityName = optString("cityName"),
    grade = optInt("grade"),
    isMe = optBoolean("isMe")
)

/**
 * scope and period default to "district" and "week". me is null when the "me" object is missing,
 * even if rows are present.
 */
internal fun JSONObject.toLeaderboard(): Leaderboard = Leaderboard(
    scope = optString("scope", "district"),
    period = optString("period", "week"),
    scopeLabel = optString("scopeLabel", "全区"),
    total = optInt("total"),
    rows = optJSONArray("rows")?.objects()?.map { it.toRankRow() }.orEmpty(),
    me = optJSONObject("me")?.toRankRow()
)

/**
 * A missing or blank "pattern" becomes null rather than an empty string. options keeps every
 * index, including non-string entries converted to text.
 */
internal fun JSONObject.toQuestion(): Question = Question(
    id = optString("id"),
    subject = optString("subject"),
    type = optString("type"),
    grade = optInt("grade", 8),
    difficulty = optInt("difficulty", 2),
    stem = optString("stem"),
    prompt = optString("prompt"),
    options = optJSONArray("options")?.let { array ->
        List(array.length()) { array.optString(it) }
    }.orEmpty(),
    pattern = optString("pattern").takeIf { it.isNotBlank() },
    answerLength = optInt("answerLength"),
    source = optString("source", "local")
)

/**
 * fromCache is read from the "locked" key, so it is false when that key is absent.
 */
internal fun JSONObject.toCheckFeedback(): CheckFeedback = CheckFeedback(
    questionId = optString("questionId"),
    correct = optBoolean("correct"),
    correctAnswer = optString("correctAnswer"),
    explanation = optString("explanation"),
    knowledgePoint = optString("knowledgePoint"),
    source = optString("source"),
    fromCache = optBoolean("locked")
)

/**
 * Every count defaults to 0 and durationMs is read as a long. review and ranks are empty when
 * their arrays are missing.
 */
internal fun JSONObject.toResult(): PracticeResult = PracticeResult(
    sessionId = optString("sessionId"),
    subject = optString("subject"),
    mode = optString("mode"),
    modeName = optString("modeName"),
    total = optInt("total"),
    correct = optInt("correct"),
    answered = optInt("answered"),
    accuracy = optInt("accuracy"),
    score = optInt("score"),
    pointsEarned = optInt("pointsEarned"),
    durationMs = optLong("durationMs"),
    streak = optInt("streak"),
    review = optJSONArray("review")?.objects()?.map {
        // options is rebuilt per item with the same index-preserving conversion used in
        // toQuestion.
        ReviewItem(
            questionId = it.optString("questionId"),
            type = it.optString("type"),
            stem = it.optString("stem"),
            prompt = it.optString("prompt"),
            options = it.optJSONArray("options")?.let { options -> List(options.length()) { n -> options.optString(n) } }.orEmpty(),
            userAnswer = it.optString("userAnswer"),
            answer = it.optString("answer"),
            explanation = it.optString("explanation"),
            knowledgePoint = it.optString("knowledgePoint"),
            isCorrect = it.optBoolean("isCorrect"),
            source = it.optString("source")
        )
    }.orEmpty(),
    ranks = optJSONArray("ranks")?.objects()?.map {
        // isNull is true for both a missing key and an explicit JSON null, so rank becomes null in
        // either case. For example, {"rank":null,"total":40} gives rank null and total 40, while a
        // missing total becomes 0.
        RankResult(
            scope = it.optString("scope"),
            period = it.optString("period"),
            label = it.optString("label"),
            rank = if (it.isNull("rank")) null else it.optInt("rank"),
            total = it.optInt("total")
        )
    }.orEmpty()
)
