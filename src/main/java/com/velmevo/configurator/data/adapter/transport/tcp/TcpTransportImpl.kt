/*
 * Implements the transport over a TCP socket. connect checks the request kind, tears down any
 * earlier link, opens a socket with a timeout and starts a background reader on the given scope.
 * The reader pushes each received chunk into dataFlow, and send writes straight to the stored
 * output stream. state tracks the link, and send works only after a successful connect.
 */
package com.velmevo.configurator.data.adapter.transport.tcp

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.transport.TransportState
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.transport.TransportRepository
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * [TransportRepository] через TCP-сокет.
 */
class TcpTransportImpl(
  private val log: LoggerRepository,
  private val scope: CoroutineScope,
) : TransportRepository {

  private val _state = MutableStateFlow(TransportState.DISCONNECTED)
  override val state: StateFlow<TransportState> = _state.asStateFlow()

  /**
   * The extra buffer of 64 lets the reader emit without suspending while up to 64 chunks wait for
   * slow collectors. Past that, emit suspends, which in turn pauses reading.
   */
  private val _data = MutableSharedFlow<ByteArray>(extraBufferCapacity = 64)
  override val dataFlow: SharedFlow<ByteArray> = _data.asSharedFlow()

  @Volatile private var socket: Socket? = null
  @Volatile private var output: OutputStream? = null
  private var readerJob: Job? = null

  override suspend fun connect(request: ConnectionRequest) {
    val req = request as? ConnectionRequest.Tcp
      ?: error("TCP-транспорт получил запрос ${request.type}")

    // Cancels the old reader and closes the old socket first, so only one reader and one socket
    // are ever live.
    disconnect()
    _state.value = TransportState.CONNECTING

    withContext(Dispatchers.IO) {
      val s = Socket()
      try {
        s.connect(InetSocketAddress(req.host, req.port), CONNECT_TIMEOUT_MS)
        s.tcpNoDelay = true
      } catch (e: Exception) {
        // A socket that fails to connect is closed here, state becomes ERROR, and the caller gets
        // the original cause.
        s.close()
        _state.value = TransportState.ERROR
        throw IllegalStateException(
          "Мост ${req.host}:${req.port} недоступен. Запущен ли scripts/device-bridge.py?", e,
        )
      }
      socket = s
      output = s.getOutputStream()
      startReader(s.getInputStream())
    }

    _state.value = TransportState.CONNECTED
    log.i(TAG, "подключено к ${req.host}:${req.port}")
  }

  /** Читает входящий поток и отдаёт блоки в [dataFlow] до ошибки/закрытия сокета. */
  private fun startReader(input: InputStream) {
    readerJob = scope.launch(Dispatchers.IO) {
      val buffer = ByteArray(BUFFER_SIZE)
      try {
        while (isActive) {
          val read = input.read(buffer)
          if (read < 0) break   // корректное закрытие с той стороны
          // The buffer is reused on each pass, so only the bytes read are copied. A 10-byte read
          // emits a 10-byte array.
          if (read > 0) _data.emit(buffer.copyOf(read))
        }
      } catch (e: Exception) {
        if (isActive) log.w(TAG, "чтение прервано: ${e.javaClass.simpleName}")
      } finally {
        // After disconnect or dispose cancels the job, isActive is false. Only a remote close or a
        // read error sets DISCONNECTED here.
        if (isActive) {
          _state.value = TransportState.DISCONNECTED
          log.i(TAG, "мост отключился")
        }
      }
    }
  }

  override suspend fun send(data: ByteArray) {
    // output is null before connect and after teardown, so send then throws IllegalStateException.
    val out = output ?: error("Нет подключения к мосту")
    withContext(Dispatchers.IO) {
      out.write(data)
      out.flush()
    }
  }

  override suspend fun disconnect() {
    readerJob?.cancel()
    readerJob = null
    // Cancelling the job does not unblock input.read. Closing the socket makes the blocked read
    // throw, which ends the reader.
    withContext(Dispatchers.IO) { runCatching { socket?.close() } }
    socket = null
    output = null
    _state.value = TransportState.DISCONNECTED
  }

  /**
   * Unlike disconnect, this does not suspend, and it leaves state unchanged.
   */
  override fun dispose() {
    readerJob?.cancel()
    readerJob = null
    runCatching { socket?.close() }
    socket = null
    output = null
  }

  private companion object {
    const val TAG = "TcpTransport"
    const val CONNECT_TIMEOUT_MS = 5_000
    const val BUFFER_SIZE = 4096
  }
}
