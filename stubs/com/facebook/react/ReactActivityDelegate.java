// Stand-in for React Native's ReactActivityDelegate: names the component and reaches the app's context.
package com.facebook.react;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {
  private final ReactActivity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mMainComponentName;
  }

  public boolean isFabricEnabled() {
    return false;
  }

  public ReactApplicationContext getCurrentReactContext() {
    // Builds the context on demand; React Native returns null before loading.
    return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactApplicationContext();
  }
}
