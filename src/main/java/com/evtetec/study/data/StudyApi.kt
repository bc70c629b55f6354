/*
 * Wraps the study backend's REST endpoints as blocking calls that build JSON bodies, send them
 * through one shared OkHttp client, and map the replies into data objects. Every public method
 * goes through get, post or patch into request, which prefixes the base path, adds a Bearer header
 * when the token provider returns non-blank text, and returns the parsed JSON only when the reply
 * counts as a success. Transport and server failures surface as StudyApiException. Missing
 * required fields found later, during mapping, throw from org.json and are not converted.
 */
package com.evtetec.study.data

import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * 学习业务接口的 HTTP 客户端。
 *
 * 令牌非空时会在请求头附带 Bearer 令牌，由 [tokenProvider] 提供。
 */
class StudyApi(baseUrl: String, private val tokenProvider: () -> String) {
    /**
     * Whitespace is trimmed before trailing slashes are stripped, so "host:8080// " becomes
     * "host:8080/api/study" and every request path can start with a slash.
     */
    private val base = baseUrl.trim().trimEnd('/') + "/api/study"

    fun bootstrap(): Bootstrap = get("/bootstrap").toBootstrap()

    fun profile(): ProfileBundle {
        val json = get("/profile")
        val profile = json.getJSONObject("profile").toProfile()
        // A reply without a "profile" object throws, while a missing "home" object yields a
        // default HomeSummary.
        val home = json.optJSONObject("home")?.toHome() ?: HomeSummary()
        return ProfileBundle(profile, home)
    }

    fun auth(
        deviceId: String,
        nickname: String,
        grade: Int,
        provinceCode: String,
        cityCode: String,
        districtCode: String,
    ): AuthResult {
        val body = JSONObject()
            .put("deviceId", deviceId)
            .put("nickname", nickname)
            .put("grade", grade)
            .put("provinceCode", provinceCode)
            .put("cityCode", cityCode)
            .put("districtCode", districtCode)
        val json = post("/auth", body)
        // Both "token" and "profile" are required; the caller still has to make the token provider
        // return the new token before later calls are authorised.
        return AuthResult(json.getString("token"), json.getJSONObject("profile").toProfile())
    }

    fun updateProfile(
        nickname: String,
        grade: Int,
        provinceCode: String,
        cityCode: String,
        districtCode: String,
    ): Profile {
        val body = JSONObject()
            .put("nickname", nickname)
            .put("grade", grade)
            .put("provinceCode", provinceCode)
            .put("cityCode", cityCode)
            .put("districtCode", districtCode)
        val json = patch("/profile", body)
        return json.getJSONObject("profile").toProfile()
    }

    fun knowledgePoints(grade: Int, textbookVersion: String): List<String> {
        // The textbook version is URL-encoded with UTF-8, so a space becomes "+", and the subject
        // is always sent as math.
        val version = URLEncoder.encode(textbookVersion, "UTF-8")
        val json = get("/knowledge?subject=math&grade=$grade&textbookVersion=$version")
        val items = json.optJSONArray("items") ?: return emptyList()
        // A reply with no "items" array gives an empty list, and entries with a blank or missing
        // name are dropped.
        return items.objects().mapNotNull { it.optString("name").ifBlank { null } }
    }

    fun practice(
        subject: String,
        mode: String,
        difficulty: Int,
        count: Int,
        knowledgePoint: String = "",
        module: String = "sync",
    ): PracticeStart {
        val body = JSONObject()
            .put("subject", subject)
            .put("mode", mode)
            .put("module", module)
            .put("difficulty", difficulty)
            .put("count", count)
        // The key is left out entirely when blank, rather than sent as an empty string.
        if (knowledgePoint.isNotBlank()) body.put("knowledgePoint", knowledgePoint)
        val json = post("/practice", body)
        val session = json.getJSONObject("session")
        // Only id, subject and mode are required. Other fields fall back to defaults, and modeName
        // and difficulty fall back to the values this call requested, so a reply without
        // "difficulty" for a request of 3 still reports 3.
        val sessionMeta = PracticeSession(
            id = session.getString("id"),
            subject = session.getString("subject"),
            mode = session.getString("mode"),
            modeName = session.optString("modeName", mode),
            module = session.optString("module", "sync"),
            moduleName = session.optString("moduleName", ""),
            durationMin = session.optInt("durationMin", 0),
            grade = session.optInt("grade", 8),
            difficulty = session.optInt("difficulty", difficulty),
            total = session.optInt("total", 0),
            engine = session.optString("engine", "rule-v1"),
        )
        // The questions array is required; a reply without it throws instead of giving an empty
        // list.
        val questions = json.getJSONArray("questions").objects().map { it.toQuestion() }
        return PracticeStart(sessionMeta, questions)
    }

