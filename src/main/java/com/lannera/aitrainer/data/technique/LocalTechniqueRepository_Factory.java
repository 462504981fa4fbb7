/*
 * Supplies LocalTechniqueRepository objects for Dagger by combining a
 * LocalExerciseReferenceRepository with a CuratedTechniqueRepository. The constructor or create
 * keeps one provider for each. Every get() resolves both providers and passes the results to
 * newInstance, which calls the repository constructor.
 */
package com.lannera.aitrainer.data.technique;

import com.lannera.aitrainer.data.exercise.LocalExerciseReferenceRepository;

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
public final class LocalTechniqueRepository_Factory implements Factory<LocalTechniqueRepository> {
  private final Provider<LocalExerciseReferenceRepository> referencesProvider;

  private final Provider<CuratedTechniqueRepository> curatedProvider;

  public LocalTechniqueRepository_Factory(
      Provider<LocalExerciseReferenceRepository> referencesProvider,
      Provider<CuratedTechniqueRepository> curatedProvider) {
    this.referencesProvider = referencesProvider;
    this.curatedProvider = curatedProvider;
  }

  @Override
  public LocalTechniqueRepository get() {
    // References are resolved before the curated repository; if either lookup throws, no
    // LocalTechniqueRepository is made, and since nothing is cached each call builds a new one.
    return newInstance(referencesProvider.get(), curatedProvider.get());
  }

  public static LocalTechniqueRepository_Factory create(
      Provider<LocalExerciseReferenceRepository> referencesProvider,
      Provider<CuratedTechniqueRepository> curatedProvider) {
    return new LocalTechniqueRepository_Factory(referencesProvider, curatedProvider);
  }

  public static LocalTechniqueRepository newInstance(LocalExerciseReferenceRepository references,
      CuratedTechniqueRepository curated) {
    return new LocalTechniqueRepository(references, curated);
  }
}
