// Stand-in for Expo's SplashScreenManager: with no splash to show, it records the activity.
package expo.modules.splashscreen;

import android.app.Activity;

public final class SplashScreenManager {
  public static Activity registeredActivity;

  public static void registerOnActivity(Activity activity) {
    registeredActivity = activity;
  }
}
