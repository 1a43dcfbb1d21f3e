package com.velmevo.configurator.domain.repository

/** Журнал приложения: уровни debug, info, warn и error с необязательной причиной. */
interface LoggerRepository {
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun w(tag: String, msg: String)
    fun e(tag: String, msg: String, throwable: Throwable? = null)
}
