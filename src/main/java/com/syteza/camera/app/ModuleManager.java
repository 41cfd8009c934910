package com.syteza.camera.app;

import com.syteza.camera.module.ModuleController;

/**
 * Keeps the module agents registered at start-up (see ModulesInfo.setupModules) by mode index,
 * and the mode lists the mode bars show. Each mode list has a title array of the same order in
 * res/values/modes.xml (camera_modes_entries*, camera_more_modes_entries).
 */
public interface ModuleManager {

    /** Modes of the "more" grid; camera_more_modes_entries/_icons follow this order. */
    int[] MORE_MODE_IDS = {2, 5, 17, 18, 19, 22, 24, 25, 28};

    /** AOSP mode and multi-window: camera_modes_entries_cta. */
    int[] MINIMUM_MODES = {0, 1};

    /** Phone: camera_modes_entries. 32 is the "more" entry. */
    int[] PHONE_DEFAULT_MODES = {6, 3, 4, 0, 1, 30, 32};

    /** Pad without wide camera: camera_modes_entries_pad_without_wide. */
    int[] PAD_DEFAULT_MODES = {3, 4, 0, 1, 29, 32};

    /** Pad with wide camera: camera_modes_entries_pad. */
    int[] PAD_DEFAULT_MODES_WITH_WIDE = {3, 4, 7, 0, 1, 29, 32};

    /** Pad with portrait center: camera_modes_entries_pad_with_portait_center. */
    int[] PAD_MODES_WITH_PORTRAIT_CENTER = {3, 4, 0, 1, 31, 29, 32};

    /** Pad with portrait center where two-device recording is absent:
     * camera_modes_entries_pad_without_inter. */
    int[] PAD_DEFAULT_MODES_WITHOUT_INTERCONNECT = {3, 4, 0, 1, 31, 32};

    /**
     * Creates the module of one mode index on demand.
     */
    interface ModuleAgent {
        int getModuleId();

        /** Whether the module needs the camera opened by the app. */
        boolean requestAppForCamera();

        /** The settings scope namespace of the module. */
        String getScopeNamespace();

        ModuleController createModule(IAppController app, ICameraAppUI ui);
    }

    /**
     * Registers an agent under its module id. A null agent (its factory is absent from the
     * build) is ignored.
     */
    void registerModule(ModuleAgent agent);

    /** @return the agent registered under a module id, or null. */
    ModuleAgent getModuleAgent(int moduleId);

    void setDefaultModuleIndex(int moduleId);

    int getDefaultModuleIndex();
}
