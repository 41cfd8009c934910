/*
 * Registers camera modules with a ModuleManager by loading a factory class from its fully
 * qualified name at run time. registerModule passes a name, such as one of the companion
 * constants, to getModuleAgentFactory, which resolves the class with Class.forName and creates it
 * through its no-argument constructor. That factory then builds a ModuleAgent for the given id and
 * namespace. The agent, or null when the class cannot be found, is handed to
 * ModuleManager.registerModule, so a module whose class is absent from the build is skipped with a
 * warning.
 */
package com.syteza.camera.app

import com.syteza.camera.developer.debug.Log

class ModuleRegisterHelper {
    companion object {
        private val TAG = Log.Tag("ModuleRegisterHelper")

        /**
         * Each name is checked only at run time, not by the compiler, so a renamed or moved
         * factory class shows up only as the "not found" warning when it is registered.
         */
        const val MODULE_AGENT_PHOTO_FACTORY = "com.syteza.camera.module.capture.CaptureModuleAgentFactory"
        const val MODULE_AGENT_WIDE_FACTORY = "com.syteza.camera.module.wide.WideCaptureModuleAgentFactory"
        const val MODULE_AGENT_VIDEO_FACTORY = "com.syteza.camera.module.video.VideoModuleAgentFactory"
        const val MODULE_AGENT_MANUAL_FACTORY = "com.syteza.camera.module.manual.ManualCaptureModuleAgentFactory"
        const val MODULE_AGENT_MANUAL_VIDEO_FACTORY = "com.syteza.camera.module.manual.ManualVideoModuleAgentFactory"
        const val MODULE_AGENT_PORTRAIT_FACTORY = "com.syteza.camera.module.portrait.PortraitModuleAgentFactory"
        const val MODULE_AGENT_PANORAMA_FACTORY = "com.syteza.camera.module.panorama.PanoramaModuleAgentFactory"
        const val MODULE_AGENT_REMOSAIC_FACTORY = "com.syteza.camera.module.remosaic.RemosaicCaptureModuleAgentFactory"
        const val MODULE_AGENT_SNAP_FACTORY = "com.syteza.camera.module.snap.SnapModuleAgentFactory"
        const val MODULE_AGENT_NIGHT_FACTORY = "com.syteza.camera.module.night.NightCaptureModuleAgentFactory"
        const val MODULE_AGENT_NIGHT_VIDEO_FACTORY = "com.syteza.camera.module.night.NightVideoModuleAgentFactory"
        const val MODULE_AGENT_WIDE_VIDEO_FACTORY = "com.syteza.camera.module.wide.WideVideoModuleAgentFactory"
        const val MODULE_AGENT_HFR_VIDEO_FACTORY = "com.syteza.camera.module.videohfrlfr.HfrVideoModuleAgentFactory"
        const val MODULE_AGENT_LFR_VIDEO_FACTORY = "com.syteza.camera.module.videohfrlfr.LfrVideoModuleAgentFactory"
        const val MODULE_AGENT_HDR10_VIDEO_FACTORY = "com.syteza.camera.module.videohdr10.Hdr10VideoModuleAgentFactory"
        const val MODULE_AGENT_PORTRAIT_CENTER_FACTORY =
            "com.syteza.camera.module.portraitcenter.PortraitCenterVideoModuleAgentFactory"
        /**
         * Callers that reference a deprecated entry get a compiler warning carrying the hint given
         * in its annotation.
         */
        @Deprecated("use director video module instead")
        const val MODULE_AGENT_DOUBLE_VIDEO_FACTORY = ""
        const val MODULE_AGENT_DIRECTOR_VIDEO_FACTORY = "com.syteza.camera.module.DirectorVideoModuleAgentFactory"
        @Deprecated("more more module not exist")
        const val MODULE_AGENT_MORE_FACTORY = ""
        const val MODULE_AGENT_CAPTURE_INTENT_FACTORY =
            "com.syteza.camera.module.captureintent.IntentCaptureModuleAgentFactory"
        const val MODULE_AGENT_INTENT_VIDEO_FACTORY = "com.syteza.camera.module.videointent.IntentVideoModuleAgentFactory"
        const val MODULE_AGENT_INTER_CONNECT_RECORD_FACTORY =
            "com.syteza.camera.module.InterConnectRecordModuleAgentFactory"
        const val MODULE_AGENT_MACRO_FACTORY = "com.syteza.camera.module.macro.MacroCaptureModuleAgentFactory"
        const val MODULE_AGENT_MACRO_VIDEO_FACTORY = "com.syteza.camera.module.macro.MacroVideoModuleAgentFactory"
        @Deprecated("use director video module instead")
        const val MODULE_AGENT_VLOG_VIDEO_FACTORY = ""
        const val MODULE_AGENT_AI_SCANNER_FACTORY =
            "com.syteza.camera.module.scanner.ScannerCaptureModuleAgentFactory"
        @Deprecated("use director video module instead")
        const val MODULE_AGENT_SINGLE_VIDEO_FACTORY = ""
        @Deprecated("use director video module instead")
        const val MODULE_AGENT_FOUR_VIDEO_FACTORY = ""
        @Deprecated("sport video module not exist")
        const val MODULE_AGENT_SPORT_VIDEO_FACTORY = ""
        @Deprecated("secure module not exist")
        const val MODULE_AGENT_SECURE_FACTORY = ""
        const val MODULE_AGENT_AR_CAPTURE_FACTORY = "com.syteza.camera.module.ar.ArCaptureModuleAgentFactory"
        const val MODULE_AGENT_AR_VIDEO_FACTORY = "com.syteza.camera.module.ar.ArVideoModuleAgentFactory"

        /**
         * The companion's private tag is read through this accessor, which getModuleAgentFactory
         * uses for its warning.
         */
        fun getTAG(): Log.Tag {
            return TAG
        }

        /**
         * Suppresses the warning for the cast to Class<ModuleAgentFactory>, which is unchecked
         * because generic type arguments are erased.
         */
        @Suppress("unchecked_cast")
        private fun getModuleAgentFactory(factoryType: String): ModuleAgentFactory? {
            val factoryClass: Class<ModuleAgentFactory>
            var factoryInstance: Any? = null
            try {
                factoryClass = Class.forName(factoryType) as Class<ModuleAgentFactory>
                // Class.newInstance calls the public no-argument constructor, so each named
                // factory class needs one; every call creates a fresh factory.
                factoryInstance = factoryClass.newInstance()
            } catch (classNotFound: ClassNotFoundException) {
                Log.w(getTAG(), "$factoryType not found")
            }
            // The nullable cast lets null through unchanged, while an instance that is not a
            // ModuleAgentFactory fails here with ClassCastException.
            return factoryInstance as ModuleAgentFactory?
        }

        /**
         * With MODULE_AGENT_VIDEO_FACTORY and its class present, the resulting agent for moduleId
         * and nameSpace is registered; with the class absent, the safe call yields null and the
         * manager receives null.
         */
        fun registerModule(moduleManager: ModuleManager, factoryType: String, moduleId: Int, nameSpace: String) {
            val factory = getModuleAgentFactory(factoryType)
            moduleManager.registerModule(factory?.getModuleAgent(moduleId, nameSpace))
        }
    }
}
