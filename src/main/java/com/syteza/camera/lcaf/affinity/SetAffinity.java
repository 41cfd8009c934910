/*
 * Declares two native calls that bind work to CPUs, loading the SetAffinity_jni library when the
 * class initialises.
 */
package com.syteza.camera.lcaf.affinity;

public class SetAffinity {
    public native void bindToCpu(int cpuStart);
    public native void bindThreadToCpu(long id, int cpuStart);
    static{
        System.loadLibrary("SetAffinity_jni");
    }
}
