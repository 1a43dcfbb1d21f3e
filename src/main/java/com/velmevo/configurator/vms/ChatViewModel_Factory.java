/*
 * Builds ChatViewModel instances for Dagger from twelve dependencies: the send-message and
 * ensure-model use cases, the chat store, the model catalog, images, file dialogs, the voice
 * recorder, the audio transcriber, user files, ratings, the logger and the locale repository.
 * create keeps one provider per dependency. Each get() calls all twelve providers and passes the
 * results to newInstance, which forwards them to the constructor. A new view model is returned on
 * every get().
 */
package com.velmevo.configurator.vms;

import com.velmevo.configurator.domain.port.chat.AudioTranscriber;
import com.velmevo.configurator.domain.port.chat.ChatImages;
import com.velmevo.configurator.domain.port.chat.ChatRatings;
import com.velmevo.configurator.domain.port.chat.ChatStore;
import com.velmevo.configurator.domain.port.chat.LlmCatalog;
import com.velmevo.configurator.domain.port.chat.VoiceRecorder;
import com.velmevo.configurator.domain.port.plugin.FileDialogs;
import com.velmevo.configurator.domain.port.plugin.UserFiles;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository;
import com.velmevo.configurator.domain.usecase.chat.EnsureChatModel;
import com.velmevo.configurator.domain.usecase.chat.SendChatMessage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  /**
   * Each provider field mirrors one constructor parameter. To add a dependency, add it here and to
   * the constructor, create, get and newInstance, in the same position each time.
   */
  private final Provider<SendChatMessage> sendMessageProvider;

  private final Provider<ChatStore> storeProvider;

  private final Provider<EnsureChatModel> ensureModelProvider;

  private final Provider<LlmCatalog> catalogProvider;

  private final Provider<ChatImages> imagesProvider;

  /**
   * This field is typed by the FileDialogs port, so which implementation arrives depends on the
   * bindings, not on this factory.
   */
  private final Provider<FileDialogs> dialogsProvider;

  private final Provider<VoiceRecorder> recorderProvider;

  private final Provider<AudioTranscriber> transcriberProvider;

  private final Provider<UserFiles> filesProvider;

  private final Provider<ChatRatings> ratingsProvider;

  private final Provider<LoggerRepository> logProvider;

  /**
   * The locale repository is fetched on each get(), like the rest; none of the twelve values is
   * cached here.
   */
  private final Provider<AppLocaleRepository> localeProvider;

  /**
   * The constructor is private, so instances are obtained only through create.
   */
  private ChatViewModel_Factory(Provider<SendChatMessage> sendMessageProvider,
      Provider<ChatStore> storeProvider, Provider<EnsureChatModel> ensureModelProvider,
      Provider<LlmCatalog> catalogProvider, Provider<ChatImages> imagesProvider,
      Provider<FileDialogs> dialogsProvider, Provider<VoiceRecorder> recorderProvider,
      Provider<AudioTranscriber> transcriberProvider, Provider<UserFiles> filesProvider,
      Provider<ChatRatings> ratingsProvider, Provider<LoggerRepository> logProvider,
      Provider<AppLocaleRepository> localeProvider) {
    this.sendMessageProvider = sendMessageProvider;
    this.storeProvider = storeProvider;
    this.ensureModelProvider = ensureModelProvider;
    this.catalogProvider = catalogProvider;
    this.imagesProvider = imagesProvider;
    this.dialogsProvider = dialogsProvider;
    this.recorderProvider = recorderProvider;
    this.transcriberProvider = transcriberProvider;
    this.filesProvider = filesProvider;
    this.ratingsProvider = ratingsProvider;
    this.logProvider = logProvider;
    this.localeProvider = localeProvider;
  }

  @Override
  public ChatViewModel get() {
    // Providers are called left to right, so any work done while obtaining one dependency finishes
    // before the next starts. All twelve types differ, so a misordered argument would not compile.
    return newInstance(sendMessageProvider.get(), storeProvider.get(), ensureModelProvider.get(), catalogProvider.get(), imagesProvider.get(), dialogsProvider.get(), recorderProvider.get(), transcriberProvider.get(), filesProvider.get(), ratingsProvider.get(), logProvider.get(), localeProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<SendChatMessage> sendMessageProvider,
      Provider<ChatStore> storeProvider, Provider<EnsureChatModel> ensureModelProvider,
      Provider<LlmCatalog> catalogProvider, Provider<ChatImages> imagesProvider,
      Provider<FileDialogs> dialogsProvider, Provider<VoiceRecorder> recorderProvider,
      Provider<AudioTranscriber> transcriberProvider, Provider<UserFiles> filesProvider,
      Provider<ChatRatings> ratingsProvider, Provider<LoggerRepository> logProvider,
      Provider<AppLocaleRepository> localeProvider) {
    return new ChatViewModel_Factory(sendMessageProvider, storeProvider, ensureModelProvider, catalogProvider, imagesProvider, dialogsProvider, recorderProvider, transcriberProvider, filesProvider, ratingsProvider, logProvider, localeProvider);
  }

  /**
   * Takes the same twelve values directly, for callers that already hold them. The parameters
   * follow the constructor's order.
   */
  public static ChatViewModel newInstance(SendChatMessage sendMessage, ChatStore store,
      EnsureChatModel ensureModel, LlmCatalog catalog, ChatImages images, FileDialogs dialogs,
      VoiceRecorder recorder, AudioTranscriber transcriber, UserFiles files, ChatRatings ratings,
      LoggerRepository log, AppLocaleRepository locale) {
    return new ChatViewModel(sendMessage, store, ensureModel, catalog, images, dialogs, recorder, transcriber, files, ratings, log, locale);
  }
}
