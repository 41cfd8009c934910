/*
 * Raw task whose compute always throws AbstractMethodError, so it never produces a result.
 */
package com.lenovo.device.dolphin.task;

public class NoOpTask extends BaseTask {
    @Override
    protected Object compute() {
        throw new AbstractMethodError();
    }
}
