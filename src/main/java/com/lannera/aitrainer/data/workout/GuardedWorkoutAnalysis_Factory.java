/*
 * Supplies GuardedWorkoutAnalysis objects for Dagger from a HistoryRepository and an AiGateway;
 * the providers are stored at construction, and each get() resolves history, then the gateway, and
 * passes both through newInstance to the constructor.
 */
package com.lannera.aitrainer.data.workout;

import com.lannera.aitrainer.domain.ai.AiGateway;
import com.lannera.aitrainer.domain.repository.HistoryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class GuardedWorkoutAnalysis_Factory implements Factory<GuardedWorkoutAnalysis> {
  private final Provider<HistoryRepository> historyProvider;

  private final Provider<AiGateway> gatewayProvider;

  public GuardedWorkoutAnalysis_Factory(Provider<HistoryRepository> historyProvider,
      Provider<AiGateway> gatewayProvider) {
    this.historyProvider = historyProvider;
    this.gatewayProvider = gatewayProvider;
  }

  @Override
  public GuardedWorkoutAnalysis get() {
    // Each call builds a new analysis object, and sharing one depends on how the binding is
    // scoped.
    return newInstance(historyProvider.get(), gatewayProvider.get());
  }

  public static GuardedWorkoutAnalysis_Factory create(Provider<HistoryRepository> historyProvider,
      Provider<AiGateway> gatewayProvider) {
    return new GuardedWorkoutAnalysis_Factory(historyProvider, gatewayProvider);
  }

  // Builds the object without providers when both dependencies are already at hand.
  public static GuardedWorkoutAnalysis newInstance(HistoryRepository history, AiGateway gateway) {
    return new GuardedWorkoutAnalysis(history, gateway);
  }
}
