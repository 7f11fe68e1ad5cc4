// Stand-in for React Native's ReactNativeHost: loading the app makes one context holding the
// native modules of getPackages(). No JavaScript bundle is run.
package com.facebook.react;

import android.app.Application;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.List;

public abstract class ReactNativeHost {
  private final Application mApplication;
  private ReactApplicationContext mReactContext;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  protected abstract List<ReactPackage> getPackages();

  public ReactApplicationContext getReactApplicationContext() {
    if (mReactContext == null) {
      mReactContext = new ReactApplicationContext(mApplication);
      for (ReactPackage p : getPackages()) mReactContext.addNativeModules(p.createNativeModules(mReactContext));
    }
    return mReactContext;
  }
}
