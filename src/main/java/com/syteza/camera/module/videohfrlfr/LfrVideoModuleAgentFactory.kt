/*
 * Turns a module id and namespace into an agent that reports them back and, on each createModule
 * call, instantiates an LfrVideoModule with the app controller and UI.
 */
package com.syteza.camera.module.videohfrlfr

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class LfrVideoModuleAgentFactory: ModuleAgentFactory {
    override fun getModuleAgent(moduleId: Int, nameSpace: String): ModuleManager.ModuleAgent {
        return object : ModuleManager.ModuleAgent {
            override fun getModuleId(): Int {
                return moduleId
            }

            override fun getScopeNamespace(): String {
                return nameSpace
            }

            /**
             * Creation waits until the caller asks; getModuleAgent itself builds no module.
             */
            override fun createModule(app: IAppController, ui: ICameraAppUI): ModuleController = LfrVideoModule(app, ui)

            override fun requestAppForCamera(): Boolean {
                return true
            }

        }
    }
}
