/*
 * Keeps objects in memory in one process-wide instance, in three separate maps keyed by class, by
 * int and by String. Each map is created on the first push of its kind, so get or pop on a map
 * that has never been pushed to throws NullPointerException. pop returns a value and removes it,
 * and get leaves it in place.
 */
package com.jalvoro.channelapp.forecast.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {

    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> dataListMap;

    /**
     * Stays null until the first push with a String key; getDataStringMap returns this live map,
     * not a copy.
     */
    private Map<String, Object> dataStringMap;


    private static DataCache instance;

    public static DataCache getInstance() {
        //Double check locking pattern
        if (instance == null)
            synchronized (DataCache.class) {  //Check for the second time.
                //if there is no instance available... create new one
                if (instance == null) {
                    instance = new DataCache();
                }
            }

        return instance;
    }

    public Map<String, Object> getDataStringMap() {
        return dataStringMap;
    }

    /**
     * Keyed by the runtime class, so each class holds one value and a subclass instance is stored
     * under its own class, not its parent's. A null value throws on getClass.
     */
    public <T> void push(T value) {

        if (dataMap == null) {
            dataMap = new HashMap<Class<?>, Object>();
        }
        dataMap.put(value.getClass(), value);
    }

    /**
     * Returns null when nothing is stored for the class; the cast is unchecked, so a wrong type
     * fails only where the result is used.
     */
    public <T> T pop(Class key) {
        T value = (T) dataMap.get(key);
        dataMap.remove(key);
        return value;
    }


    public <T> T get(Class key) {
        return (T) dataMap.get(key);
    }


    public <T> void push(int key, T value) {

        if (dataListMap == null) {
            dataListMap = new HashMap<Integer, Object>();
        }
        dataListMap.put(key, value);
    }

    public <T> T pop(int key) {
        T value = (T) dataListMap.get(key);
        dataListMap.remove(key);
        return value;
    }


    public <T> T get(int key) {
        return (T) dataListMap.get(key);
    }

    public <T> void push(String key, T value) {

        if (dataStringMap == null) {
            dataStringMap = new HashMap<String, Object>();
        }
        dataStringMap.put(key, value);
    }

    public <T> T pop(String key) {
        T value = (T) dataStringMap.get(key);
        dataStringMap.remove(key);
        return value;
    }


    public <T> T get(String key) {
        return (T) dataStringMap.get(key);
    }
}
