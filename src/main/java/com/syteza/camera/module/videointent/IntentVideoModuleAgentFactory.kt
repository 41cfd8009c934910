/*
 * Gives out agents carrying a module id and namespace; their createModule returns a new
 * IntentVideoModule constructed from the app controller and UI, and requestAppForCamera is fixed
 * at true.
 */
package com.syteza.camera.module.videointent

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class IntentVideoModuleAgentFactory : ModuleAgentFactory {
    /**
     * moduleId and nameSpace are not checked or altered; whatever is passed in is what the agent
     * reports.
     */
    override fun getModuleAgent(moduleId: Int, nameSpace: String): ModuleManager.ModuleAgent {
        return object : ModuleManager.ModuleAgent {
            override fun getModuleId(): Int {
                return moduleId
            }

            override fun getScopeNamespace(): String {
                return nameSpace
            }

            override fun createModule(app: IAppController, ui: ICameraAppUI): ModuleController {
                return IntentVideoModule(app, ui)
            }

            override fun requestAppForCamera(): Boolean {
                return true
            }
        }
    }
}
