package com.syteza.camera.lcaf.common;

/**
 * String-keyed registry of objects and classes that lets modules reach each other's types. Lookups
 * return null for unknown keys.
 */
public interface RouterInter<T, U> {
    /**
     * 就多个向路由提供相关的已经实例化的对象。比如：本模块设置了您相关的相关参数，您的固件需要使用该对象设置实例化。
     *
     * @param key    对象关键字，来区分是哪个或哪种相关的对象。
     * @param object 具体的对象。
     */
    void routerObject(String key, Object object);

    /**
     * 根据提供的关键字调用对象或实例化调用
     *
     * @param key 关键字
     * @return 返回具体的对象。如果不存在则返回null
     */
    Object invokObject(String key);

    /**
     * 就多个向路由提供相关的已经定义的类对象。模块间通信获取对方的类。
     *
     * @param key   对象关键字，来区分是哪个或哪种相关的对象。
     * @param clazz 具体的类对象。
     */
    void routerClass(String key, Class<?> clazz);


    /**
     * 根据提供的关键字调用类
     *
     * @param key 关键字
     * @return 返回具体的对象。如果不存在则返回null
     */
    Class<? extends Object> invokClass(String key);
}
