package com.velmevo.configurator.testing;

import android.content.res.AssetManager;
import java.io.IOException;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric's asset manager lists a folder's files recursively ("device/index.html"), where
 * Android lists its direct entries ("device"); this shadow gives Android's answer.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class TopLevelAssetList extends ShadowArscAssetManager14 {

  @Implementation(minSdk = 34)
  protected static String[] nativeList(long ptr, String path) throws IOException {
    String[] files = ShadowArscAssetManager14.nativeList(ptr, path);
    if (files == null) return null;
    return Arrays.stream(files).map(f -> f.split("/", 2)[0]).distinct().toArray(String[]::new);
  }
}
