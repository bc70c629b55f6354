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

    fun bootstrap(): Bootstrap = toBootstrap(get("/bootstrap"))

    fun profile(): ProfileBundle {
        val json = get("/profile")
        val profile = toProfile(json.getJSONObject("profile"))
        // A reply without a "profile" object throws, while a missing "home" object yields a
        // default HomeSummary.
        val home = json.optJSONObject("home")?.let { toHome(it) } ?: HomeSummary()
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
        return AuthResult(json.getString("token"), toProfile(json.getJSONObject("profile")))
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
        return toProfile(json.getJSONObject("profile"))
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
        val questions = json.getJSONArray("questions").objects().map { toQuestion(it) }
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
        return toCheckFeedback(json.getJSONObject("feedback"))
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
        return toResult(json.getJSONObject("result"))
    }

    fun leaderboard(scope: String, period: String): Leaderboard {
        val json = get("/leaderboard?scope=$scope&period=$period&limit=50")
        return toLeaderboard(json.getJSONObject("leaderboard"))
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
