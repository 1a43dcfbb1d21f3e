/*
 * Stores reusable composable lambdas as object fields: a search icon and hint, an up-button body,
 * an empty-list item and a sign-in label. Their receivers differ (none, RowScope or LazyItemScope)
 * so that each lambda matches the slot it is passed into.
 */
package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevo.configurator.R

internal object ComposableSingletonsRemoteFleetSection {
  /**
   * A null contentDescription marks the icon as decorative, so accessibility services skip it.
   */
  val searchIcon:
    @Composable
    () -> Unit = {
      Icon(Icons.Default.Search, contentDescription = null)
    }

  val searchHint:
    @Composable
    () -> Unit = {
      Text(stringResource(R.string.dm_search_hint))
    }

  /**
   * The 8 dp spacer separates the arrow from the label. The auto-mirrored arrow flips in
   * right-to-left layouts.
   */
  val upButtonContent:
    @Composable
    RowScope.() -> Unit = {
      Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
      Spacer(Modifier.width(8.dp))
      Text(stringResource(R.string.dm_up))
    }

  /**
   * The LazyItemScope receiver lets this be passed to a lazy list's item builder, and the text is
   * drawn through Message.
   */
  val emptyItem:
    @Composable
    LazyItemScope.() -> Unit = {
      Message(stringResource(R.string.dm_empty))
    }

  val signInText:
    @Composable
    RowScope.() -> Unit = {
      Text(stringResource(R.string.dm_sign_in))
    }
}
