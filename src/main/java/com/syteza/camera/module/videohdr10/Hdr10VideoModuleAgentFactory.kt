/*
 * Creates module agents that return the supplied id and namespace and, on createModule, construct
 * a Hdr10VideoModule from the app controller and UI.
 */
package com.syteza.camera.module.videohdr10

import com.syteza.camera.app.IAppController
import com.syteza.camera.app.ICameraAppUI
import com.syteza.camera.app.ModuleAgentFactory
import com.syteza.camera.app.ModuleManager
import com.syteza.camera.module.ModuleController

class Hdr10VideoModuleAgentFactory: ModuleAgentFactory {
    /**
     * The returned agent holds only the two arguments.
     */
    override fun getModuleAgent(moduleId: Int, nameSpace: String): ModuleManager.ModuleAgent {
        return object : ModuleManager.ModuleAgent {
            override fun getModuleId() = moduleId

            override fun getScopeNamespace() = nameSpace

            override fun createModule(app: IAppController, ui: ICameraAppUI): ModuleController = Hdr10VideoModule(app, ui)

            /**
             * True whatever moduleId or nameSpace was given.
             */
            override fun requestAppForCamera() = true
        }
    }
}
