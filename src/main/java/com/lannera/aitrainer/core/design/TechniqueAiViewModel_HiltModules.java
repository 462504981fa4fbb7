/*
 * Registers TechniqueAiViewModel in Dagger's view-model maps. BindsModule adds it as a ViewModel
 * keyed lazily by its class, and KeyModule puts true under the same lazy class key. Both modules
 * must use the identical key for the entries to line up.
 */
package com.lannera.aitrainer.core.design;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TechniqueAiViewModel_HiltModules {
    /**
     * Private constructor: this type is only a container for the two nested modules.
     */
    private TechniqueAiViewModel_HiltModules() {
    }

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {
        }

        @Binds
        @IntoMap
        @LazyClassKey(TechniqueAiViewModel.class)
        public abstract ViewModel binds(TechniqueAiViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {
        }

        @Provides
        @IntoMap
        @LazyClassKey(TechniqueAiViewModel.class)
        public static boolean provide() {
            return true;
        }
    }
}
