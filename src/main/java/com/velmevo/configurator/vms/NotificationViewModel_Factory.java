/*
 * Builds NotificationViewModel objects for Dagger: create() wraps a provider of the notification
 * journal, and each get() asks that provider for a journal and hands it to newInstance(), which
 * calls the view model constructor.
 */
package com.velmevo.configurator.vms;

import com.velmevo.configurator.domain.port.shell.NotificationJournal;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NotificationViewModel_Factory implements Factory<NotificationViewModel> {
  private final Provider<NotificationJournal> notificationsProvider;

  private NotificationViewModel_Factory(Provider<NotificationJournal> notificationsProvider) {
    this.notificationsProvider = notificationsProvider;
  }

  @Override
  public NotificationViewModel get() {
    // The journal is fetched on every call, not once in create(), so each get() returns a new view
    // model.
    return newInstance(notificationsProvider.get());
  }

  public static NotificationViewModel_Factory create(
      Provider<NotificationJournal> notificationsProvider) {
    return new NotificationViewModel_Factory(notificationsProvider);
  }

  public static NotificationViewModel newInstance(NotificationJournal notifications) {
    return new NotificationViewModel(notifications);
  }
}
