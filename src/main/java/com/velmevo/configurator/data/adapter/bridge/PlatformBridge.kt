package com.velmevo.configurator.data.adapter.bridge

import android.util.Log
import android.webkit.JavascriptInterface

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.model.shell.NotificationKind
import com.velmevo.configurator.domain.model.shell.NotificationSeverity
import com.velmevo.configurator.domain.port.shell.NotificationSender
import com.velmevo.configurator.domain.repository.adapter.bridge.CallbackRegistryRepository
import com.velmevo.configurator.domain.repository.gson.GsonRepository
import com.velmevo.configurator.domain.usecase.contract.BuildHandshake
import com.velmevo.configurator.domain.usecase.contract.DispatchContractCall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Мост плагин ↔ конфигуратор, доступный JS-коду плагина через @JavascriptInterface.
 *
 *  - invoke: асинхронный вызов с callbackId, результат передаётся
 *    в реестр коллбэков.
 *  - send: fire-and-forget вызов того же диспетчера, результат не ожидается.
 *
 * Сбой хендлера возвращается конвертом {ok:false, error{code,message}}.
 */
class PlatformBridge(
	private val pluginId: String,
	private val manifestJson: String,
	private val callContext: PluginCallContext,
	private val dispatch: DispatchContractCall,
	private val buildHandshake: BuildHandshake,
	private val gson: GsonRepository,
	private val callbackRegistry: CallbackRegistryRepository,
	private val notifications: NotificationSender,
	private val scope: CoroutineScope,
	private val pluginReady: (String) -> Unit,
) {

	/** Идентификатор плагина. */
	@JavascriptInterface
	fun getPluginId(): String = pluginId

	/** JSON манифеста плагина. */
	@JavascriptInterface
	fun getManifest(): String = manifestJson

	/** Handshake в wire-JSON (синхронно). */
	@JavascriptInterface
	fun getHandshake(): String = gson.toWireJson(
		buildHandshake(callContext),
	)

	/** Async invoke. Ответ передаётся в реестр коллбэков по callbackId. */
	@JavascriptInterface
	fun invoke(callbackId: String, channel: String, argsJson: String) {
		// The callback is registered before the coroutine starts, so resolve can never run ahead
		// of registration.
		callbackRegistry.registerPending(callbackId)
		scope.launch {
			val result = try {
				dispatch(channel, argsJson, callContext)
			} catch (e: Exception) {
				// Сбой хендлера возвращается плагину конвертом ошибки HOST, не молчанием.
				Log.e(TAG, "диспетчер упал на $channel", e)
				HOST_FAILURE_ENVELOPE
			}
			// This runs on both the success and the failure path, so each callbackId gets exactly
			// one result.
			callbackRegistry.resolve(callbackId, result)
		}
	}

	/**
	 * Fire-and-forget: тот же диспетчер, ответ не ожидается.
	 * Каналы хоста обрабатываются на месте и в диспетчер не попадают.
	 */
	@JavascriptInterface
	fun send(channel: String, argsJson: String) {
		// Only send intercepts host channels; invoke passes every channel to the dispatcher.
		if (handleHostChannel(channel, argsJson)) return
		scope.launch {
			try {
				dispatch(channel, argsJson, callContext)
			} catch (e: Exception) {
				// No caller waits for a result, so a failure is only logged.
				Log.e(TAG, "send $channel не выполнен", e)
			}
		}
	}

	/**
	 * send-каналы хоста, не относящиеся к диспетчеру контракта. Возвращает true,
	 * если канал обработан. `plugin:error` — отчёт плагина об ошибке.
	 */
	private fun handleHostChannel(channel: String, argsJson: String): Boolean =
		when (channel) {
			CHANNEL_PLUGIN_ERROR -> {
				Log.e(TAG, "ошибка в плагине $pluginId: $argsJson")
				notifications.notify(
					NotificationKind.PLUGIN_ERROR,
					NotificationSeverity.ERROR,
					"$pluginId: ${errorMessage(argsJson)}",
					"plugin:error:$pluginId",
				)
				true
			}
			else -> false
		}

	/**
	 * Достать человекочитаемое сообщение из полезной нагрузки `plugin:error`.
	 *
	 * Ожидается JSON-массив, первый элемент — объект. Берём `message`, иначе `name`,
	 * иначе исходную строку — отчёт об ошибке не должен исчезать молча.
	 */
	private fun errorMessage(argsJson: String): String = try {
		// optJSONObject(0) is null for an empty array or a non-object first item, and both cases
		// fall back to argsJson. For example, [{"message":"","name":"TypeError"}] yields
		// "TypeError". Input that is not an array throws and returns argsJson as is.
		val first: JSONObject? = JSONArray(argsJson).optJSONObject(0)
		first?.optString("message")?.takeIf { it.isNotBlank() }
			?: first?.optString("name")?.takeIf { it.isNotBlank() }
			?: argsJson
	} catch (e: JSONException) {
		Log.w(TAG, "отчёт об ошибке не разобран: ${e.message}")
		argsJson
	}

	/** Сигнал плагина о готовности; передаётся в pluginReady. */
	@JavascriptInterface
	fun onPluginReady(pluginId: String) {
		Log.i(TAG, "плагин готов: $pluginId")
		// The id comes from the plugin and is passed on without comparing it to this bridge's
		// pluginId.
		pluginReady(pluginId)
	}

	private companion object {
		const val TAG = "PlatformBridge"

		// Канал отчёта плагина об ошибке.
		const val CHANNEL_PLUGIN_ERROR = "plugin:error"

		// JSON-конверт ошибки при сбое хендлера.
		const val HOST_FAILURE_ENVELOPE =
			"""{"ok":false,"error":{"code":"HOST","message":"The host handler failed to complete the operation."}}"""
	}
}
