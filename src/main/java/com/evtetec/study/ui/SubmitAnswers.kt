/*
 * Submits all answers for a session in one call, with the duration measured in milliseconds from
 * startedAt.
 */
package com.evtetec.study.ui

import com.evtetec.study.data.AnswerInput
import com.evtetec.study.data.PracticeResult
import com.evtetec.study.data.PracticeSession
import com.evtetec.study.data.StudyApi

internal suspend fun submitAnswers(
    api: StudyApi,
    session: PracticeSession,
    payload: List<AnswerInput>,
    startedAt: Long
): PracticeResult = api.submit(
    sessionId = session.id,
    answers = payload,
    durationMs = System.currentTimeMillis() - startedAt
)