    /**
     * Checks one answer during a session and returns feedback for it. submit sends the whole
     * answer set at the end.
     */
    fun checkAnswer(sessionId: String, questionId: String, answer: String, timeMs: Long): CheckFeedback {
        val body = JSONObject()
            .put("questionId", questionId)
            .put("answer", answer)
            .put("timeMs", timeMs)
        val json = post("/practice/$sessionId/check", body)
        return json.getJSONObject("feedback").toCheckFeedback()
    }

    fun submit(sessionId: String, answers: List<AnswerInput>, durationMs: Long): PracticeResult {
        val answerArray = JSONArray()
        // Answers are written in list order, one object each, with question id, answer text and
        // time taken.
        answers.forEach { input ->
            answerArray.put(
                JSONObject()
                    .put("questionId", input.questionId)
                    .put("answer", input.answer)
                    .put("timeMs", input.timeMs),
            )
        }
        val body = JSONObject()
            .put("answers", answerArray)
            .put("durationMs", durationMs)
        val json = post("/practice/$sessionId/submit", body)
        return json.getJSONObject("result").toResult()
    }

    fun leaderboard(scope: String, period: String): Leaderboard {
        val json = get("/leaderboard?scope=$scope&period=$period&limit=50")
        return json.getJSONObject("leaderboard").toLeaderboard()
    }

    fun words(level: String, tag: String, page: Int): WordBankResponse {
        // The page size is fixed at 30 and filters are added only when non-blank. For example,
        // level "junior", tag "a b" and page 2 give
        // "/words?page=2&pageSize=30&level=junior&tag=a+b".
        val query = StringBuilder("/words?page=$page&pageSize=30")
        if (level.isNotBlank()) query.append("&level=").append(level)
        if (tag.isNotBlank()) query.append("&tag=").append(URLEncoder.encode(tag, "UTF-8"))
        val json = get(query.toString())
        val countsJson = json.optJSONObject("counts")
        // A missing "counts" object gives all-zero counts, and the overall total is read from the
        // "all" key.
        val counts = WordBankInfo(
            total = countsJson?.optInt("all", 0) ?: 0,
            primary = countsJson?.optInt("primary", 0) ?: 0,
            junior = countsJson?.optInt("junior", 0) ?: 0,
            senior = countsJson?.optInt("senior", 0) ?: 0,
        )
        val entries = json.optJSONArray("items")?.objects()?.map { item ->
            WordItem(
                id = item.optInt("id"),
                word = item.optString("word"),
                phonetic = item.optString("phonetic"),
                pos = item.optString("pos"),
                meaning = item.optString("meaning"),
                level = item.optString("level"),
                tags = item.optString("tags"),
            )
        } ?: emptyList()
        // If the reply omits "page", the requested page is echoed back.
        return WordBankResponse(
            total = json.optInt("total", 0),
            page = json.optInt("page", page),
            counts = counts,
            items = entries,
        )
    }

    /**
     * The three region lookups share one endpoint. No query lists provinces, "province" lists its
     * cities and "city" lists its districts, and each gives an empty list when "items" is missing.
     */
    fun provinces(): List<Region> {
        val json = get("/regions")
        val items = json.optJSONArray("items") ?: return emptyList()
        return items.objects().map { Region(it.optString("code"), it.optString("name")) }
    }

    fun cities(provinceCode: String): List<Region> {
        val json = get("/regions?province=$provinceCode")
        val items = json.optJSONArray("items") ?: return emptyList()
        return items.objects().map { Region(it.optString("code"), it.optString("name")) }
    }

