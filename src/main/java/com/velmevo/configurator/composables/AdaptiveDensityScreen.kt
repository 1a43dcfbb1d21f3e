package com.velmevo.configurator.composables

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/** Ширина экрана в dp, начиная с которой рендерим без принудительной плотности. */
const val COMPACT_WIDTH_DP: Int = 600

/**
 * At exactly this width the density is left unchanged; narrower screens get a smaller density.
 */
private const val REFERENCE_WIDTH_DP: Float = 420f

/**
 * В портретной ориентации на узком экране плотность отображения адаптируется под ширину экрана:
 * dp-значения масштабируются относительно [REFERENCE_WIDTH_DP], так что сетка экрана
 * подстраивается под реальный экран, а не остаётся пропорциональной общей плотности устройства.
 *
 * В ландшафте и на любых широких экранах контент рендерится обычным путём —
 * плотность устройства не подменяется.
 */
@Composable
public fun AdaptiveDensityScreen(content: @Composable () -> Unit) {
	val configuration = LocalConfiguration.current
	val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
	val screenWidthDp = configuration.screenWidthDp
	// Landscape or a width of at least 600dp renders with the device density as is.
	if (!isPortrait || screenWidthDp >= COMPACT_WIDTH_DP) {
		content()
		return
	}
	val baseDensity = LocalContext.current.resources.displayMetrics.density
	// Example: base density 3.0 on a 360dp screen gives 3.0 × 360 / 420 ≈ 2.57, so the layout
	// behaves as if the screen were 420dp wide. fontScale 1 drops the system font scale.
	val adaptiveDensity = Density(
		density = baseDensity * (screenWidthDp / REFERENCE_WIDTH_DP),
		fontScale = 1f,
	)
	CompositionLocalProvider(LocalDensity provides adaptiveDensity) {
		content()
	}
}
