/*
 * Assembles WorkoutAnalysisServiceImpl from a LocalRuleBasedAnalyzer and an AiGateway. Both
 * providers are stored at construction and resolved in get(), the analyzer first, before
 * newInstance calls the constructor.
 */
package com.lannera.aitrainer.data.ai;

import com.lannera.aitrainer.domain.ai.AiGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WorkoutAnalysisServiceImpl_Factory implements Factory<WorkoutAnalysisServiceImpl> {
  private final Provider<LocalRuleBasedAnalyzer> localAnalyzerProvider;

  private final Provider<AiGateway> aiGatewayProvider;

  public WorkoutAnalysisServiceImpl_Factory(Provider<LocalRuleBasedAnalyzer> localAnalyzerProvider,
      Provider<AiGateway> aiGatewayProvider) {
    this.localAnalyzerProvider = localAnalyzerProvider;
    this.aiGatewayProvider = aiGatewayProvider;
  }

  @Override
  public WorkoutAnalysisServiceImpl get() {
    // If the analyzer provider is LocalRuleBasedAnalyzer_Factory, each service gets its own new
    // analyzer, because that factory's get() never reuses one.
    return newInstance(localAnalyzerProvider.get(), aiGatewayProvider.get());
  }

  public static WorkoutAnalysisServiceImpl_Factory create(
      Provider<LocalRuleBasedAnalyzer> localAnalyzerProvider,
      Provider<AiGateway> aiGatewayProvider) {
    return new WorkoutAnalysisServiceImpl_Factory(localAnalyzerProvider, aiGatewayProvider);
  }

  public static WorkoutAnalysisServiceImpl newInstance(LocalRuleBasedAnalyzer localAnalyzer,
      AiGateway aiGateway) {
    return new WorkoutAnalysisServiceImpl(localAnalyzer, aiGateway);
  }
}
