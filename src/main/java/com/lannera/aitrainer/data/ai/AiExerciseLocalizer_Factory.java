/*
 * Creates an AiExerciseLocalizer from an Android Context: get() resolves the context provider and
 * passes the result to newInstance, which calls the constructor.
 */
package com.lannera.aitrainer.data.ai;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AiExerciseLocalizer_Factory implements Factory<AiExerciseLocalizer> {
  private final Provider<Context> contextProvider;

  public AiExerciseLocalizer_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AiExerciseLocalizer get() {
    // The Context is fetched on each call, so each localizer receives whatever context the
    // provider returns at that time.
    return newInstance(contextProvider.get());
  }

  public static AiExerciseLocalizer_Factory create(Provider<Context> contextProvider) {
    return new AiExerciseLocalizer_Factory(contextProvider);
  }

  public static AiExerciseLocalizer newInstance(Context context) {
    return new AiExerciseLocalizer(context);
  }
}
