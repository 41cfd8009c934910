/*
 * Keeps a process-wide registry of two concurrent maps, one from string keys to registered objects
 * and one from string keys to registered classes. getObject returns the registered object for a
 * key; failing that, it instantiates the key's registered class and stores the instance so later
 * calls reuse it.
 */
package com.syteza.camera.lcaf.common;

import com.syteza.camera.developer.debug.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块通信的路由工具，用来将不同的模块连接。模块使用本工具向别的模块调用接口。
 */

public class RouterClassUtil implements RouterInter<Object, Class<? extends Object>> {
    private static final Log.Tag TAG = new Log.Tag("RouterClassUtil");
    private static RouterClassUtil mInstance;

    private final ConcurrentHashMap<String, Class<? extends Object>> mClasses = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> mObjects = new ConcurrentHashMap<>();

    private RouterClassUtil() {

    }

    /**
     * Synchronized so that concurrent first calls create only a single instance.
     */
    public static synchronized RouterClassUtil getInstance() {
        if (mInstance == null) {
            mInstance = new RouterClassUtil();
        }

        return mInstance;
    }

    @Override
    public void routerObject(String key, Object value) {
        Object object = mObjects.get(key);

        // Skips the put only when the same reference is already stored. ConcurrentHashMap rejects
        // null keys and null values with NullPointerException, so both must be non-null.
        if (object == null || value != object) {
            mObjects.put(key, value);
        }
    }

    @Override
    public Object invokObject(String key) {
        return mObjects.get(key);
    }

    @Override
    public void routerClass(String key, Class<?> value) {
        Class<?> object = mClasses.get(key);

        if (object == null || value != object) {
            mClasses.put(key, value);
        }
    }

    @Override
    public Class<? extends Object> invokClass(String key) {
        return mClasses.get(key);
    }

    /**
     * 根据提供的关键字调用对象或实例化调用
     *
     * @param key 关键字
     * @return 返回具体的对象。如果不存在则返回null
     */
    public Object getObject(String key) {
        Object object = invokObject(key);

        if (object == null) {
            try {
                Class<?> classZ = invokClass(key);
                if (classZ != null) {
                    // Needs an accessible no-argument constructor; instantiation failures are
                    // logged and null is returned.
                    object = classZ.newInstance();
                    // If another thread stored an instance first, that instance is returned and
                    // the new one is dropped, so all callers share one object per key.
                    Object existing = mObjects.putIfAbsent(key, object);
                    if (existing != null) {
                        object = existing;
                    }
                }
            } catch (InstantiationException e) {
                Log.e(TAG, "instantiation error, please check");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "illegal access error, please check");
            }
        }

        return object;
    }
}
