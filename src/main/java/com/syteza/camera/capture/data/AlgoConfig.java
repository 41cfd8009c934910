/*
 * Holds one algorithm's configuration. The support flag and process type are fixed when the object
 * is built. The on/off status and two untyped parameter slots can change later, through setStatus,
 * updateParams and updateParams2. Readers such as SequenceFrame.Parameters take the first slot
 * through getParam and cast it to the type they expect, so whoever fills a slot decides its
 * runtime type.
 */
package com.syteza.camera.capture.data;

public class AlgoConfig {
    private final boolean support;
    private boolean status;

    private final int processType;

    /**
     * Untyped and not checked against processType, so a reader's cast can throw ClassCastException
     * if a different kind of value was stored.
     */
    private Object params = null;
    private Object param2 = null;

    /**
     * Starts enabled with process type PROCESS_DEFAULT, which neither isPandora nor isGemini matches. Both
     * params stay null until updated.
     */
    public AlgoConfig(boolean support) {
        this.support = support;
        this.status = true;
        processType = CaptureType.PROCESS_DEFAULT;
    }

    /**
     * Both params start null here, and processType is stored exactly as given, so isPandora and
     * isGemini report it directly.
     */
    public AlgoConfig(boolean support, boolean status, int processType) {
        this.support = support;
        this.status = status;
        this.processType = processType;
    }

    /**
     * Only the first parameter slot can be seeded here; param2 still starts null.
     */
    public AlgoConfig(boolean support, boolean status, Object params, int processType) {
        this.support = support;
        this.status = status;
        this.params = params;
        this.processType = processType;
    }

    public boolean isSupport() {
        return support;
    }

    public boolean isPandora() {
        // True only for exactly PROCESS_PANDORA. The default PROCESS_DEFAULT never matches.
        return processType == CaptureType.PROCESS_PANDORA;
    }

    public boolean isGemini(){
        return processType == CaptureType.PROCESS_GEMINI;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Object getParam() {
        return params;
    }

    public void updateParams(Object param) {
        this.params = param;
    }

    public Object getParam2() {
        return param2;
    }

    public void updateParams2(Object param) {
        this.param2 = param;
    }
}
