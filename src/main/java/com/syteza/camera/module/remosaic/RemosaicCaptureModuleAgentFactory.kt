/*
 * Gives ModuleManager an agent for the remosaic capture module. The agent returns the module id
 * and namespace it was given, says it needs the camera, and builds a new RemosaicCaptureModule
 * from the app controller and UI on each createModule call.
 */
package com.syteza.camera.module.remosaic

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class RemosaicCaptureModuleAgentFactory : ModuleAgentFactory {
    /**
     * Gets module agent.
     *
     * @param moduleId  the module identifier
     * @param nameSpace the scope namespace
     * @return the module agent
     */
    override fun getModuleAgent(moduleId: Int, nameSpace: String): ModuleManager.ModuleAgent {
        // Each call returns a new agent object, and nothing is cached.
        return object : ModuleManager.ModuleAgent {
            override fun getModuleId(): Int {
                return moduleId
            }

            override fun getScopeNamespace(): String {
                return nameSpace
            }

            override fun requestAppForCamera(): Boolean {
                return true
            }

            override fun createModule(
                app: IAppController,
                ui: ICameraAppUI
            ): com.syteza.camera.module.ModuleController {
                return RemosaicCaptureModule(app, ui)
            }
        }
    }

}
