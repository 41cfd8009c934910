/*
 * Wraps a module id and namespace in an agent object whose createModule builds a new
 * HfrVideoModule for the given app controller and UI.
 */
package com.syteza.camera.module.videohfrlfr

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class HfrVideoModuleAgentFactory : ModuleAgentFactory {
    /**
     * The arguments are captured by the anonymous object and returned verbatim by the getters
     * below.
     */
    override fun getModuleAgent(moduleId: Int, nameSpace: String): ModuleManager.ModuleAgent {
        return object : ModuleManager.ModuleAgent {
            override fun getModuleId(): Int {
                return moduleId
            }

            override fun getScopeNamespace(): String {
                return nameSpace
            }

            override fun createModule(app: IAppController, ui: ICameraAppUI): ModuleController = HfrVideoModule(app, ui)

            override fun requestAppForCamera(): Boolean {
                return true
            }

        }
    }
}
