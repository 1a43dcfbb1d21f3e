/*
 * Builds MyFeedbackViewModel for Dagger from eight providers. These cover the feedback API, the
 * thread-loading and reply-posting use cases, a store of seen feedback, the auth session, image
 * attachments, file dialogs and UI messages. create wraps the providers, and get resolves all
 * eight in order and passes them to newInstance, which calls the view model constructor. No
 * provider is read until get() runs, and each call produces a new view model.
 */
package com.velmevo.configurator.vms;

import com.velmevo.configurator.domain.port.auth.AuthSession;
import com.velmevo.configurator.domain.port.feedback.FeedbackApi;
import com.velmevo.configurator.domain.port.feedback.FeedbackSeenStore;
import com.velmevo.configurator.domain.port.feedback.ImageAttachments;
import com.velmevo.configurator.domain.port.plugin.FileDialogs;
import com.velmevo.configurator.domain.usecase.feedback.LoadFeedbackThread;
import com.velmevo.configurator.domain.usecase.feedback.PostFeedbackReply;
import com.velmevo.configurator.ui.UiMessages;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MyFeedbackViewModel_Factory implements Factory<MyFeedbackViewModel> {
  /**
   * The view model receives the FeedbackApi port directly, alongside the LoadFeedbackThread and
   * PostFeedbackReply use cases.
   */
  private final Provider<FeedbackApi> apiProvider;

  private final Provider<LoadFeedbackThread> loadThreadProvider;

  private final Provider<PostFeedbackReply> postReplyProvider;

  /**
   * Supplies the FeedbackSeenStore, passed to the view model as its seen parameter.
   */
  private final Provider<FeedbackSeenStore> seenProvider;

  private final Provider<AuthSession> sessionProvider;

  private final Provider<ImageAttachments> imagesProvider;

  private final Provider<FileDialogs> dialogsProvider;

  private final Provider<UiMessages> messagesProvider;

  /**
   * Private and side-effect free: it only assigns the eight providers to their fields.
   */
  private MyFeedbackViewModel_Factory(Provider<FeedbackApi> apiProvider,
      Provider<LoadFeedbackThread> loadThreadProvider,
      Provider<PostFeedbackReply> postReplyProvider, Provider<FeedbackSeenStore> seenProvider,
      Provider<AuthSession> sessionProvider, Provider<ImageAttachments> imagesProvider,
      Provider<FileDialogs> dialogsProvider, Provider<UiMessages> messagesProvider) {
    this.apiProvider = apiProvider;
    this.loadThreadProvider = loadThreadProvider;
    this.postReplyProvider = postReplyProvider;
    this.seenProvider = seenProvider;
    this.sessionProvider = sessionProvider;
    this.imagesProvider = imagesProvider;
    this.dialogsProvider = dialogsProvider;
    this.messagesProvider = messagesProvider;
  }

  @Override
  public MyFeedbackViewModel get() {
    // Calls the providers in field order, from api through messages. An exception from any of them
    // stops construction before the view model exists.
    return newInstance(apiProvider.get(), loadThreadProvider.get(), postReplyProvider.get(), seenProvider.get(), sessionProvider.get(), imagesProvider.get(), dialogsProvider.get(), messagesProvider.get());
  }

  /**
   * Creates a new factory on every call; unlike the key-module factory below, no instance is
   * shared.
   */
  public static MyFeedbackViewModel_Factory create(Provider<FeedbackApi> apiProvider,
      Provider<LoadFeedbackThread> loadThreadProvider,
      Provider<PostFeedbackReply> postReplyProvider, Provider<FeedbackSeenStore> seenProvider,
      Provider<AuthSession> sessionProvider, Provider<ImageAttachments> imagesProvider,
      Provider<FileDialogs> dialogsProvider, Provider<UiMessages> messagesProvider) {
    return new MyFeedbackViewModel_Factory(apiProvider, loadThreadProvider, postReplyProvider, seenProvider, sessionProvider, imagesProvider, dialogsProvider, messagesProvider);
  }

  /**
   * Builds the view model from resolved dependencies. The eight parameter types all differ, so
   * passing arguments out of order fails to compile.
   */
  public static MyFeedbackViewModel newInstance(FeedbackApi api, LoadFeedbackThread loadThread,
      PostFeedbackReply postReply, FeedbackSeenStore seen, AuthSession session,
      ImageAttachments images, FileDialogs dialogs, UiMessages messages) {
    return new MyFeedbackViewModel(api, loadThread, postReply, seen, session, images, dialogs, messages);
  }
}
