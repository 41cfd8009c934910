/*
 * Capture wrapper over the JNI proxy: init passes type 1 and model 0, and process sends YUV frames
 * from two buffers or one byte array with matching source and destination sizes, color type 0,
 * buffer type 1 and no face data.
 */
package com.caltevan;

import android.content.Context;

import java.nio.ByteBuffer;

public class BstFilterCapture extends BstFilterJniProxy{
    public BstFilterCapture() {
        super("bst_filter");
    }
    public int init(Context context, BstFilterSensorID id, int scene){
        return init(context, id, scene,"");
    }
    public int init(Context context, BstFilterSensorID id, int scene, String key){
        // An empty or null key selects the default config file; otherwise the key becomes a file
        // name suffix.
        return jniBstFilterInit(context, 1,0, id.ordinal(), scene, key);
    }

    public int init(String cfg, BstFilterSensorID id, int scene){
        return jniBstFilterInit(cfg, 1, 0, id.ordinal(), scene);
    }

    public int process(ByteBuffer srcBufferY, ByteBuffer srcBufferUV, int srcLineSize, int width, int height, byte[] destBuffer, int dstLineSize, int thread, int isLLM){
        return jniBstFilterProcess(srcBufferY, srcBufferUV, srcLineSize, width, height, 0, 1, destBuffer, dstLineSize, width, height, 0, 1, null, thread, isLLM);
    }

    public int process(byte[] srcBuffer, int srcLineSize, int width, int height, byte[] destBuffer, int dstLineSize, int thread, int isLLM){
        return jniBstFilterProcess(srcBuffer, srcLineSize, width, height, 0, 1, destBuffer, dstLineSize, width, height, 0, 1, null, thread, isLLM);
    }

    public int unInit(){
        return jniBstFilterUnInit();
    }
}
