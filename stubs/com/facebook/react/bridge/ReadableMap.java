// Stand-in for React Native's ReadableMap: a JavaScript object, held in a Java map.
package com.facebook.react.bridge;

import java.util.HashMap;

public class ReadableMap {
  protected final HashMap<String, Object> mBacking = new HashMap<>();

  public String getString(String name) {
    return (String) mBacking.get(name);
  }

  public HashMap<String, Object> toHashMap() {
    return new HashMap<>(mBacking);
  }
}
