/*
 * Returns a callback that passes each message to showToast with the toast state and nonce, like
 * the other handlers.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

fun toastHandlerThree(toast: MutableState<String>, toastNonce: MutableIntState): (String) -> Unit = { message ->
    showToast(toast, toastNonce, message)
}
