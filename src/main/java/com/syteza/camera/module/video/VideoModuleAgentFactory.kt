/*
 * Produces module agents that report the captured id and namespace, and whose createModule wraps
 * the app controller and UI in a new VideoModule2.
 */
package com.syteza.camera.module.video

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class VideoModuleAgentFactory: ModuleAgentFactory {
    override fun getModuleAgent(moduleId: Int, nameSpace: String): ModuleManager.ModuleAgent {
        return object : ModuleManager.ModuleAgent {
            override fun getModuleId() = moduleId

            override fun getScopeNamespace() = nameSpace

            /**
             * No instance is reused, so every call gives the caller its own VideoModule2.
             */
            override fun createModule(app: IAppController, ui: ICameraAppUI): ModuleController=VideoModule2(app, ui)

            override fun requestAppForCamera() = true
        }
    }
}
