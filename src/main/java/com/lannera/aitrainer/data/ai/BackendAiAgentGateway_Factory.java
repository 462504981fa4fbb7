/*
 * Produces BackendAiAgentGateway instances from an AiGatewayApi and UserPreferences. The factory
 * keeps only the providers and resolves both in get(), api first and then prefs, before handing
 * the values to newInstance.
 */
package com.lannera.aitrainer.data.ai;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.core.network.AiGatewayApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackendAiAgentGateway_Factory implements Factory<BackendAiAgentGateway> {
  private final Provider<AiGatewayApi> apiProvider;

  private final Provider<UserPreferences> prefsProvider;

  public BackendAiAgentGateway_Factory(Provider<AiGatewayApi> apiProvider,
      Provider<UserPreferences> prefsProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public BackendAiAgentGateway get() {
    return newInstance(apiProvider.get(), prefsProvider.get());
  }

  public static BackendAiAgentGateway_Factory create(Provider<AiGatewayApi> apiProvider,
      Provider<UserPreferences> prefsProvider) {
    return new BackendAiAgentGateway_Factory(apiProvider, prefsProvider);
  }

  /**
   * Skips the providers entirely, so callers that already hold both objects can build the gateway
   * directly.
   */
  public static BackendAiAgentGateway newInstance(AiGatewayApi api, UserPreferences prefs) {
    return new BackendAiAgentGateway(api, prefs);
  }
}
