/*
 * Ties the app process to React Native: the host built here supplies LoviePackage as its only
 * package, and onCreate loads the new architecture entry point once the application exists.
 */
package io.belvinor.lovie

import android.app.Application

import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

class MainApplication : Application(), ReactApplication {
  private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
    override fun getPackages(): List<ReactPackage> = listOf(LoviePackage())
  }

  override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost

  override fun onCreate() {
    super.onCreate()
    DefaultNewArchitectureEntryPoint.load()
  }
}
