/*
 * Exception that tags a restore failure with its stage and reason, formatted in the message as
 * stage:reason.
 */
package com.lannera.aitrainer.core.restore

class RestoreFailure(val stage: RestoreStage, val reason: RestoreReason) :
    IllegalArgumentException("${stage}:$reason")
