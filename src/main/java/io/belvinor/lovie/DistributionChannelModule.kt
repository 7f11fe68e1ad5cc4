/*
 * Exposes to React Native a native module whose only constant, channel, is fixed at "mainland".
 */
package io.belvinor.lovie

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class DistributionChannelModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String {
    return "LovieDistributionChannel"
  }

  override fun getConstants(): Map<String, Any> {
    return mapOf<String, Any>(
      "channel" to "mainland",
    )
  }
}
