/*
 * Follows the same agent pattern as the capture factory, except that createModule builds a new
 * WideVideoModule. The anonymous object captures the id and namespace passed to getModuleAgent and
 * returns them unchanged.
 */
package com.syteza.camera.module.wide

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class WideVideoModuleAgentFactory : ModuleAgentFactory {
    override fun getModuleAgent(moduleId: Int, nameSpace: String): ModuleManager.ModuleAgent {
        return object : ModuleManager.ModuleAgent {
            override fun getModuleId(): Int = moduleId
            override fun getScopeNamespace(): String = nameSpace
            override fun createModule(app: IAppController, ui: ICameraAppUI): ModuleController {
                return WideVideoModule(app, ui)
            }

            /**
             * This is constant true, the same as the capture agent.
             */
            override fun requestAppForCamera(): Boolean = true

        }
    }
}
