/*
 * Builds a LoggerImpl around a FileLogSink pulled from the provider on every get() call. The
 * factory keeps no logger of its own, so any reuse of a single LoggerImpl has to happen outside
 * this class.
 */
package com.velmevo.configurator.data.repositoryImpl;

import com.velmevo.configurator.data.adapter.log.FileLogSink;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LoggerImpl_Factory implements Factory<LoggerImpl> {
  private final Provider<FileLogSink> fileProvider;

  private LoggerImpl_Factory(Provider<FileLogSink> fileProvider) {
    this.fileProvider = fileProvider;
  }

  @Override
  public LoggerImpl get() {
    return newInstance(fileProvider.get());
  }

  public static LoggerImpl_Factory create(Provider<FileLogSink> fileProvider) {
    return new LoggerImpl_Factory(fileProvider);
  }

  /**
   * Shared construction path used by get(); it also serves callers that already hold a sink.
   */
  public static LoggerImpl newInstance(FileLogSink file) {
    return new LoggerImpl(file);
  }
}
