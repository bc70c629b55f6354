/*
 * Returns a callback that passes each message to showToast with the toast state and nonce, like
 * toastHandler.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

fun toastHandlerTwo(toast: MutableState<String>, toastNonce: MutableIntState): (String) -> Unit = { message ->
    showToast(toast, toastNonce, message)
}
