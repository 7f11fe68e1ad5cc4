/*
 * Lets JavaScript read, once, which widget type launched the current activity, taken from an extra
 * on the activity intent.
 */
package io.belvinor.lovie

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

class WidgetClickModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName() = "WidgetClickModule"

  @ReactMethod
  fun getWidgetClickData(promise: Promise) {
    try {
      val activity = reactApplicationContext.currentActivity
      if (activity == null || activity.intent == null) {
        promise.resolve(null)
        return
      }
      val intent = activity.intent
      val clickType = intent.getStringExtra(WidgetConstants.CLICK_WIDGET_TYPE)
      // The extra is removed before the null check, so a second call on the same intent resolves
      // null. Because MainActivity calls setIntent on every new intent, a later widget tap is read
      // fresh.
      intent.removeExtra(WidgetConstants.CLICK_WIDGET_TYPE)
      if (clickType == null) {
        promise.resolve(null)
        return
      }

      val params: WritableMap = Arguments.createMap()
      params.putString(WidgetConstants.CLICK_WIDGET_TYPE, clickType)

      promise.resolve(params)
    } catch (e: Exception) {
      // Errors go back to JavaScript as a rejection with code "ERROR" instead of being thrown
      // across the bridge.
      promise.reject("ERROR", e.message ?: "Unknown error")
    }
  }
}
