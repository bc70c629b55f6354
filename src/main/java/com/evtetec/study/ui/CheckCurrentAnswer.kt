/*
 * Sends one question's answer to the API for checking and returns the feedback.
 */
package com.evtetec.study.ui

import com.evtetec.study.data.CheckFeedback
import com.evtetec.study.data.PracticeSession
import com.evtetec.study.data.Question
import com.evtetec.study.data.StudyApi

/**
 * The duration is wall-clock milliseconds since startedAt, so startedAt must come from
 * System.currentTimeMillis.
 */
internal suspend fun checkCurrentAnswer(
    api: StudyApi,
    session: PracticeSession,
    question: Question,
    fullAnswer: String,
    startedAt: Long
): CheckFeedback = api.checkAnswer(
    sessionId = session.id,
    questionId = question.id,
    answer = fullAnswer,
    timeMs = System.currentTimeMillis() - startedAt
)
