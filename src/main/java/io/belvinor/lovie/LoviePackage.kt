/*
 * Registers the app's native modules with React Native: each React context gets one new instance
 * of each module, built with that context, in the listed order.
 */
package io.belvinor.lovie

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

import expo.modules.callforegroundservice.CallForegroundServiceModule

class LoviePackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(
      DistributionChannelModule(reactContext),
      SensorsModule(reactContext),
      WidgetClickModule(reactContext),
      CallForegroundServiceModule(reactContext),
    )
}
