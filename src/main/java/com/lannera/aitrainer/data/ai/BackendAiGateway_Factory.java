/*
 * Builds BackendAiGateway from an AiGatewayApi, UserPreferences and an AiExerciseLocalizer;
 * AiExerciseLocalizer_Factory in this package can supply the last of these. get() resolves the
 * three providers in that order and hands the values to newInstance, which calls the constructor.
 */
package com.lannera.aitrainer.data.ai;

import com.lannera.aitrainer.core.datastore.UserPreferences;
import com.lannera.aitrainer.core.network.AiGatewayApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackendAiGateway_Factory implements Factory<BackendAiGateway> {
  private final Provider<AiGatewayApi> apiProvider;

  private final Provider<UserPreferences> prefsProvider;

  /**
   * This third provider, for the localizer, is the only dependency the agent gateway's factory
   * lacks.
   */
  private final Provider<AiExerciseLocalizer> localizerProvider;

  public BackendAiGateway_Factory(Provider<AiGatewayApi> apiProvider,
      Provider<UserPreferences> prefsProvider, Provider<AiExerciseLocalizer> localizerProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.localizerProvider = localizerProvider;
  }

  @Override
  public BackendAiGateway get() {
    return newInstance(apiProvider.get(), prefsProvider.get(), localizerProvider.get());
  }

  public static BackendAiGateway_Factory create(Provider<AiGatewayApi> apiProvider,
      Provider<UserPreferences> prefsProvider, Provider<AiExerciseLocalizer> localizerProvider) {
    return new BackendAiGateway_Factory(apiProvider, prefsProvider, localizerProvider);
  }

  public static BackendAiGateway newInstance(AiGatewayApi api, UserPreferences prefs,
      AiExerciseLocalizer localizer) {
    return new BackendAiGateway(api, prefs, localizer);
  }
}
