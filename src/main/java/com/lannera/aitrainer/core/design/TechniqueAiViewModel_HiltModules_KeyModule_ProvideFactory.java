/*
 * Supplies the Boolean value for the view model's key-map entry by delegating to
 * KeyModule.provide(), so the value returned is always true.
 */
package com.lannera.aitrainer.core.design;

import dagger.internal.Factory;

public final class TechniqueAiViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
    public TechniqueAiViewModel_HiltModules_KeyModule_ProvideFactory() {
    }

    @Override
    public Boolean get() {
        return provide();
    }

    public static TechniqueAiViewModel_HiltModules_KeyModule_ProvideFactory create() {
        // No state is held, so one shared instance serves every caller.
        return InstanceHolder.INSTANCE;
    }

    public static boolean provide() {
        return TechniqueAiViewModel_HiltModules.KeyModule.provide();
    }

    /**
     * Holder idiom: the instance is created the first time create() touches InstanceHolder, and
     * JVM class initialization ensures it is built only once.
     */
    private static final class InstanceHolder {
        private static final TechniqueAiViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TechniqueAiViewModel_HiltModules_KeyModule_ProvideFactory();
    }
}
