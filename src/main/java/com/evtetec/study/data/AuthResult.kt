/*
 * Pairs a token string with a Profile in one read-only value.
 */
package com.evtetec.study.data

data class AuthResult(
    val token: String,
    val profile: Profile
)
