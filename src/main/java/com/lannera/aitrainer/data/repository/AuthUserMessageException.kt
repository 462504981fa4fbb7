package com.lannera.aitrainer.data.repository

private class AuthUserMessageException(message: String) : Exception(message)
