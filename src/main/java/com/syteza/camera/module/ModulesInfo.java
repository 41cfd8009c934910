/*
 * Registers the camera's capture and video modes with the module manager, one call per mode, each
 * giving a factory class name as a string, a numeric index and a display name. Photo capture goes
 * in at index 0 and is made the default right after. The indices are not contiguous (8, 13, 14,
 * 21, 23 and 27 are never used), so the index is an identifier rather than a list position.
 * setupModules must run on a manager before anything looks a mode up by index.
 */
package com.syteza.camera.module;

import android.content.Context;

import com.syteza.camera.app.ModuleManager;
import com.syteza.camera.app.ModuleRegisterHelper;
import com.syteza.camera.developer.debug.Log;

/**
 * Holds no state of its own; all registrations go straight into the ModuleManager passed to
 * setupModules.
 */
public class ModulesInfo {
    private static final Log.Tag TAG = new Log.Tag("ModulesInfo");

    /**
     * Each mode is named by a fully qualified class-name string rather than a class literal, so
     * this file imports none of the factory classes. A typo in one of these strings is not caught
     * when compiling.
     */
    public static void setupModules(Context context, ModuleManager moduleManager) {
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.capture.CaptureModuleAgentFactory",
                0, "PhotoModule");
        // Index 0 is the photo capture entry registered just above, so the default points at a
        // mode that already exists.
        moduleManager.setDefaultModuleIndex(0);

        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.video.VideoModuleAgentFactory",1,"VideoModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.manual.ManualCaptureModuleAgentFactory",2,"ManualModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.night.NightCaptureModuleAgentFactory",3,"NightModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.portrait.PortraitModuleAgentFactory",4,"PortraitModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.panorama.PanoramaModuleAgentFactory",5,"PanoramaModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.macro.MacroCaptureModuleAgentFactory",
                6,"MacroModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.wide.WideCaptureModuleAgentFactory",7,"WideModule");
        // The numbering jumps from 7 to 9 here; index 8 is not registered.
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.macro.MacroVideoModuleAgentFactory", 9,
                "MacroVideoModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.wide.WideVideoModuleAgentFactory",
                10,"WideVideoModule");
        // The intent variants, video at 11 and capture at 20, sit among the regular modes and take
        // the same kind of factory, index and name.
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.videointent.IntentVideoModuleAgentFactory",
                11,
                "VideoIntentModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.night.NightVideoModuleAgentFactory",
                12,
                "NightVideoModule");
        // Indices 13 and 14 are skipped between night video (12) and portrait video (15).
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.portrait.PortraitVideoModuleAgentFactory",
                15,
                "PortraitVideoModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.manual.ManualVideoModuleAgentFactory",
                16,
                "ManualVideoModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.videohfrlfr.HfrVideoModuleAgentFactory", 17,
                "HfrVideoModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.videohfrlfr.LfrVideoModuleAgentFactory", 18,
                "LfrVideoModule");
        // The remosaic mode's display name is plain "Remosaic", without the "Module" suffix most
        // other entries carry.
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.remosaic.RemosaicCaptureModuleAgentFactory", 19,
                "Remosaic");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.captureintent.IntentCaptureModuleAgentFactory",
                20,
                "CaptureIntentModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.videohdr10.Hdr10VideoModuleAgentFactory", 22,
                "Hdr10VideoModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.scanner.ScannerCaptureModuleAgentFactory",
                24,
                "ScannerCaptureModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.ar.ArCaptureModuleAgentFactory", 25,
                "ARModule");
        // The AR video name "AR_VIDEO" breaks the CamelCase pattern of the other names. Any lookup
        // by name has to match it exactly.
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.ar.ArVideoModuleAgentFactory", 26,
                "AR_VIDEO");
        // These two factories live directly in the module package rather than in a per-mode
        // subpackage, as the string paths show.
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.DirectorVideoModuleAgentFactory",
                28, "DirectorVideoModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.InterConnectRecordModuleAgentFactory",
                29, "InterConnectModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.snap.SnapModuleAgentFactory",
                30, "SnapModule");
        ModuleRegisterHelper.Companion.registerModule(moduleManager,
                "com.syteza.camera.module.portraitcenter.PortraitCenterVideoModuleAgentFactory",
                31,
                "PortraitCenterVideoModule");
    }



}
