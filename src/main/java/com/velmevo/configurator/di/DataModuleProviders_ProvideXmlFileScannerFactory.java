/*
 * Supplies an XmlFileScannerRepository whose only input is an Android Context. The Context is read
 * from its provider on each get and passed to DataModuleProviders.INSTANCE.provideXmlFileScanner.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.repository.xml.XmlFileScannerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideXmlFileScannerFactory implements Factory<XmlFileScannerRepository> {
  private final Provider<Context> contextProvider;

  private DataModuleProviders_ProvideXmlFileScannerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public XmlFileScannerRepository get() {
    return provideXmlFileScanner(contextProvider.get());
  }

  public static DataModuleProviders_ProvideXmlFileScannerFactory create(
      Provider<Context> contextProvider) {
    return new DataModuleProviders_ProvideXmlFileScannerFactory(contextProvider);
  }

  public static XmlFileScannerRepository provideXmlFileScanner(Context context) {
    // checkNotNullFromProvides turns a null from the module method into a NullPointerException, so
    // get never returns null.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideXmlFileScanner(context));
  }
}
