/*
 * Enumerates three AI provider options as fixed enum constants.
 */
package com.lannera.aitrainer.domain.ai

enum class AiProvider { GIGACHAT, YANDEX_GPT, CHATGPT }
