package com.syteza.camera.capture.data;

/**
 * Holds whether an algorithm is supported and enabled, its process type and up to two free
 * parameters. Only support and processType are fixed after construction.
 */
public class AlgoConfig {
    private final boolean support;
    private boolean status;

    private final int processType;

    private Object params = null;
    private Object param2 = null;

    /**
     * Starts enabled with process type 257, which neither isPandora nor isGemini matches. Both
     * params stay null until updated.
     */
    public AlgoConfig(boolean support) {
        this.support = support;
        this.status = true;
        processType = 257;
    }

    public AlgoConfig(boolean support, boolean status, int processType) {
        this.support = support;
        this.status = status;
        this.processType = processType;
    }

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
        // True only for exactly 258. The default 257 never matches.
        return processType == 258;
    }

    public boolean isGemini(){
        return processType == 259;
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
