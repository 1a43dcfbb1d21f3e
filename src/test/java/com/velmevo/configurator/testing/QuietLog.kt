package com.velmevo.configurator.testing

import com.velmevo.configurator.domain.repository.LoggerRepository

/** A logger that drops everything, for rules tested outside the running app (no android.util.Log). */
object QuietLog : LoggerRepository {
    override fun d(tag: String, msg: String) = Unit
    override fun i(tag: String, msg: String) = Unit
    override fun w(tag: String, msg: String) = Unit
    override fun e(tag: String, msg: String, throwable: Throwable?) = Unit
}
