/*
 * Holds module agents by id along with one default id. A second agent for an id already taken is
 * refused. A default can only name an id that is already registered, so modules must be registered
 * before the default is chosen.
 */
package com.syteza.camera.app;

import android.util.SparseArray;

import com.syteza.camera.developer.debug.Log;

/**
 * ModuleManager keeping the agents in a SparseArray by module id.
 */
public class ModuleManagerImpl implements ModuleManager {
    private static final Log.Tag TAG = new Log.Tag("ModuleManagerImpl");

    private final SparseArray<ModuleAgent> mRegisteredModuleAgents = new SparseArray<>();
    /**
     * Stays -1 until setDefaultModuleIndex accepts a registered id, and is returned as is, so
     * callers see -1 when no default was set.
     */
    private int mDefaultModuleId = -1;

    @Override
    public void registerModule(ModuleAgent agent) {
        if (agent == null) {
            return;
        }
        int moduleId = agent.getModuleId();
        if (mRegisteredModuleAgents.get(moduleId) != null) {
            throw new IllegalArgumentException("Module ID is registered already:" + moduleId);
        }
        mRegisteredModuleAgents.put(moduleId, agent);
        Log.d(TAG, "registered module " + moduleId + " " + agent.getScopeNamespace());
    }

    @Override
    public ModuleAgent getModuleAgent(int moduleId) {
        return mRegisteredModuleAgents.get(moduleId);
    }

    @Override
    public void setDefaultModuleIndex(int moduleId) {
        // An unknown id is logged and dropped, leaving any earlier default in place.
        if (mRegisteredModuleAgents.get(moduleId) == null) {
            Log.w(TAG, "default module " + moduleId + " is not registered");
            return;
        }
        mDefaultModuleId = moduleId;
    }

    @Override
    public int getDefaultModuleIndex() {
        return mDefaultModuleId;
    }
}
