/*
 * Covers the app's small native modules through the context of a launched MainActivity. It tests
 * the widget click read from the activity's intent, the fixed distribution channel, analytics
 * start-up once an activity is attached, and the shared tag of the widget log helpers. Answer
 * records what a module passes to its promise.
 */
package io.belvinor.lovie

import android.content.Intent
import android.util.Log

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI.AutoTrackEventType
import com.sensorsdata.analytics.android.sdk.SensorsDataAPIEmptyImplementation

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NativeModulesTest {
  /**
   * Keeps the last resolved value and the code of the last rejection. The rejection message is
   * dropped, and neither field is ever reset.
   */
  private class Answer : Promise {
    var value: Any? = null
    var code: String? = null
    override fun resolve(value: Any?) { this.value = value }
    override fun reject(code: String, message: String) { this.code = code }
  }

  private fun launch(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent)

  private inline fun <reified T : NativeModule> module(controller: ActivityController<MainActivity>) =
    controller.get().reactActivityDelegate.currentReactContext.getNativeModule(T::class.java)!!

  private fun click(type: String) = Intent().putExtra(WidgetConstants.CLICK_WIDGET_TYPE, type)

  /**
   * Calls getWidgetClickData and reads the click type from the resolved map, giving null when the
   * module resolved null.
   */
  private fun clickType(module: WidgetClickModule) =
    (Answer().also(module::getWidgetClickData).value as ReadableMap?)?.getString(WidgetConstants.CLICK_WIDGET_TYPE)

  @Test
  fun widgetClickIsReportedOnceFromTheLatestIntent() {
    val controller = launch(click("chat")).setup()
    val module = module<WidgetClickModule>(controller)
    assertEquals("chat", clickType(module))
    // The same click is reported only once; the second read resolves null.
    assertNull(clickType(module))
    // A new intent carrying another click is reported again.
    controller.newIntent(click("mood"))
    assertEquals("mood", clickType(module))
  }

  @Test
  fun widgetClickIsNullWithoutExtraOrActivityAndRejectsOnError() {
    val controller = launch().setup()
    val module = module<WidgetClickModule>(controller)
    val none = Answer().also(module::getWidgetClickData)
    // Without the extra, the promise is resolved with null and not rejected.
    assertTrue(none.value == null && none.code == null)
    // An intent whose getStringExtra throws makes the module reject with code ERROR.
    controller.get().intent = object : Intent() {
      override fun getStringExtra(name: String?): String? = throw IllegalStateException()
    }
    assertEquals("ERROR", Answer().also(module::getWidgetClickData).code)
    // After destroy the context has no current activity, so the module resolves null.
    controller.pause().stop().destroy()
    assertNull(clickType(module))
  }

  @Test
  fun distributionChannelIsMainland() {
    val module = module<DistributionChannelModule>(launch().setup())
    assertEquals("LovieDistributionChannel", module.name)
    assertEquals("mainland", module.constants["channel"])
  }

  @Test
  fun analyticsStartsWithAutoTrackingOnceAnActivityIsAttached() {
    // The activity is only created, not resumed, so the context has no current activity yet. The
    // first initializeSDK therefore leaves the empty analytics instance in place.
    val controller = launch().create()
    val module = module<SensorsModule>(controller)
    module.initializeSDK()
    assertTrue(SensorsDataAPI.sharedInstance() is SensorsDataAPIEmptyImplementation)
    // After resume the activity is attached. A second call then starts the SDK with the configured
    // server URL, tracking app starts but ignoring clicks.
    controller.start().resume()
    module.initializeSDK()
    val sdk = SensorsDataAPI.sharedInstance()
    assertEquals("https://tracking.example/sa?project=PROJECT_NAME", sdk.serverUrl)
    assertFalse(sdk.isAutoTrackEventTypeIgnored(AutoTrackEventType.APP_START))
    assertTrue(sdk.isAutoTrackEventTypeIgnored(AutoTrackEventType.APP_CLICK))
  }

  @Test
  fun widgetLogsShareOneTag() {
    val error = RuntimeException()
    WidgetDebugUtils.log("drawn")
    WidgetDebugUtils.logError("failed", error)
    // Both helpers log under one tag: debug for plain messages, and error with the throwable
    // attached.
    val logs = ShadowLog.getLogsForTag("LovemoWidget")
    assertEquals(listOf(Log.DEBUG to "drawn", Log.ERROR to "failed"), logs.map { it.type to it.msg })
    assertSame(error, logs[1].throwable)
  }
}
