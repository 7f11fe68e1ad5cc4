/*
 * Lets JavaScript start and stop CallForegroundService. start copies each option of the map into
 * the service intent as an extra and starts the service in the foreground. stop asks the system to
 * stop that same service class, so the two calls share nothing but the service itself.
 */
package expo.modules.callforegroundservice

import android.content.Intent

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class CallForegroundServiceModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName() = "CallForegroundService"

  /**
   * The options' keys are the service's EXTRA_* names. A JavaScript number, such as intervalMs,
   * arrives as a double and is passed on as a long.
   */
  @ReactMethod
  fun start(options: ReadableMap) {
    val intent = Intent(reactApplicationContext, CallForegroundService::class.java)
    for ((key, value) in options.toHashMap()) {
      // Every value that is not a number must be a string or null, since the cast fails on any
      // other type, such as a boolean.
      if (value is Double) intent.putExtra(key, value.toLong()) else intent.putExtra(key, value as String?)
    }
    ContextCompat.startForegroundService(reactApplicationContext, intent)
  }

  @ReactMethod
  fun stop() {
    reactApplicationContext.stopService(Intent(reactApplicationContext, CallForegroundService::class.java))
  }
}
