/*
 * Builds an agent tied to a fixed id and namespace whose createModule makes a
 * PortraitCenterVideoModule from the supplied controller and UI.
 */
package com.syteza.camera.module.portraitcenter

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class PortraitCenterVideoModuleAgentFactory : ModuleAgentFactory {
    override fun getModuleAgent(moduleId: Int, nameSpace: String): ModuleManager.ModuleAgent {
        // A fresh agent is returned per call, with moduleId and nameSpace fixed when it is made.
        return object : ModuleManager.ModuleAgent {
            override fun getModuleId(): Int = moduleId
            override fun getScopeNamespace(): String = nameSpace
            override fun createModule(app: IAppController, ui: ICameraAppUI): ModuleController {
                return PortraitCenterVideoModule(app, ui)
            }

            /**
             * Fixed at true for this agent, independent of its inputs.
             */
            override fun requestAppForCamera(): Boolean {
                return true
            }

        }
    }
}
