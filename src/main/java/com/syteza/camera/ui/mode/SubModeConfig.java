/*
 * Holds a fixed table that records, for each sub mode, whether it is a photo or a video mode and
 * whether the front and back cameras offer it. isSupportMode answers lookups against this table.
 * The table is filled once when the class loads, so the AppFeatures checks inside it are read only
 * at that moment.
 */
package com.syteza.camera.ui.mode;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;

import java.util.HashMap;

@Deprecated
public class SubModeConfig {

    /**
     * Per-mode flags: whether the mode is for photo capture (true) or video (false), and whether
     * the front and back cameras support it.
     */
    private static class Resource {
        private final boolean sCapture;
        private final boolean sFrontSupport;
        private final boolean sBackSupport;

        Resource(boolean capture, boolean support_front, boolean support_back) {
            sCapture = capture;
            sFrontSupport = support_front;
            sBackSupport = support_back;
        }
    }

    /**
     * Built as an anonymous HashMap subclass whose instance initializer runs the puts. Keys are
     * sub mode view ids, and a mode left out counts as unsupported on both cameras.
     */
    private static final HashMap<Integer,Resource> mSubModeList = new HashMap<Integer, Resource>() {
        {
            put(R.id.sub_mode_manual,new Resource(true, true, true));
            put(R.id.sub_mode_night,new Resource(true, true, true));
            put(R.id.sub_mode_portrait,new Resource(true, true, true));
            put(R.id.sub_mode_pano,new Resource(true,true,true));
            // With the popup camera feature the wide entries are never added, so isSupportMode
            // returns false for them.
            if (!AppFeatures.supported(AppFeatures.Feature.POPUP_CAMERA))
                put(R.id.sub_mode_wide,new Resource(AppFeatures.supported(AppFeatures.Feature.WIDE_CAMERA),
                        AppFeatures.supported(AppFeatures.Feature.WIDE_CAMERA),
                        AppFeatures.supported(AppFeatures.Feature.WIDE_CAMERA)));
            // The macro entries depend on the wide camera feature, not on a macro flag of their
            // own.
            put(R.id.sub_mode_macro,new Resource(AppFeatures.supported(AppFeatures.Feature.WIDE_CAMERA),
                    AppFeatures.supported(AppFeatures.Feature.WIDE_CAMERA),
                    AppFeatures.supported(AppFeatures.Feature.WIDE_CAMERA)));
            // Remosaic is added only when the back remosaic feature is present, but it is then
            // marked as supported on the front too.
            if (AppFeatures.supported(AppFeatures.Feature.REMOSAIC_FOR_BACK))
                put(R.id.sub_mode_remosaic,new Resource(true,
                        true, true));

            // From here on the entries are video modes, so their capture flag is false.
            put(R.id.sub_mode_night_video, new Resource(false,
                    AppFeatures.supported(AppFeatures.Feature.VIDEO_NIGHT_SUPPORTED),
                    AppFeatures.supported(AppFeatures.Feature.VIDEO_NIGHT_SUPPORTED)));
            put(R.id.sub_mode_sport_video, new Resource(false,
                    AppFeatures.supported(AppFeatures.Feature.VIDEO_SPORT_SUPPORTED),
                    AppFeatures.supported(AppFeatures.Feature.VIDEO_SPORT_SUPPORTED)));
            if (!AppFeatures.supported(AppFeatures.Feature.POPUP_CAMERA))
                put(R.id.sub_mode_wide_video, new Resource(false,
                        AppFeatures.supported(AppFeatures.Feature.VIDEO_WIDE_CAMERA_SUPPORTED),
                        AppFeatures.supported(AppFeatures.Feature.VIDEO_WIDE_CAMERA_SUPPORTED)));
            put(R.id.sub_mode_macro_video, new Resource(false,
                    AppFeatures.supported(AppFeatures.Feature.WIDE_CAMERA),
                    AppFeatures.supported(AppFeatures.Feature.WIDE_CAMERA)));
            put(R.id.sub_mode_double_video, new Resource(false,
                    AppFeatures.supported(AppFeatures.Feature.VIDEO_DOUBLE_SUPPORTED),
                    AppFeatures.supported(AppFeatures.Feature.VIDEO_DOUBLE_SUPPORTED)));
            put(R.id.sub_mode_vlog_video,new Resource(false,
                    AppFeatures.supported(AppFeatures.Feature.VIDEO_VLOG_SUPPORTED),
                    AppFeatures.supported(AppFeatures.Feature.VIDEO_VLOG_SUPPORTED)));
            put(R.id.sub_mode_hfr_video, new Resource(false, true, true));
            put(R.id.sub_mode_lfr_video, new Resource(false, true, true));
            put(R.id.sub_mode_manual_video,new Resource(false,
                    AppFeatures.supported(AppFeatures.Feature.VIDEO_MANUAL_SUPPORTED),
                    AppFeatures.supported(AppFeatures.Feature.VIDEO_MANUAL_SUPPORTED)));
        }
    };

    /**
     * Returns false when the mode is absent or its capture flag differs from the requested one;
     * night video asked with capture true returns false. Otherwise the back or front flag decides.
     */
    public static boolean isSupportMode(int mode,boolean capture,boolean isBack){
        Resource resource = mSubModeList.get(mode);
        if ( resource == null )
            return false;
        if ( capture != resource.sCapture )
            return false;
        return isBack ? resource.sBackSupport : resource.sFrontSupport;
    }
}
