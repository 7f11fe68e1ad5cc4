/*
 * Thin wrappers that write debug and error messages under one fixed log tag.
 */
package io.belvinor.lovie

import android.util.Log

object WidgetDebugUtils {
  private const val TAG = "LovemoWidget"

  fun log(message: String) {
    Log.d(TAG, message)
  }

  fun logError(message: String, throwable: Throwable? = null) {
    Log.e(TAG, message, throwable)
  }
}
