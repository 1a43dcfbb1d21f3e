/*
 * Records incoming connection frames into a bounded circular buffer and re-emits each one as an
 * event, while keeping a status that says whether collection runs, which channel ids were selected
 * and the last known debug level. Two coroutines started at construction keep the channel list in
 * step with the app config's diagnostic page, and stop collection and clear channels when the
 * connection drops. beginCollection starts a single collector job and stopCollection cancels it;
 * both rewrite the status flow. Debug level reads and writes go through sendCommand and change the
 * status only when a reply arrives.
 */
package com.velmevo.configurator.domain.repositoryImpl.adapter.diagnostic

import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.DiagnosticItem
import com.velmevo.configurator.domain.models.FilteredElement
import com.velmevo.configurator.domain.models.diagnostic.DiagnosticBufferStats
import com.velmevo.configurator.domain.models.diagnostic.DiagnosticChannel
import com.velmevo.configurator.domain.models.diagnostic.DiagnosticLogEntry
import com.velmevo.configurator.domain.models.diagnostic.DiagnosticStatus
import com.velmevo.configurator.domain.models.diagnostic.toChannel
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import com.velmevo.configurator.domain.repository.diagnostic.DiagnosticServiceRepository
import com.velmevo.configurator.domain.utils.CircularBuffer

import java.util.concurrent.atomic.AtomicInteger

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * Implementation of DiagnosticServiceRepository.
 * Manages channel selection, frame collection, and debug level.
 */
