/*
 * Adapts ImageAttachments into the ChatImages port through ChatModule.provideChatImages. The
 * attachments provider is read on each get() call, and a null return from the module method is
 * turned into an immediate NullPointerException.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.chat.ChatImages;
import com.velmevo.configurator.domain.port.feedback.ImageAttachments;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideChatImagesFactory implements Factory<ChatImages> {
  private final Provider<ImageAttachments> imagesProvider;

  private ChatModule_ProvideChatImagesFactory(Provider<ImageAttachments> imagesProvider) {
    this.imagesProvider = imagesProvider;
  }

  @Override
  public ChatImages get() {
    return provideChatImages(imagesProvider.get());
  }

  public static ChatModule_ProvideChatImagesFactory create(
      Provider<ImageAttachments> imagesProvider) {
    return new ChatModule_ProvideChatImagesFactory(imagesProvider);
  }

  /**
   * Static path that callers holding an ImageAttachments can use directly; it applies the same
   * null check as get().
   */
  public static ChatImages provideChatImages(ImageAttachments images) {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideChatImages(images));
  }
}
