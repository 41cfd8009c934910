/*
 * App-side listener that AIManagerServiceHelper calls with each status value the service reports.
 */
package com.syteza.ai.aiservice.sdklite;

public interface LLMStatusCallback {
    public void onLocalLLMStatusChange(int localLLMStatus);
}
