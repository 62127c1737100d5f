package com.galnelor.back.model.exception

class APIException(
    private val errorMessage: String,
    /**
     * HTTP-код ответа от сервиса
     */
    val httpCode: Int? = null,
    /**
     * HTTP-ответ от сервиса
     */
    val body: String? = null
) : Exception() {
    /**
     * getMessage stays null; only getLocalizedMessage returns errorMessage, so callers must read
     * that one.
     */
    override fun getLocalizedMessage() = errorMessage
}
