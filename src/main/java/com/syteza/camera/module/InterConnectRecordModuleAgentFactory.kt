/*
 * Hands the module manager an agent for the InterConnectRecord module; the agent reports the given
 * id and namespace as passed and builds a new InterConnectRecordModule from the app controller and
 * UI each time createModule is called.
 */
package com.syteza.camera.module

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager

class InterConnectRecordModuleAgentFactory : ModuleAgentFactory {
    override fun getModuleAgent(
        moduleId: Int, nameSpace: String
    ): ModuleManager.ModuleAgent {
        // Each call makes a new anonymous agent that captures moduleId and nameSpace, so every
        // agent keeps the values it was created with.
        return object : ModuleManager.ModuleAgent {
            override fun getModuleId(): Int {
                return moduleId
            }

            override fun getScopeNamespace(): String {
                return nameSpace
            }

            override fun createModule(
                app: IAppController, ui: ICameraAppUI
            ): ModuleController {
                return InterConnectRecordModule(app, ui)
            }

            /**
             * Returns true for every agent from this factory.
             */
            override fun requestAppForCamera(): Boolean {
                return true
            }

        }
    }
}
