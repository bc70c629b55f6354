/*
 * Bundles the subject, mode, module, grade and difficulty option lists, word-bank and AI info, and
 * province, city and district counts into one value; every field has a default, so Bootstrap()
 * gives empty lists, zero counts and default nested objects.
 */
package com.evtetec.study.data

data class Bootstrap(
    val subjects: List<Subject> = emptyList(),
    val modes: List<Mode> = emptyList(),
    val practiceModules: List<PracticeModule> = emptyList(),
    val mathPoints: List<MathPointGrade> = emptyList(),
    val mathTypes: List<MathTypeOption> = emptyList(),
    val grades: List<GradeOption> = emptyList(),
    val difficulties: List<Difficulty> = emptyList(),
    val wordBank: WordBankInfo = WordBankInfo(),
    val questionCount: Int = 0,
    val ai: AiInfo = AiInfo(),
    val provinceCount: Int = 0,
    val cityCount: Int = 0,
    val districtCount: Int = 0
)
