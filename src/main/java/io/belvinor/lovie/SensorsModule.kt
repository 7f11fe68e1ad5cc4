/*
 * Exposes a React Native method that starts the SensorsDataAPI SDK with a fixed server URL and
 * auto-tracks only app start and app end events.
 */
package io.belvinor.lovie

import android.app.Activity

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

class SensorsModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return "SensorsModule"
  }

  @ReactMethod
  fun initializeSDK() {
    val activity: Activity? = reactApplicationContext.getCurrentActivity()
    // With no current activity it returns silently. Nothing reports that setup was skipped, so
    // JavaScript must call it again later.
    if (activity == null) {
      return
    }
    val serverURL = "https://tracking.example/sa?project=PROJECT_NAME"
    val saConfigOptions = SAConfigOptions(serverURL)
      .setAutoTrackEventType(
        SensorsAnalyticsAutoTrackEventType.APP_START or
          SensorsAnalyticsAutoTrackEventType.APP_END
      )
    SensorsDataAPI.startWithConfigOptions(activity, saConfigOptions)
  }
}
