// Stand-in for React Native's WritableMap.
package com.facebook.react.bridge;

/**
 * In React Native an interface; here a concrete class.
 */
public class WritableMap extends ReadableMap {
  public void putString(String key, String value) {
    mBacking.put(key, value);
  }

  public void putDouble(String key, double value) {
    mBacking.put(key, value);
  }
}
