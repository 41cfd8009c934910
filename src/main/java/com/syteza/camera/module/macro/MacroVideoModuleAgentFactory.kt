package com.syteza.camera.module.macro

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class MacroVideoModuleAgentFactory : ModuleAgentFactory {

    /**
     * createModule is declared nullable but always returns an object: a new MacroVideoModule on
     * each call. The agent keeps moduleId and nameSpace as passed.
     */
    override fun getModuleAgent(moduleId: Int, nameSpace: String): ModuleManager.ModuleAgent {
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
                app: IAppController, ui: ICameraAppUI
            ): ModuleController? {
                return MacroVideoModule(app, ui)
            }
        }
    }
}
