/*
 * Hosts a plugin's WebView inside a Compose-managed FrameLayout and swaps it in whenever the
 * lookup returns a different instance for the active id. The update step reparents the WebView, so
 * one instance can move between hosts without being recreated.
 */
package com.velmevo.configurator.screens

import android.content.Context
import android.content.MutableContextWrapper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun PluginWebView(
    getWebView: (String) -> WebView?,
    activePluginId: String,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val webView = getWebView(activePluginId)
    // The factory is remembered per context and the update per WebView instance, so they change
    // only when those values change.
    AndroidView(
        factory = remember(context) {
            { ctx: Context -> FrameLayout(context) }
        },
        modifier = modifier,
        update = remember(webView) {
            { container: FrameLayout ->
                val currentChild = container.getChildAt(0)
                // Uses an identity check, so an already attached WebView is left alone; a null
                // lookup clears the container and leaves it empty.
                if (currentChild !== webView) {
                    container.removeAllViews()
                    webView?.let { wv ->
                        // Rebind the cached WebView to this host's context and detach it from its previous parent.
                        (wv.context as? MutableContextWrapper)?.baseContext =
                            container.context
                        (wv.parent as? ViewGroup)?.removeView(wv)
                        // MATCH_PARENT on both axes makes the WebView fill the container sized by
                        // the modifier.
                        container.addView(
                            wv,
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT,
                            ),
                        )
                    }
                }
            }
        },
    )
}
