/*
 * An empty final class that declares no fields, methods or constructors.
 */
package com.lannera.aitrainer;

public final class FinTrainerApp_ComponentTreeDeps {
}
