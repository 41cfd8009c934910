/*
 * Declares how a module's agent is produced from its numeric id and namespace.
 */
package com.syteza.camera.app

interface ModuleAgentFactory {
    fun getModuleAgent(moduleId: Int, nameSpace: String): ModuleManager.ModuleAgent
}
