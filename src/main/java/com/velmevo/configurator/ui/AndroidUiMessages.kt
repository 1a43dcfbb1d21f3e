/*
 * Turns raw BLE GATT status codes and feedback-flow exceptions into localized user-facing strings
 * from Android string resources, read through the injected application context. Each method is one
 * `when` expression. Known codes or problem kinds map to a fixed resource. Anything unmatched
 * falls through to a generic resource, so unknown input still produces a message instead of an
 * exception.
 */
package com.velmevo.configurator.ui

import android.content.Context
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.auth.NotAuthenticatedException
import com.velmevo.configurator.domain.model.device.BleConnectionException
import com.velmevo.configurator.domain.model.feedback.FeedbackApiException
import com.velmevo.configurator.domain.model.feedback.FeedbackFailure
import com.velmevo.configurator.domain.model.feedback.FeedbackProblem
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Android implementation of [UiMessages]. Maps low-level failures to strings from the Android string
 * resources. Holds only the application context.
 */
@Singleton
class AndroidUiMessages @Inject constructor(
    @param:ApplicationContext private val context: Context,
) : UiMessages {

    // Raw GATT status codes as reported by the Bluetooth stack.
    override fun bleFailure(gattStatus: Int): String = when (gattStatus) {
        // Each branch compares gattStatus with a constant on BleConnectionException. A status with
        // no branch is passed as the format argument of ble_error_unknown, so the user still sees
        // the number.
        BleConnectionException.CONGESTED -> context.getString(R.string.ble_error_congested)
        BleConnectionException.INTERNAL_ERROR -> context.getString(R.string.ble_error_internal)
        BleConnectionException.CONNECTION_TIMEOUT -> context.getString(R.string.ble_error_timeout)
        BleConnectionException.TERMINATED_BY_DEVICE -> context.getString(R.string.ble_error_terminated_device)
        BleConnectionException.TERMINATED_BY_PHONE -> context.getString(R.string.ble_error_terminated_phone)
        BleConnectionException.FAILED_TO_ESTABLISH -> context.getString(R.string.ble_error_not_established)
        else -> context.getString(R.string.ble_error_unknown, gattStatus)
    }

    /**
     * Branches test the runtime type of error in order. Any Throwable that is none of the three
     * checked types ends at the generic network message.
     */
    override fun feedbackFailure(error: Throwable): String = when (error) {
        is FeedbackFailure -> context.getString(
            when (error.problem) {
                FeedbackProblem.EMPTY_TEXT -> R.string.feedback_error_empty
                FeedbackProblem.TEXT_TOO_LONG -> R.string.feedback_error_too_long
                FeedbackProblem.UNSUPPORTED_IMAGE -> R.string.feedback_error_image_type
                FeedbackProblem.IMAGE_TOO_LARGE -> R.string.feedback_error_image_big
                FeedbackProblem.BAD_CONFIG -> R.string.feedback_error_config
            },
        )
        is NotAuthenticatedException -> context.getString(R.string.feedback_error_sign_in)
        // 401 gets the same sign-in message as NotAuthenticatedException.
        is FeedbackApiException -> when {
            // Status is checked in order. 401 gives the sign-in text, and any other positive
            // status, such as 500, is formatted into feedback_error_server. Zero or a negative
            // status gets the network message.
            error.status == HTTP_UNAUTHORIZED -> context.getString(R.string.feedback_error_sign_in)
            error.status > 0 -> context.getString(R.string.feedback_error_server, error.status)
            else -> context.getString(R.string.feedback_error_network)
        }
        else -> context.getString(R.string.feedback_error_network)
    }

    private companion object {
        /**
         * A private named constant, so the comparison above reads as the standard HTTP
         * Unauthorized status.
         */
        const val HTTP_UNAUTHORIZED = 401
    }
}
