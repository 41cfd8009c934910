/*
 * Preview wrapper over the JNI proxy. Init passes type 0 and a MODE whose ordinal is the model,
 * GPU by default. gpuProcess hands texture ids to native code, and process handles CPU YUV buffers
 * just as the capture wrapper does.
 */
package com.caltevan;

import android.content.Context;

import java.nio.ByteBuffer;

public class BstFilterPreview extends BstFilterJniProxy{
    /**
     * Only the ordinal, 0 to 2, reaches native init as the model.
     */
    public enum MODE {
        BST_Filter_Type_CPU,
        BST_Filter_Type_GPU,
        BST_Filter_Type_HALGPU,
    }
    public BstFilterPreview() {
        super("bst_filter_p");
    }

    public int init(Context ctx, BstFilterSensorID id, int scene){
        return init(ctx, id, scene, "");
    }

    public int init(Context ctx, BstFilterSensorID id, int scene, String key){
        return init(ctx, MODE.BST_Filter_Type_GPU, id, scene, key);
    }

    public int init(Context ctx, MODE model, BstFilterSensorID id, int scene, String key){
        return jniBstFilterInit(ctx, 0, model.ordinal(), id.ordinal(), scene, key);
    }

    public int init(String cfg, BstFilterSensorID id, int scene){
        return init(cfg, MODE.BST_Filter_Type_GPU, id, scene);
    }

    public int init(String cfg, MODE model, BstFilterSensorID id, int scene){
        return jniBstFilterInit(cfg, 0, model.ordinal(), id.ordinal(), scene);
    }


    public int gpuProcess(int srcTexId, int width, int height, int dstTexId, int thread, int isLLM){
        // These 15 arguments resolve to the byte-array overload, so native code gets null buffers,
        // width as line size, the texture ids in the color-type slots and 2 as buffer type.
        return jniBstFilterProcess(null, width, width, height, srcTexId, 2, null, width, width, height, dstTexId, 2, null, thread, isLLM);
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
