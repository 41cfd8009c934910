/*
 * Contract a renderer offers its drawing code: running Kotlin lambdas on the GL thread, under a
 * lock or as resource preparation, requesting a preview frame, and reaching the activity context,
 * shaders, VBO manager, shader factory, surface size and display manager.
 */
package com.syteza.camera.renderer;

import android.content.Context;

import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.renderer.program.Shader;
import com.syteza.camera.renderer.program.ShaderFactory;
import com.syteza.camera.renderer.program.VboManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface IRenderer {
    void runOnGlThread(Function0<Unit> runnable);

    void runSyncLock(Function0<Unit> runnable);

    void prepareResource(Function0<Unit> runnable);

    void requestTextureRender(); //请求渲染预览帧

    Context getActivtyContext();

    /**
     * Null before the shaders are loaded on the GL thread, or after they are cleared.
     */
    Shader getShader(ShaderFactory.Shaders shaders);

    VboManager getVboManager();

    ShaderFactory getShaderFactory();

    int getSurfaceWidth();

    int getSurfaceHeight();

    MultiDisplayManager getDisplayManager();
}
