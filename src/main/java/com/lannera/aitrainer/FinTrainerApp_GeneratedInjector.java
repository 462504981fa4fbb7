/*
 * Declares one injection method; SingletonC inherits it, so the Dagger singleton component
 * supplies its body.
 */
package com.lannera.aitrainer;

public interface FinTrainerApp_GeneratedInjector {
  void injectFinTrainerApp(FinTrainerApp finTrainerApp);
}
