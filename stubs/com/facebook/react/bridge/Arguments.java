// Stand-in for React Native's bridge (its native libraries load only on a device): the members the app calls.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;

/** Makes the maps and arrays that cross the bridge, backed by plain Java collections. */
public class Arguments {
    public static WritableMap createMap() {
        return new PlainMap();
    }

    public static WritableArray createArray() {
        return new PlainArray();
    }

    private static class PlainMap extends HashMap<String, Object> implements WritableMap {
        public boolean hasKey(String name) { return containsKey(name); }
        public String getString(String name) { return (String) get(name); }
        public ReadableArray getArray(String name) { return (ReadableArray) get(name); }
        public void putString(String key, String value) { put(key, value); }
        public void putArray(String key, ReadableArray value) { put(key, value); }
    }

    private static class PlainArray extends ArrayList<Object> implements WritableArray {
        public String getString(int index) { return (String) get(index); }
        public ReadableMap getMap(int index) { return (ReadableMap) get(index); }
        public void pushString(String value) { add(value); }
        public void pushMap(ReadableMap value) { add(value); }
    }
}
