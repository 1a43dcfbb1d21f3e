/*
 * Exposes the "feedback_seen" Preferences DataStore that the seen store reads and edits.
 */
package com.velmevo.configurator.data.adapter.feedback

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.feedbackSeenDataStore by preferencesDataStore(name = "feedback_seen")
