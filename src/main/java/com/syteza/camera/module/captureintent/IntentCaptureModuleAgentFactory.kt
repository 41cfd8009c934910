/*
 * Gives the module manager an agent for intent-driven capture. The agent returns the id and
 * namespace supplied to getModuleAgent, creates an IntentCaptureModule from the app controller and
 * UI, and always returns true from requestAppForCamera.
 */
package com.syteza.camera.module.captureintent

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class IntentCaptureModuleAgentFactory : ModuleAgentFactory {
    override fun getModuleAgent(
        moduleId: Int,
        nameSpace: String
    ): ModuleManager.ModuleAgent {
        // Each call returns a new agent that holds its own captured id and namespace.
        return object : ModuleManager.ModuleAgent {
            override fun getModuleId(): Int {
                return moduleId
            }

            override fun getScopeNamespace(): String {
                return nameSpace
            }

            override fun createModule(app: IAppController, ui: ICameraAppUI): ModuleController {
                return IntentCaptureModule(app, ui)
            }

            override fun requestAppForCamera(): Boolean {
                return true
            }

        }
    }
}