class DiagnosticServiceImpl @Inject constructor(
    private val connectionManager: ConnectionManagerRepository,
    private val appState: AppStateRepository,
    private val log: LoggerRepository
) : DiagnosticServiceRepository {

    companion object {
        private const val TAG = "DiagnosticService"
        /** Max number of frames in circular buffer */
        private const val BUFFER_MAX_SIZE = 50000
    }

    // Buffer
    private val buffer = CircularBuffer<DiagnosticLogEntry>(BUFFER_MAX_SIZE)
    /**
     * Ids start at 0 and are never reset by stopCollection or clearBuffer, so numbering continues
     * across sessions and clears.
     */
    private val entryIdCounter = AtomicInteger(0)

    // Events
    private val _events = MutableSharedFlow<DiagnosticLogEntry>(extraBufferCapacity = 100)
    /**
     * With 100 extra slots and the default suspend policy, emit suspends the collector only when a
     * subscriber lags by more than 100 entries; with no subscribers the event is dropped but the
     * entry is still in the buffer.
     */
    override val events: SharedFlow<DiagnosticLogEntry> = _events.asSharedFlow()

    // Status
    private val _statusFlow = MutableStateFlow(DiagnosticStatus())
    override val statusFlow: StateFlow<DiagnosticStatus> = _statusFlow.asStateFlow()

    // Channels from config
    private var channels: List<DiagnosticChannel> = emptyList()

    override fun getChannels(): List<DiagnosticChannel> = channels

    // Frame collection job
    private var frameCollectionJob: Job? = null

    // Coroutine scope
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // Observe config changes to load channels
        scope.launch {
            // distinctUntilChanged compares pages by equals, so channels are rebuilt only when the
            // page changes, and a null config is skipped, leaving the previous channels in place.
            appState.state
                .map { it.config?.diagnosticPage }
                .distinctUntilChanged()
                .filterNotNull()
                .collect { diagnosticItems ->
                    loadChannels(diagnosticItems)
                }
        }

        // Observe disconnect — stop collection and clear channels on connection loss
        scope.launch {
            connectionManager.observeConnectionState().collect { state ->
                if (state == ConnectionState.DISCONNECTED || state == ConnectionState.ERROR) {
                    // Only an active session is stopped, so repeated DISCONNECTED or ERROR
                    // emissions do not log or rewrite the status again.
                    if (_statusFlow.value.isActive) {
                        log.i(TAG, "Connection lost, stopping collection")
                        stopCollection()
                    }
                    // Because an equal page is suppressed upstream, getChannels returns an empty
                    // list until the config collector delivers a different diagnostic page.
                    channels = emptyList()
                }
            }
        }
    }

    override fun loadChannels(items: List<FilteredElement<DiagnosticItem>>) {
        // Hidden items are dropped first, then items whose toChannel gives null; for example 5
        // items with 1 hidden and 1 unconvertible yield 3 channels.
        channels = items
            .filter { it.isVisible }
            .mapNotNull { it.element.toChannel() }
        log.i(TAG, "Loaded ${channels.size} diagnostic channels")
    }

    override fun beginCollection(selectedChannels: List<DiagnosticChannel>) {
        // Cancelling the previous job means repeated calls do not leave two collectors each
        // recording every frame.
        frameCollectionJob?.cancel()

        // Update status
        _statusFlow.value = DiagnosticStatus(
            isActive = true,
            isReceiving = true,
            channels = selectedChannels.map { it.id },
            debugLevel = _statusFlow.value.debugLevel
        )

        // Start collector
        frameCollectionJob = scope.launch {
            // Every non-response frame is recorded. The selected channels only set
            // channels in the status.
            connectionManager.observeIncoming().collect { frame ->
                if (!isCommandResponse(frame)) {
                    // Each recorded frame gets the next id, for example 0, 1, 2 in arrival order.
                    val entry = DiagnosticLogEntry(
                        id = entryIdCounter.getAndIncrement(),
                        raw = frame
                    )
                    // The entry is stored before it is emitted, so a subscriber reacting to the
                    // event can already find it through getBuffer.
                    buffer.add(entry)
                    _events.emit(entry)
                }
            }
        }

        log.i(TAG, "Collection started for ${selectedChannels.size} channels")
    }

    override fun stopCollection() {
        frameCollectionJob?.cancel()
        // Clearing the reference makes a later stopCollection or beginCollection cancel nothing.
        frameCollectionJob = null

        // copy keeps debugLevel and channels from the last session.
        _statusFlow.value = _statusFlow.value.copy(
            isActive = false,
            isReceiving = false
        )

        log.i(TAG, "Collection stopped")
    }

    override fun getBuffer(): List<DiagnosticLogEntry> = buffer.getAll()

    override fun getBufferRange(offset: Int, limit: Int): List<DiagnosticLogEntry> =
        buffer.getRange(offset, limit)

    override fun clearBuffer() = buffer.clear()

    /**
     * maxSize is the same constant the buffer was created with, so size and maxSize can be
     * compared directly.
     */
    override fun getStats(): DiagnosticBufferStats =
        DiagnosticBufferStats(size = buffer.size(), maxSize = BUFFER_MAX_SIZE)

    /**
     * The flag is set only by beginCollection and cleared only by stopCollection.
     */
    override fun isActive(): Boolean = _statusFlow.value.isActive

    override suspend fun getDebugLevel(): Int {
        // A failed or timed-out command returns the cached level and leaves the status untouched.
        val frame = connectionManager.sendCommand(
            command = "DEBUGLEVEL",
            timeout = 5000,
            responseFilter = { it.contains("DEBUGLEVEL") }
        ).getOrNull() ?: return _statusFlow.value.debugLevel

        // Zero or more separators are allowed, so "DEBUGLEVEL=3", "DEBUGLEVEL: 3" and
        // "DEBUGLEVEL7" all match, while a bare "DEBUGLEVEL" does not.
        val match = Regex("DEBUGLEVEL[=:\\s]*(\\d+)").find(frame)
        // toIntOrNull also falls back to the cached level when the digits overflow Int.
        val level = match?.groupValues?.get(1)?.toIntOrNull() ?: _statusFlow.value.debugLevel
        _statusFlow.value = _statusFlow.value.copy(debugLevel = level)
        return level
    }

    /**
     * getOrThrow rethrows a failed send, which runCatching turns into a failed Result without
     * touching the status.
     */
    override suspend fun setDebugLevel(level: Int): Result<Unit> = runCatching {
        connectionManager.sendCommand(
            command = "DEBUGLEVEL $level",
            timeout = 5000,
            responseFilter = { it.contains("DEBUGLEVEL") }
        ).getOrThrow()
        // The stored level is the one requested, not a value parsed from the reply.
        _statusFlow.value = _statusFlow.value.copy(debugLevel = level)
        log.i(TAG, "Debug level set to $level")
    }

    /**
     * Check if a frame is a command response (not diagnostic data).
     * Frames starting with DIAG= or DIAG: are treated as command responses too.
     */
    private fun isCommandResponse(frame: String): Boolean = when {
        // Checks are case-sensitive and anchored at the start, so a frame with a leading space or
        // lowercase prefix is recorded as diagnostic data.
        frame.startsWith("DIAG=") -> true
        frame.startsWith("DIAG:") -> true
        // This keeps replies to getDebugLevel and setDebugLevel out of the log when they begin
        // with this text.
        frame.startsWith("DEBUGLEVEL") -> true
        frame.startsWith("<CMD REGIME") -> true
        frame.startsWith("<DEBUG REGIME") -> true
        frame.startsWith("HARDVERSION") -> true
        frame.startsWith("SPECS:") -> true
        frame.startsWith("Soft=") -> true
        // The prefix includes a trailing space, so "XYZ" alone or "XYZ:" is recorded as data.
        frame.startsWith("XYZ ") -> true
        else -> false
    }

}
