/*
 * Supplies BackendMeasurementAnalysisGateway instances. Like the other backend gateway factories
 * in this package, it depends on the AiGatewayApi and UserPreferences, stores their providers at
 * construction and resolves both only when get() is called.
 */
package com.lannera.aitrainer.data.ai;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.core.network.AiGatewayApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackendMeasurementAnalysisGateway_Factory implements Factory<BackendMeasurementAnalysisGateway> {
  private final Provider<AiGatewayApi> apiProvider;

  private final Provider<UserPreferences> prefsProvider;

  public BackendMeasurementAnalysisGateway_Factory(Provider<AiGatewayApi> apiProvider,
      Provider<UserPreferences> prefsProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public BackendMeasurementAnalysisGateway get() {
    // Each call yields a new gateway object, and the factory keeps no reference to anything it has
    // built.
    return newInstance(apiProvider.get(), prefsProvider.get());
  }

  public static BackendMeasurementAnalysisGateway_Factory create(Provider<AiGatewayApi> apiProvider,
      Provider<UserPreferences> prefsProvider) {
    return new BackendMeasurementAnalysisGateway_Factory(apiProvider, prefsProvider);
  }

  /**
   * Takes resolved values, so it works without any provider.
   */
  public static BackendMeasurementAnalysisGateway newInstance(AiGatewayApi api,
      UserPreferences prefs) {
    return new BackendMeasurementAnalysisGateway(api, prefs);
  }
}
