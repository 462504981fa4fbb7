/*
 * An interface with no members, so it declares no endpoints.
 */
package com.lannera.aitrainer.core.network

interface FinTrainerApi
