/*
 * Checks that launching MainActivity runs the app's start path: the application class, the splash
 * registration, the wrapped Fabric delegate with component main, the context's current activity
 * and all four native modules. It also checks that a back press depends on the SDK level.
 */
package io.belvinor.lovie

import android.os.Build

import expo.modules.ReactActivityDelegateWrapper
import expo.modules.callforegroundservice.CallForegroundServiceModule
import expo.modules.splashscreen.SplashScreenManager

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  @Test
  fun launchLoadsTheAppWithItsModules() {
    val activity = launch()
    assertTrue(activity.application is MainApplication)
    // The splash screen must be registered on the launched activity.
    assertSame(activity, SplashScreenManager.registeredActivity)
    val delegate = activity.reactActivityDelegate
    assertTrue(delegate is ReactActivityDelegateWrapper && delegate.isFabricEnabled)
    assertEquals("main", delegate.mainComponentName)
    val context = delegate.currentReactContext
    assertSame(activity, context.currentActivity)
    for (type in listOf(DistributionChannelModule::class, SensorsModule::class, WidgetClickModule::class, CallForegroundServiceModule::class)) {
      assertNotNull(context.getNativeModule(type.java))
    }
  }

  @Test
  fun backPressMovesTaskToBackUpToAndroid11ElseFinishes() {
    val sdk = Build.VERSION.SDK_INT
    // Forces the SDK level to Android 11 (R) before launching, so the back press moves the task to
    // the back and keeps the activity.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    val old = launch()
    old.onBackPressed()
    assertTrue(shadowOf(old).isTaskMovedToBack && !old.isFinishing)

    // The original level is restored before the second launch. The assertion then expects
    // finishing, so it holds only when the runner's SDK is above R.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    val current = launch()
    current.onBackPressed()
    assertTrue(!shadowOf(current).isTaskMovedToBack && current.isFinishing)
  }
}