    fun districts(cityCode: String): List<Region> {
        val json = get("/regions?city=$cityCode")
        val items = json.optJSONArray("items") ?: return emptyList()
        return items.objects().map { Region(it.optString("code"), it.optString("name")) }
    }

    private fun get(path: String): JSONObject = request("GET", path, null)

    private fun post(path: String, body: JSONObject): JSONObject = request("POST", path, body)

    private fun patch(path: String, body: JSONObject): JSONObject = request("PATCH", path, body)

    /**
     * Shared by every endpoint. POST and PATCH send the body as JSON text, or "{}" when the body
     * is null.
     */
    private fun request(method: String, path: String, body: JSONObject?): JSONObject {
        val builder = Request.Builder().url(base + path)
        when (method) {
            "GET" -> builder.get()
            "POST" -> builder.post((body ?: JSONObject()).toString().toRequestBody(JSON))
            "PATCH" -> builder.patch((body ?: JSONObject()).toString().toRequestBody(JSON))
        }
        // The provider is read on every call, so a token change takes effect on the next request
        // without rebuilding this object.
        val token = tokenProvider()
        if (token.isNotBlank()) builder.header("Authorization", "Bearer $token")
        try {
            // The use block closes the response whether the method returns or throws.
            client.newCall(builder.build()).execute().use { response ->
                val text = response.body?.string().orEmpty()
                // A body that is empty or not valid JSON parses to null and is then treated as a
                // failure.
                val json = runCatching { JSONObject(text) }.getOrNull()
                // A 2xx status alone is not enough; the JSON must also carry "ok": true. The
                // server's "error" text is preferred, so an HTTP 500 with no body reports
                // "请求失败（HTTP 500）".
                if (!response.isSuccessful || json == null || !json.optBoolean("ok", false)) {
                    throw StudyApiException(
                        json?.optString("error")?.takeIf { it.isNotBlank() }
                            ?: "请求失败（HTTP ${response.code}）",
                    )
                }
                return json
            }
        } catch (e: StudyApiException) {
            throw e
        } catch (e: Exception) {
            throw StudyApiException("无法连接服务器：${e.message ?: "网络异常"}")
        }
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
        /**
         * Held in the companion, so every StudyApi instance shares one client, built on first use,
         * with 15 s connect, 60 s read and 30 s write timeouts.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
        }
    }
}

/*
 * Turns org.json objects into the app's model classes, one extension function per model. Each
 * function reads keys with the lenient opt getters, so a missing or mistyped field becomes a
 * default value instead of throwing. Nested arrays of objects go through objects(), and toRankRow
 * is shared by the home summary and leaderboard mappers. The functions keep no state and can be
 * called in any order.
 */

/**
 * Keeps only entries that are JSON objects and drops numbers, strings and nulls, so the result can
 * be shorter than the array. For example, [{…}, 3, {…}] gives two objects.
 */
internal fun JSONArray.objects(): List<JSONObject> =
    (0 until length()).mapNotNull { index -> optJSONObject(index) }

/**
 * Every list field becomes empty when its key is absent or not an array. wordBank and ai are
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
    ai = optJSONObject("ai").let { ai ->
        AiInfo(ai?.optBoolean("configured") ?: false, ai?.optString("provider").orEmpty(), ai?.optString("model").orEmpty())
    },
    provinceCount = optJSONObject("regions")?.optInt("provinces") ?: 0,
    cityCount = optJSONObject("regions")?.optInt("cities") ?: 0,
    districtCount = optJSONObject("regions")?.optInt("districts") ?: 0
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
        englishLabel = labels?.optString("english", "人教版") ?: "人教版",
        mathLabel = labels?.optString("math", "人教版") ?: "人教版",
        chineseLabel = labels?.optString("chinese", "统编版") ?: "统编版",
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
    sessionCount = optInt("sessionCount"),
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
 * locked is false when the "locked" key is absent.
 */
internal fun JSONObject.toCheckFeedback(): CheckFeedback = CheckFeedback(
    questionId = optString("questionId"),
    correct = optBoolean("correct"),
    correctAnswer = optString("correctAnswer"),
    explanation = optString("explanation"),
    knowledgePoint = optString("knowledgePoint"),
    source = optString("source"),
    locked = optBoolean("locked")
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
