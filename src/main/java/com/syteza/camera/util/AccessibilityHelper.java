/*
 * Answers accessibility questions and sends spoken announcements. getTalkBackState reads the
 * secure settings directly, requiring accessibility to be on and one named service to be in the
 * colon-separated list of enabled services. isAccessibilityEnabled and cvaaVoice use the
 * AccessibilityManager from the AndroidServices singleton, so their Context is used only for a
 * null check or for the event's class and package names.
 */
package com.syteza.camera.util;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.syteza.camera.developer.debug.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessibilityHelper {

    private static final Log.Tag TAG = new Log.Tag("AccessibilityHelper");

    /**
     * Package and class that together form the one service component getTalkBackState looks for.
     */
    static String TalkBackpackageName = "com.google.android.marvin.talkback";
    static String TalkBackServiceName = "com.google.android.marvin.talkback.TalkBackService";

    public static boolean getTalkBackState(Context context) {
        // Stays 0 when the setting is missing, which counts as disabled.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            // a missing setting counts as disabled
        }

        boolean accessibilityState = false;
        // Only the exact value 1 counts as enabled.
        if (accessibilityEnabled == 1) {
            accessibilityState = true;
        }

        final Set<ComponentName> enabledServices = getEnabledServicesFromSettings(context);
        final ComponentName toggledService = new ComponentName(TalkBackpackageName, TalkBackServiceName);
        // ComponentName equality compares both package and class. A short entry such as "pkg/.Svc"
        // still matches, because unflattenFromString expands it to "pkg/pkg.Svc".
        final boolean accessibilityTalkBack = enabledServices.contains(toggledService);

        // Both conditions are needed, so a listed service with accessibility switched off returns
        // false.
        return accessibilityState && accessibilityTalkBack;
    }

    private static Set<ComponentName> getEnabledServicesFromSettings(Context context) {
        // The setting holds flattened "package/class" names separated by ':'.
        final String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A missing setting gives an empty set, so the lookup returns false rather than failing.
        if (enabledServicesSetting == null) {
            return Collections.emptySet();
        }
        final Set<ComponentName> enabledServices = new HashSet<ComponentName>();
        final TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            final String componentNameString = colonSplitter.next();
            final ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
            // Entries without a '/' come back null and are skipped, so one malformed entry does
            // not hide the rest.
            if (enabledService != null) {
                enabledServices.add(enabledService);
            }
        }
        return enabledServices;
    }

    public static void cvaaVoice(Context context, String values) {
        // Announce the text through the accessibility service
        AccessibilityManager accessibilityManager = AndroidServices.instance().provideAccessibilityManager();
        // AccessibilityManager.sendAccessibilityEvent throws IllegalStateException while
        // accessibility is disabled, so no event is built or sent in that case.
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            AccessibilityEvent cvaaEvent = AccessibilityEvent.obtain();
            cvaaEvent.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            // Class and package come from the caller's Context, so announcements are tagged with
            // the caller rather than this helper.
            cvaaEvent.setClassName(context.getClass().getName());
            cvaaEvent.setPackageName(context.getPackageName());
            cvaaEvent.getText().add(values);
            accessibilityManager.sendAccessibilityEvent(cvaaEvent);
        }
    }

    public static boolean isAccessibilityEnabled(Context context) {
        if (context == null) return false;
        AccessibilityManager accessibilityManager = AndroidServices.instance().provideAccessibilityManager();
        boolean isEnabled = (accessibilityManager != null && accessibilityManager.isEnabled());
        // True only when accessibility and touch exploration are both on. An enabled service that
        // does not turn on explore-by-touch yields false.
        boolean isExploreByTouch = (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled());
        Log.d(TAG, "[isAccessibilityEnabled] isEnabled:" + isEnabled + " isExploreByTouch:" + isExploreByTouch);
        return isEnabled && isExploreByTouch;
    }
}
