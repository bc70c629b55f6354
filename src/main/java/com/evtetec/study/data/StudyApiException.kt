package com.evtetec.study.data

/** 接口请求失败时抛出，message 为可读的错误说明。 */
class StudyApiException(message: String) : Exception(message)
