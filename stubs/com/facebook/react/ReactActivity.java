// Stand-in for React Native's ReactActivity: creating it loads the app, and it is the context's
// current activity from resume to destroy.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  private final ReactActivityDelegate mDelegate;

  protected ReactActivity() {
    mDelegate = createReactActivityDelegate();
  }

  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  public ReactActivityDelegate getReactActivityDelegate() {
    return mDelegate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // React Native's delegate also sets a root view as content here; this builds only the context
    // and modules.
    mDelegate.getCurrentReactContext();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mDelegate.getCurrentReactContext().onHostResume(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mDelegate.getCurrentReactContext().onHostDestroy(this);
  }

  // JavaScript has no back handler here, so every press goes to the default.
  @Override
  public void onBackPressed() {
    invokeDefaultOnBackPressed();
  }

  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}
