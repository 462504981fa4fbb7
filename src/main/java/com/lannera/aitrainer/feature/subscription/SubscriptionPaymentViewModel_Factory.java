/*
 * Builds a SubscriptionPaymentViewModel from a subscription repository and a payment repository,
 * each supplied by its own provider. The injector keeps one factory, made via create, and calls
 * get whenever a view model is needed. get resolves both providers and passes the results to
 * newInstance, the single place the constructor is called.
 */
package com.lannera.aitrainer.feature.subscription;

import com.lannera.aitrainer.domain.payment.PaymentRepository;
import com.lannera.aitrainer.domain.repository.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubscriptionPaymentViewModel_Factory implements Factory<SubscriptionPaymentViewModel> {
  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  public SubscriptionPaymentViewModel_Factory(
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
  }

  @Override
  public SubscriptionPaymentViewModel get() {
    // Both providers are asked on every call, so each get returns a new view model. Whether the
    // repositories are shared depends on how their providers are bound.
    return newInstance(subscriptionRepositoryProvider.get(), paymentRepositoryProvider.get());
  }

  public static SubscriptionPaymentViewModel_Factory create(
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    return new SubscriptionPaymentViewModel_Factory(subscriptionRepositoryProvider, paymentRepositoryProvider);
  }

  public static SubscriptionPaymentViewModel newInstance(
      SubscriptionRepository subscriptionRepository, PaymentRepository paymentRepository) {
    return new SubscriptionPaymentViewModel(subscriptionRepository, paymentRepository);
  }
}
