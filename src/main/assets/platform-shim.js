// Мост страницы плагина к хосту поверх window.AndroidBridge.
// Хост вызывает __bridge_resolve / __bridge_reject / __bridge_emit; плагину доступен window.platform.
(function () {
  'use strict';
  var bridge = window.AndroidBridge;
  if (!bridge || window.platform) return;

  var pluginId = bridge.getPluginId();
  var pending = {};
  var listeners = {};
  var seq = 0;

  function take(callbackId) {
    var p = pending[callbackId];
    delete pending[callbackId];
    return p;
  }

  // resultJson — конверт {ok, value} или {ok:false, error}.
  window.__bridge_resolve = function (callbackId, resultJson) {
    var p = take(callbackId);
    if (!p) return;
    var envelope;
    try {
      envelope = JSON.parse(resultJson);
    } catch (e) {
      p.reject({ code: 'TRANSPORT', message: String(e) });
      return;
    }
    if (envelope && envelope.ok) p.resolve(envelope.value);
    else p.reject((envelope && envelope.error) || { code: 'HOST' });
  };

  window.__bridge_reject = function (callbackId, errorJson) {
    var p = take(callbackId);
    if (!p) return;
    var error;
    try {
      error = JSON.parse(errorJson);
    } catch (e) {
      error = { code: 'TRANSPORT' };
    }
    p.reject(error);
  };

  // argsJson — JSON-массив аргументов события.
  window.__bridge_emit = function (channel, argsJson) {
    var args;
    try {
      args = JSON.parse(argsJson);
    } catch (e) {
      return;
    }
    (listeners[channel] || []).slice().forEach(function (fn) {
      try {
        fn.apply(null, args);
      } catch (e) {
        report(e);
      }
    });
  };

  function report(error) {
    try {
      bridge.send('plugin:error', JSON.stringify([{
        name: (error && error.name) || 'Error',
        message: (error && error.message) || String(error),
        stack: (error && error.stack) || null
      }]));
    } catch (ignored) {
      // Отчёт об ошибке не должен ронять страницу.
    }
  }

  function off(channel, fn) {
    var list = listeners[channel];
    if (!list) return;
    var i = list.indexOf(fn);
    if (i >= 0) list.splice(i, 1);
  }

  window.platform = {
    pluginId: pluginId,
    manifest: function () { return JSON.parse(bridge.getManifest()); },
    handshake: function () { return JSON.parse(bridge.getHandshake()); },
    invoke: function (channel) {
      var args = Array.prototype.slice.call(arguments, 1);
      return new Promise(function (resolve, reject) {
        var callbackId = pluginId + ':' + (++seq);
        pending[callbackId] = { resolve: resolve, reject: reject };
        bridge.invoke(callbackId, channel, JSON.stringify(args));
      });
    },
    send: function (channel) {
      bridge.send(channel, JSON.stringify(Array.prototype.slice.call(arguments, 1)));
    },
    on: function (channel, fn) {
      (listeners[channel] = listeners[channel] || []).push(fn);
      return function () { off(channel, fn); };
    },
    off: off
  };

  window.addEventListener('error', function (event) { report(event.error || event.message); });

  // Без onPluginReady хост не активирует плагин и держит события в очереди.
  function ready() { bridge.onPluginReady(pluginId); }
  if (document.readyState === 'loading') document.addEventListener('DOMContentLoaded', ready);
  else ready();
})();
