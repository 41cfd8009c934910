/*
 * Hands out module agents that echo back the given id and namespace and build a new
 * ScannerCaptureModule from the app controller and UI whenever createModule is called.
 */
package com.syteza.camera.module.scanner

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class ScannerCaptureModuleAgentFactory : ModuleAgentFactory {
    override fun getModuleAgent(moduleId: Int, nameSpace: String): ModuleManager.ModuleAgent {
        return object : ModuleManager.ModuleAgent {
            override fun getModuleId() = moduleId

            override fun getScopeNamespace() = nameSpace

            override fun createModule(app: IAppController, ui: ICameraAppUI): ModuleController = ScannerCaptureModule(app, ui)

            /**
             * Fixed at true for every agent from this factory.
             */
            override fun requestAppForCamera() = true
        }
    }
}
