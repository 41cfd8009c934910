/*
 * Drives device lights through NotificationManager methods that are looked up by name at runtime.
 * Each public method returns at once unless the Y_LED_CONTROL feature is on; otherwise it gets the
 * NotificationManager from the context and invokes one named method. The Y-light pair also
 * switches the legion light when FRONT_LEGION_LIGHT is supported, while the fan pair acts alone.
 * Failures in lookup, access or the invoked call itself are logged rather than thrown.
 */
package com.syteza.camera.util;

import android.app.NotificationManager;
import android.content.Context;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.developer.debug.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LegionLightHelper {

    private static final Log.Tag TAG = new Log.Tag("LegionLightHelper");
    /**
     * Light identifiers passed as one argument of the invoked methods; each light family has its
     * own value.
     */
    private static final int Y_LIGHT_CAMERA_ID = 1;
    private static final int LEGION_LIGHT_CAMERA_ID = 2;
    private static final int FAN_LIGHT_CAMERA_ID = 3;

    /**
     * Starts the Y light by invoking the six-int setYLightFlashing, with Y_LIGHT_CAMERA_ID fifth
     * and every other argument zero.
     */
    public static void setYLightFlashing(Context context) {
        if(!AppFeatures.supported(AppFeatures.Feature.Y_LED_CONTROL)){
            return;
        }
        NotificationManager notificationManager =
            (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Class<?> mNotificationManagerClazz;
            mNotificationManagerClazz = Class.forName("android.app.NotificationManager");
            // getMethod matches the exact name and parameter list, so a device whose method
            // differs raises NoSuchMethodException and nothing lights.
            Method mSetYLightFlashing = mNotificationManagerClazz
                .getMethod("setYLightFlashing", int.class, int.class, int.class, int.class,int.class,int.class);
            mSetYLightFlashing.invoke(notificationManager, 0, 0, 0, 0, Y_LIGHT_CAMERA_ID, 0);
        } catch(ClassNotFoundException | InvocationTargetException | IllegalAccessException
                    | NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
        }

        // This call sits outside the try, so the legion light is still started when the Y-light
        // call fails.
        if(AppFeatures.supported(AppFeatures.Feature.FRONT_LEGION_LIGHT)){//only use legion light for front camera
           setLegionFlashing(notificationManager);
        }
        
    }

    public static void turnYLightOff(Context context) {
        if(!AppFeatures.supported(AppFeatures.Feature.Y_LED_CONTROL)){
            return;
        }
        NotificationManager notificationManager =
            (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Class<?> mNotificationManagerClazz;
            mNotificationManagerClazz = Class.forName("android.app.NotificationManager");
            Method mTurnYLightOff =
                mNotificationManagerClazz.getMethod("turnYLightOff", int.class);
            mTurnYLightOff.invoke(notificationManager, Y_LIGHT_CAMERA_ID);
        } catch(ClassNotFoundException | InvocationTargetException | IllegalAccessException
                    | NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
        }

        if(AppFeatures.supported(AppFeatures.Feature.FRONT_LEGION_LIGHT)){
            turnLegionLightOff(notificationManager);
        }
    }

    /**
     * Invokes the four-int setLegionLightFlashing with LEGION_LIGHT_CAMERA_ID as the third
     * argument and zeros elsewhere.
     */
    private static void setLegionFlashing(NotificationManager notificationManager) {
        if(!AppFeatures.supported(AppFeatures.Feature.Y_LED_CONTROL)){
            return;
        }
        try {
            Class<?> mNotificationManagerClazz;
            mNotificationManagerClazz = Class.forName("android.app.NotificationManager");
            Method mSetYLightFlashing = mNotificationManagerClazz
                .getMethod("setLegionLightFlashing", int.class, int.class, int.class, int.class);
            mSetYLightFlashing.invoke(notificationManager, 0, 0, LEGION_LIGHT_CAMERA_ID, 0);
        } catch(ClassNotFoundException | InvocationTargetException | IllegalAccessException
                    | NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Has no feature check of its own; turnYLightOff reaches it only after checking both
     * Y_LED_CONTROL and FRONT_LEGION_LIGHT.
     */
    private static void turnLegionLightOff(NotificationManager notificationManager) {
        try {
            Class<?> mNotificationManagerClazz;
            mNotificationManagerClazz = Class.forName("android.app.NotificationManager");
            Method mTurnLedOFF =
                mNotificationManagerClazz.getMethod("turnLegionLightOff", int.class);
            mTurnLedOFF.invoke(notificationManager, LEGION_LIGHT_CAMERA_ID);
        } catch(ClassNotFoundException | InvocationTargetException | IllegalAccessException
                    | NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Same six-argument pattern as the Y light, with FAN_LIGHT_CAMERA_ID fifth; the legion light
     * is not touched.
     */
    public static void setFanLightFlashing(Context context) {
        if(!AppFeatures.supported(AppFeatures.Feature.Y_LED_CONTROL)) return;
        NotificationManager notificationManager =
            (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Class<?> mNotificationManagerClazz;
            mNotificationManagerClazz = Class.forName("android.app.NotificationManager");
            Method mSetYLightFlashing = mNotificationManagerClazz
                .getMethod("setFanLightFlashing", int.class, int.class, int.class, int.class,int.class,int.class);
            mSetYLightFlashing.invoke(notificationManager, 0, 0, 0, 0, FAN_LIGHT_CAMERA_ID, 0);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Switches the fan light off by passing FAN_LIGHT_CAMERA_ID to turnFanLightOff.
     */
    public static void turnFanLightOff(Context context) {
        if (!AppFeatures.supported(AppFeatures.Feature.Y_LED_CONTROL)) return;
        NotificationManager notificationManager =
            (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Class<?> mNotificationManagerClazz;
            mNotificationManagerClazz = Class.forName("android.app.NotificationManager");
            Method mTurnYLightOff =
                mNotificationManagerClazz.getMethod("turnFanLightOff", int.class);
            mTurnYLightOff.invoke(notificationManager, FAN_LIGHT_CAMERA_ID);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
        }
    }


}
