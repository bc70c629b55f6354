/*
 * Stores the server address, session token, device id, profile fields and region codes in private
 * SharedPreferences. Each is exposed as a property whose getter falls back to a default when
 * nothing is stored and whose setter writes through apply(). deviceId is created on first read and
 * reused after that. saveRegion writes the three region codes together, and clearSession removes
 * only the token.
 */
package com.evtetec.study.data

import android.content.Context
import java.util.UUID

class StudyPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("", Context.MODE_PRIVATE)

    var server: String
        get() = prefs.getString(KEY_SERVER, DEFAULT_SERVER) ?: DEFAULT_SERVER
        set(value) {
            // Blank or whitespace-only input stores DEFAULT_SERVER, so for example "  " resets the
            // server instead of saving an empty address.
            val clean = value.trim()
            prefs.edit().putString(KEY_SERVER, clean.ifBlank { DEFAULT_SERVER }).apply()
        }

    var token: String
        get() = prefs.getString(KEY_TOKEN, "") ?: ""
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    /**
     * The first read creates an "android-" prefixed random UUID and saves it, so later reads
     * return the same id.
     */
    val deviceId: String
        get() {
            val existing = prefs.getString(KEY_DEVICE, "") ?: ""
            if (existing.isNotBlank()) return existing
            val created = "android-" + UUID.randomUUID().toString()
            prefs.edit().putString(KEY_DEVICE, created).apply()
            return created
        }

    var nickname: String
        get() = prefs.getString(KEY_NICKNAME, "") ?: ""
        set(value) = prefs.edit().putString(KEY_NICKNAME, value).apply()

    /**
     * Returns 8 when no grade has been saved yet.
     */
    var grade: Int
        get() = prefs.getInt(KEY_GRADE, 8)
        set(value) = prefs.edit().putInt(KEY_GRADE, value).apply()

    var provinceCode: String
        get() = prefs.getString(KEY_PROVINCE, "") ?: ""
        set(value) = prefs.edit().putString(KEY_PROVINCE, value).apply()

    var cityCode: String
        get() = prefs.getString(KEY_CITY, "") ?: ""
        set(value) = prefs.edit().putString(KEY_CITY, value).apply()

    var districtCode: String
        get() = prefs.getString(KEY_DISTRICT, "") ?: ""
        set(value) = prefs.edit().putString(KEY_DISTRICT, value).apply()

    /**
     * Puts all three codes in a single edit, so they are applied together rather than through
     * three separate apply() calls.
     */
    fun saveRegion(province: String, city: String, district: String) {
        prefs.edit()
            .putString(KEY_PROVINCE, province)
            .putString(KEY_CITY, city)
            .putString(KEY_DISTRICT, district)
            .apply()
    }

    /**
     * Only the token is removed; the server, device id, nickname, grade and region are kept, and
     * token then reads as "".
     */
    fun clearSession() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    companion object {
        const val DEFAULT_SERVER = "https://203.0.113.10/api"
        private const val KEY_SERVER = "server"
        private const val KEY_TOKEN = "token"
        private const val KEY_DEVICE = "device"
        private const val KEY_NICKNAME = "nickname"
        private const val KEY_GRADE = "grade"
        private const val KEY_PROVINCE = "province"
        private const val KEY_CITY = "city"
        private const val KEY_DISTRICT = "district"
    }
}
