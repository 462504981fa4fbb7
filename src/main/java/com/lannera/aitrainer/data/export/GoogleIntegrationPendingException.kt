package com.lannera.aitrainer.data.export

/**
 * The Google operation is not available yet in this build.
 */
class GoogleIntegrationPendingException : Exception()
