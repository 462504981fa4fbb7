package com.lannera.aitrainer.core.design

/** Класс размера окна (M3): COMPACT, MEDIUM, EXPANDED. */
enum class WindowSizeClass { COMPACT, MEDIUM, EXPANDED }
