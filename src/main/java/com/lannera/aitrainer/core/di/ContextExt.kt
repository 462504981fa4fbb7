package com.lannera.aitrainer.core.di

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity

/**
 * Context бывает обёрнут (ContextWrapper) — проходим по цепочке baseContext и находим ComponentActivity.
 */
fun Context.findComponentActivity(): ComponentActivity? {
    var ctx: Context? = this
    // An application context ends in a non-wrapper base context with no activity on the chain, so
    // the result is null.
    while (ctx is ContextWrapper) {
        if (ctx is ComponentActivity) return ctx
        ctx = ctx.baseContext
    }
    if (this is ComponentActivity) return this
    return null
}
