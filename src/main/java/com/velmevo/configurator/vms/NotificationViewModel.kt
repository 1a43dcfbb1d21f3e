package com.velmevo.configurator.vms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevo.configurator.domain.model.shell.HostNotification
import com.velmevo.configurator.domain.model.shell.newestUnreadError
import com.velmevo.configurator.domain.port.shell.NotificationJournal
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Drives the notification surfaces. Thin wrapper over [NotificationJournal]
 * plus two pieces of presentation state: [items] for the panel, and
 * [errorToAnnounce] for the promoted snackbar.
 *
 * Announcements key on [HostNotification.id] **and** the message's version,
 * so a message counts as announced only for the exact content that was shown.
 */
@HiltViewModel
class NotificationViewModel @Inject constructor(
    private val notifications: NotificationJournal,
) : ViewModel() {

    /**
     * The same flow feeds errorToAnnounce, so the panel and the snackbar always read one journal
     * snapshot.
     */
    val items = notifications.items

    /**
     * Message identities already promoted once.
     */
    private val announced = MutableStateFlow<Set<Pair<Long, Int>>>(emptySet())

    /**
     * The newest message still warranting the snackbar: an unread error that
     * has not been promoted yet. Shared eagerly, so the state is kept even
     * with no screen attached.
     * @see newestUnreadError
     */
    val errorToAnnounce: StateFlow<HostNotification?> =
        combine(notifications.items, announced) { snapshot, seen ->
            snapshot.newestUnreadError()?.takeUnless { it.id to it.version in seen }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = null)

    /** Marks [notification]'s exact version as handled; same value is a no-op. */
    fun markAnnounced(notification: HostNotification) {
        // A new version of a seen id is a distinct pair, so edited content can be promoted again.
        // Nothing removes entries, so the set lasts as long as the ViewModel.
        announced.value = announced.value + (notification.id to notification.version)
    }

    /**
     * Per its doc, errorToAnnounce only takes unread errors, so this also drops the pending
     * snackbar once the journal emits.
     */
    fun markAllRead() = notifications.markAllRead()

    fun dismiss(id: Long) = notifications.dismiss(id)

    fun clear() = notifications.clear()
}
