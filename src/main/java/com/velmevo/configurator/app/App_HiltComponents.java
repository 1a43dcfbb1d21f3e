/*
 * Declares the dependency-injection component tree for the application: SingletonC is the root
 * Dagger component, and each nested subcomponent lives for a narrower Android scope beneath it. A
 * child becomes reachable only because its parent installs the matching builder module. That
 * module both registers the child as a subcomponent and binds its Builder to the Hilt builder type
 * that the component managers look up. The resulting chain runs SingletonC to ActivityRetainedC to
 * ActivityC to FragmentC to ViewWithFragmentC, with ServiceC under SingletonC, ViewModelC under
 * ActivityRetainedC and ViewC under ActivityC. Bindings from a parent's modules are visible to all
 * of its descendants.
 */
package com.velmevo.configurator.app;

import com.velmevo.configurator.di.ChatModule;
import com.velmevo.configurator.di.ContractModule;
import com.velmevo.configurator.di.DataModuleBinds;
import com.velmevo.configurator.di.DataModuleProviders;
import com.velmevo.configurator.di.DomainModuleBinds;
import com.velmevo.configurator.di.DomainModuleProviders;
import com.velmevo.configurator.di.PluginUiModule;
import com.velmevo.configurator.presentation.MainActivity_GeneratedInjector;
import com.velmevo.configurator.vms.AppSettingsViewModel_HiltModules;
import com.velmevo.configurator.vms.AuthViewModel_HiltModules;
import com.velmevo.configurator.vms.BleScanViewModel_HiltModules;
import com.velmevo.configurator.vms.ChatPaneViewModel_HiltModules;
import com.velmevo.configurator.vms.ChatViewModel_HiltModules;
import com.velmevo.configurator.vms.ConnectionViewModel_HiltModules;
import com.velmevo.configurator.vms.DeviceViewModel_HiltModules;
import com.velmevo.configurator.vms.FeedbackViewModel_HiltModules;
import com.velmevo.configurator.vms.MyFeedbackViewModel_HiltModules;
import com.velmevo.configurator.vms.NotificationViewModel_HiltModules;
import com.velmevo.configurator.vms.PluginNavigationViewModel_HiltModules;
import com.velmevo.configurator.vms.RemoteDeviceViewModel_HiltModules;
import com.velmevo.configurator.vms.RemoteFleetViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

public final class App_HiltComponents {
  /**
   * Private and empty, so the class serves only as a namespace for the nested components and
   * modules below.
   */
  private App_HiltComponents() {
  }

  /**
   * Leaf component for views tied to a fragment; it installs no modules of its own, so everything
   * it supplies comes from FragmentC and its ancestors.
   */
  @Subcomponent
  public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Fragment-level component; installing ViewWithFragmentCBuilderModule is what lets it create
   * ViewWithFragmentC, and the builder entry point interface exposes that builder to the view
   * component manager. The fragment entry point lets DefaultViewModelFactories obtain its factory
   * inputs from this component.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public static abstract class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * View component for views hosted directly by an activity, created through ViewCBuilderModule in
   * ActivityC; it adds no bindings of its own.
   */
  @Subcomponent
  public static abstract class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Component built for each view model instance. Every view model's BindsModule is listed here
   * and its KeyModule in ActivityRetainedC, so the two lists must stay in step and adding a view
   * model means adding to both. The ViewModelFactoriesEntryPoint interface is how
   * HiltViewModelFactory reads the view model providers back out of this component.
   */
  @Subcomponent(
      modules = {
          AppSettingsViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          BleScanViewModel_HiltModules.BindsModule.class,
          ChatPaneViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          ConnectionViewModel_HiltModules.BindsModule.class,
          DeviceViewModel_HiltModules.BindsModule.class,
          FeedbackViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          MyFeedbackViewModel_HiltModules.BindsModule.class,
          NotificationViewModel_HiltModules.BindsModule.class,
          PluginNavigationViewModel_HiltModules.BindsModule.class,
          RemoteDeviceViewModel_HiltModules.BindsModule.class,
          RemoteFleetViewModel_HiltModules.BindsModule.class
      }
  )
  public static abstract class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Activity component; its builder modules make FragmentC and ViewC its children. Because it
   * implements MainActivity_GeneratedInjector, MainActivity is injected by this component, using
   * its own bindings and those of its ancestors.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public static abstract class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Component that outlives configuration changes of an activity and parents both ActivityC and
   * ViewModelC, so a view model and the activity it serves share whatever is bound here. It holds
   * the KeyModule of every view model listed in ViewModelC, plus modules for retained lifecycle
   * and SavedStateHandle support.
   */
  @Subcomponent(
      modules = {
          AppSettingsViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          BleScanViewModel_HiltModules.KeyModule.class,
          ChatPaneViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          ConnectionViewModel_HiltModules.KeyModule.class,
          DeviceViewModel_HiltModules.KeyModule.class,
          FeedbackViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          MyFeedbackViewModel_HiltModules.KeyModule.class,
          NotificationViewModel_HiltModules.KeyModule.class,
          PluginNavigationViewModel_HiltModules.KeyModule.class,
          RemoteDeviceViewModel_HiltModules.KeyModule.class,
          RemoteFleetViewModel_HiltModules.KeyModule.class
      }
  )
  public static abstract class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Per-service component, created from SingletonC through ServiceCBuilderModule; it installs no
   * modules, so services see only singleton bindings.
   */
  @Subcomponent
  public static abstract class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Root component, built once per application. It gathers the app's own modules (chat, contract,
   * data, domain and plugin UI) together with Hilt's application context module, and through
   * App_GeneratedInjector it injects App. Its builder modules and builder entry points let the
   * component managers create ActivityRetainedC and ServiceC from it.
   */
  @Component(
      modules = {
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          ApplicationContextModule.class,
          ChatModule.class,
          ContractModule.class,
          DataModuleBinds.class,
          DataModuleProviders.class,
          DomainModuleBinds.class,
          DomainModuleProviders.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          PluginUiModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public static abstract class SingletonC implements App_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent {
  }

  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
