/*
 * Sends text commands to one bound device through RemoteApi and turns their asynchronous results
 * into text frames on frameFlow. bind sets the target, and initialize must follow to start
 * collecting terminal notifications for it. send records each returned cmdId in two concurrent
 * maps; deliver consumes those entries when a terminal status arrives and emits either the reply
 * fetched from history or an error frame. When the device looks offline, send emits a queued frame
 * at once and stops tracking those commands. disconnect and dispose cancel the collector and clear
 * the maps, and only disconnect forgets the IMEI.
 */
package com.velmevo.configurator.domain.repositoryImpl.transport.remote

import com.velmevo.configurator.domain.model.remote.RemoteCommandStatus
import com.velmevo.configurator.domain.port.remote.RemoteApi
import com.velmevo.configurator.domain.port.remote.RemoteCommandChannel
import com.velmevo.configurator.domain.port.remote.RemoteCommandStream
import com.velmevo.configurator.domain.repository.LoggerRepository
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class RemoteCommandTransportImpl(
    private val api: RemoteApi,
    private val stream: RemoteCommandStream,
    private val scope: CoroutineScope,
    private val log: LoggerRepository,
    private val clock: TimeSource = TimeSource { System.currentTimeMillis() },
) : RemoteCommandChannel {

    // Supplies the time for the online-cache TTL and defaults to wall-clock milliseconds.
    fun interface TimeSource { fun millis(): Long }

    @Volatile private var imei: String? = null

    // Состояние онлайна с таймштампом — TTL проверяется на чтении.
    @Volatile private var onlineCache: Pair<Boolean, Long>? = null

    @Volatile private var streamJob: Job? = null

    // An entry here means the cmdId is still awaited, and deliver ignores notifications for any
    // cmdId not present.
    private val transactions = ConcurrentHashMap<Long, String>()
    // Holds the text of each awaited command by cmdId so error frames can name the command.
    private val commandTexts = ConcurrentHashMap<Long, String>()

    // There is no replay, so a frame emitted while nobody collects is lost; 64 extra slots let
    // emit return without suspending until that many frames are unconsumed.
    private val _frames = MutableSharedFlow<String>(
        replay = 0, extraBufferCapacity = 64,
    )
    override val frameFlow: SharedFlow<String> = _frames.asSharedFlow()

    // True once bind has run, even if initialize has not started the collector yet.
    override val isReady: Boolean get() = imei != null

    override fun bind(imei: String) {
        this.imei = imei
        // The cached online state was for the device bound before.
        onlineCache = null
    }

    override suspend fun initialize() {
        val target = checkNotNull(imei) { "IMEI не задан" }
        // Cancelling first keeps a repeated initialize from leaving two collectors that both
        // deliver.
        streamJob?.cancel()
        streamJob = scope.launch {
            stream.observe(setOf(target)).collect { notification ->
                val status = notification.status ?: return@collect
                if (!status.isTerminal) return@collect
                deliver(target, notification.cmdId, status)
            }
        }
        log.i(TAG, "удалённый транспорт готов: $target")
    }

    override suspend fun sendBinary(data: ByteArray) {
        error("двоичные команды через парк устройств не передаются")
    }

    override suspend fun send(command: String) {
        val target = checkNotNull(imei) { "IMEI не задан" }
        val sent = api.sendCommands(target, listOf(command))
        if (!sent.ok) {
            log.w(TAG, "команда не поставлена в очередь: ${sent.error}")
            error(sent.error ?: "команда не отправлена")
        }
        val submission = sent.value ?: error("сервер не вернул команду")

        // Entries are stored before the online check so a terminal notification racing in on the
        // collector can already find them.
        submission.commands.forEach { cmd ->
            transactions[cmd.cmdId] = submission.transactionId
            // Если сервер вернул пустой текст команды, берём отправленный.
            commandTexts[cmd.cmdId] = cmd.text.ifBlank { command }
        }

        if (isDeviceOnline(target)) return

        log.i(TAG, "прибор $target не на связи: команда поставлена в очередь")
        // Removing the entries makes deliver ignore any later notification for these ids, so the
        // queued frame is the only output for them.
        submission.commands.forEach { cmd ->
            transactions.remove(cmd.cmdId)
            val text = commandTexts.remove(cmd.cmdId) ?: command
            _frames.emit(queuedFrame(text))
        }
    }

    private suspend fun isDeviceOnline(target: String): Boolean {
        val cached = onlineCache
        // With the cache written at 10_000, a read at 24_999 gives 14_999 < 15_000 and reuses the
        // cached value, while a read at 25_000 queries again.
        if (cached != null && clock.millis() - cached.second < ONLINE_TTL_MS) {
            return cached.first
        }
        val page = api.getDevices("", limit = 1, search = target)
        val device = page.value?.devices?.firstOrNull { it.imei == target }
        // Прибор, не найденный в списке, считается на связи.
        val online = device?.isOnline ?: true
        onlineCache = online to clock.millis()
        return online
    }

    private fun queuedFrame(text: String): String =
        "$text\nQUEUED: прибор не на связи — команда выполнится при подключении\n"

    private suspend fun deliver(target: String, cmdId: Long, status: RemoteCommandStatus) {
        // The remove keeps delivery to at most once per cmdId, so repeated notifications return
        // here.
        val transactionId = transactions.remove(cmdId) ?: return
        val command = commandTexts.remove(cmdId)
        if (!status.isSuccess) {
            log.w(TAG, "команда $cmdId завершилась: $status")
            _frames.emit(errorFrame(command, status))
            return
        }

        // Ответ берётся из истории — уведомление стрима само тела не несёт.
        val reply = api.getCommandHistory(target, transactionId).value
            ?.firstOrNull { entry -> entry.cmdId == cmdId }
            ?.response
            ?.takeIf { it.isNotBlank() }

        // A missing history entry or a blank response produces the same error frame as a failed
        // status.
        if (reply == null) {
            log.w(TAG, "ответ на команду $cmdId пуст")
            _frames.emit(errorFrame(command, status))
            return
        }
        _frames.emit(reply)
    }

    // With a null command, only the status text remains after trim.
    private fun errorFrame(command: String?, status: RemoteCommandStatus): String =
        "${command.orEmpty()} ${statusText(status)}".trim()

    private fun statusText(status: RemoteCommandStatus): String = when (status) {
        RemoteCommandStatus.DEVICE_NOT_RESPONSE -> "прибор не ответил"
        RemoteCommandStatus.COMPLETE_BY_TIMEOUT -> "истекло время ожидания"
        RemoteCommandStatus.CANCEL_BY_USER -> "команда отменена"
        RemoteCommandStatus.CANCELLED_BY_TTL -> "команда устарела и отменена"
        RemoteCommandStatus.BLOCK_FOR_EXEC -> "выполнение заблокировано"
        RemoteCommandStatus.EXECUTE_ERR -> "ошибка выполнения"
        else -> "команда не выполнена"
    }

    // Clearing imei makes isReady false, and send and initialize fail until bind runs again.
    override suspend fun disconnect() {
        streamJob?.cancel()
        streamJob = null
        transactions.clear()
        commandTexts.clear()
        imei = null
    }

    /** Синхронная очистка: останавливает стрим и сбрасывает ожидающие команды, IMEI сохраняется. */
    override fun dispose() {
        streamJob?.cancel()
        streamJob = null
        transactions.clear()
        commandTexts.clear()
    }

    private companion object {
        const val TAG = "RemoteCommandTransport"
        /**
         * The online state is reused for 15 seconds before the device list is queried again.
         */
        const val ONLINE_TTL_MS = 15_000L
    }
}
