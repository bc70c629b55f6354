/*
 * Passes each string it is invoked with to showToast, together with the toast text and nonce
 * states captured at construction.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class ToastFunctionRef7(private val toast: MutableState<String>, private val toastNonce: MutableIntState) : Function1<String, Unit> {
    override fun invoke(value: String) {
        showToast(toast, toastNonce, value)
    }
}
