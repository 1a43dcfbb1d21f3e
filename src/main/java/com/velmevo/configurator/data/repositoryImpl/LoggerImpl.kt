/*
 * Sends each log line first to logcat and then to the file sink, with the level as a single
 * letter: D, I, W or E.
 */
package com.velmevo.configurator.data.repositoryImpl

import android.util.Log
import com.velmevo.configurator.data.adapter.log.FileLogSink
import com.velmevo.configurator.domain.repository.LoggerRepository
import javax.inject.Inject

/** Пишет в logcat и дописывает ту же строку в файловый журнал [FileLogSink]. */
class LoggerImpl @Inject constructor(
    private val file: FileLogSink
) : LoggerRepository {

    override fun d(tag: String, msg: String) {
        Log.d(tag, msg)
        file.append("D", tag, msg)
    }

    override fun i(tag: String, msg: String) {
        Log.i(tag, msg)
        file.append("I", tag, msg)
    }

    override fun w(tag: String, msg: String) {
        Log.w(tag, msg)
        file.append("W", tag, msg)
    }

    override fun e(tag: String, msg: String, throwable: Throwable?) {
        Log.e(tag, msg, throwable)
        // logcat gets the full stack trace, while the file line gets only the throwable's
        // toString, that is its class and message.
        file.append("E", tag, if (throwable == null) msg else "$msg: $throwable")
    }
}
