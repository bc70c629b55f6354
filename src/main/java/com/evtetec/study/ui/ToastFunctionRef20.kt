/*
 * Wraps showToast as a one-argument function, passing each received string along with the captured
 * toast text and nonce states.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class ToastFunctionRef20(private val toast: MutableState<String>, private val toastNonce: MutableIntState) : Function1<String, Unit> {
    override fun invoke(value: String) {
        showToast(toast, toastNonce, value)
    }
}
