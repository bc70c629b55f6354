/*
 * Returns a callback that passes each message, along with the shared toast state and nonce, to
 * showToast.
 */
package com.evtetec.study.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

fun toastHandler(toast: MutableState<String>, toastNonce: MutableIntState): (String) -> Unit = { message ->
    showToast(toast, toastNonce, message)
}
