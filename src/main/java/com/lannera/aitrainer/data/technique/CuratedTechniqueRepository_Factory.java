/*
 * Supplies CuratedTechniqueRepository objects for Dagger from a Context provider; get() reads the
 * context and passes it through newInstance to the constructor.
 */
package com.lannera.aitrainer.data.technique;

import android.content.Context;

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
public final class CuratedTechniqueRepository_Factory implements Factory<CuratedTechniqueRepository> {
  private final Provider<Context> contextProvider;

  public CuratedTechniqueRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CuratedTechniqueRepository get() {
    // A new repository is built on every call because the factory caches nothing, and which
    // Context arrives depends on the bound provider.
    return newInstance(contextProvider.get());
  }

  public static CuratedTechniqueRepository_Factory create(Provider<Context> contextProvider) {
    return new CuratedTechniqueRepository_Factory(contextProvider);
  }

  public static CuratedTechniqueRepository newInstance(Context context) {
    return new CuratedTechniqueRepository(context);
  }
}
