/*
 * Gives the module manager an agent for photo capture. The agent echoes the moduleId and nameSpace
 * it was given and creates a CaptureModule on request. It always returns true from
 * requestAppForCamera.
 */
package com.syteza.camera.module.capture

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class CaptureModuleAgentFactory : ModuleAgentFactory {
    override fun getModuleAgent(
        moduleId: Int, nameSpace: String
    ): ModuleManager.ModuleAgent {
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
                // Each call builds a new CaptureModule; the agent keeps no reference to the
                // modules it creates.
                return CaptureModule(app, ui)
            }

            override fun requestAppForCamera(): Boolean {
                return true
            }

        }
    }
}
