/*
 * Pairs a Profile with a HomeSummary so both are passed as one value.
 */
package com.evtetec.study.data

data class ProfileBundle(
    val profile: Profile,
    val home: HomeSummary
)
