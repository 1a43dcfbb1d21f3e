/*
 * Builds FeedbackViewModel for Dagger from five providers: the SubmitFeedback use case, image
 * attachments, file dialogs, a notification sender and UI messages. create wraps the providers in
 * a new factory. Each get() resolves them in that order and hands the values to newInstance, which
 * calls the view model constructor, so every call yields a separate view model.
 */
package com.velmevo.configurator.vms;

import com.velmevo.configurator.domain.port.feedback.ImageAttachments;
import com.velmevo.configurator.domain.port.plugin.FileDialogs;
import com.velmevo.configurator.domain.port.shell.NotificationSender;
import com.velmevo.configurator.domain.usecase.feedback.SubmitFeedback;
import com.velmevo.configurator.ui.UiMessages;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FeedbackViewModel_Factory implements Factory<FeedbackViewModel> {
  /**
   * Providers are stored unresolved, so nothing is built when the factory is created. They are
   * asked again on each get().
   */
  private final Provider<SubmitFeedback> submitFeedbackProvider;

  private final Provider<ImageAttachments> imagesProvider;

  private final Provider<FileDialogs> dialogsProvider;

  private final Provider<NotificationSender> notificationsProvider;

  private final Provider<UiMessages> messagesProvider;

  /**
   * Private, so factories come only from create. It assigns each provider to the field of the same
   * role.
   */
  private FeedbackViewModel_Factory(Provider<SubmitFeedback> submitFeedbackProvider,
      Provider<ImageAttachments> imagesProvider, Provider<FileDialogs> dialogsProvider,
      Provider<NotificationSender> notificationsProvider,
      Provider<UiMessages> messagesProvider) {
    this.submitFeedbackProvider = submitFeedbackProvider;
    this.imagesProvider = imagesProvider;
    this.dialogsProvider = dialogsProvider;
    this.notificationsProvider = notificationsProvider;
    this.messagesProvider = messagesProvider;
  }

  @Override
  public FeedbackViewModel get() {
    // Resolves submitFeedback, images, dialogs, notifications and messages, in that order. If any
    // provider throws, no view model is returned.
    return newInstance(submitFeedbackProvider.get(), imagesProvider.get(), dialogsProvider.get(), notificationsProvider.get(), messagesProvider.get());
  }

  public static FeedbackViewModel_Factory create(
      Provider<SubmitFeedback> submitFeedbackProvider,
      Provider<ImageAttachments> imagesProvider, Provider<FileDialogs> dialogsProvider,
      Provider<NotificationSender> notificationsProvider,
      Provider<UiMessages> messagesProvider) {
    return new FeedbackViewModel_Factory(submitFeedbackProvider, imagesProvider, dialogsProvider, notificationsProvider, messagesProvider);
  }

  /**
   * Takes resolved dependencies, so it can be called without any providers. The argument order
   * must match the FeedbackViewModel constructor.
   */
  public static FeedbackViewModel newInstance(SubmitFeedback submitFeedback,
      ImageAttachments images, FileDialogs dialogs, NotificationSender notifications,
      UiMessages messages) {
    return new FeedbackViewModel(submitFeedback, images, dialogs, notifications, messages);
  }
}
