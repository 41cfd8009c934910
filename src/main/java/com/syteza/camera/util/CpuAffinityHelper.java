/*
 * Binds threads to CPU cores through SetAffinity, but only when AppFeatures reports
 * CPU_AFFINITY_SUPPORTED; otherwise both methods return without effect. With a Handler, bindToCpu
 * is posted and runs on that handler's thread; with a null handler it runs at once on the calling
 * thread; the long overload passes an explicit thread id.
 */
package com.syteza.camera.util;

import android.os.Handler;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.lcaf.affinity.SetAffinity;

public class CpuAffinityHelper {

    /**
     * CPU core indices that threads can be bound to.
     */
    public static final int CPU_4 = 4;
    public static final int CPU_5 = 5;
    public static final int CPU_6 = 6;
    public static final int CPU_7 = 7;


    public static void setAffinity(Handler handler, int cpu) {
        if(!AppFeatures.supported(AppFeatures.Feature.CPU_AFFINITY_SUPPORTED)) {
            return;
        }

        final SetAffinity affinity = new SetAffinity();
        if(handler == null) {
            affinity.bindToCpu(cpu);
            return;
        }

        handler.post(()-> affinity.bindToCpu(cpu));
    }
    public static void setAffinity(long threadId, int cpu) {
        if(!AppFeatures.supported(AppFeatures.Feature.CPU_AFFINITY_SUPPORTED)) {
            return;
        }
        final SetAffinity affinity = new SetAffinity();
        affinity.bindThreadToCpu(threadId,cpu);
    }
}
