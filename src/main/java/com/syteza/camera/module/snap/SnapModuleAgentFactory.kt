/*
 * Supplies module agents whose id and namespace are the values captured at creation, and whose
 * createModule constructs a new SnapModule bound to the given app controller and UI.
 */
package com.syteza.camera.module.snap

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class SnapModuleAgentFactory: ModuleAgentFactory {
    /**
     * Each call yields a separate agent; nothing is cached.
     */
    override fun getModuleAgent(moduleId: Int, nameSpace: String): ModuleManager.ModuleAgent {
        return object : ModuleManager.ModuleAgent {
            override fun getModuleId() = moduleId

            override fun getScopeNamespace() = nameSpace

            override fun createModule(app: IAppController, ui: ICameraAppUI): ModuleController = SnapModule(app, ui)

            override fun requestAppForCamera() = true
        }
    }
}
