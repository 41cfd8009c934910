/*
 * Gives the module manager an agent for macro photo capture. The agent returns the moduleId and
 * nameSpace it was built with, and each createModule call builds a MacroCaptureModule from the
 * given app controller and UI.
 */
package com.syteza.camera.module.macro

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class MacroCaptureModuleAgentFactory : ModuleAgentFactory {

    /**
     * The nullable return type of createModule is never exercised here: it always returns a new
     * MacroCaptureModule.
     */
    override fun getModuleAgent(moduleId: Int, nameSpace: String): ModuleManager.ModuleAgent {
        // No state is shared between agents; each one only captures the two arguments.
        return object : ModuleManager.ModuleAgent {
            override fun getModuleId(): Int {
                return moduleId
            }

            override fun getScopeNamespace(): String {
                return nameSpace
            }

            /**
             * Returns true for every agent from this factory.
             */
            override fun requestAppForCamera(): Boolean {
                return true
            }

            override fun createModule(
                app: IAppController, ui: ICameraAppUI
            ): ModuleController? {
                return MacroCaptureModule(app, ui)
            }
        }
    }

}
