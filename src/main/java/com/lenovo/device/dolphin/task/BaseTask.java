/*
 * Base for SDK tasks that each run at most once. A task runs either synchronously through execute,
 * or asynchronously through enqueue followed by run on a thread the subclass chooses. A
 * lock-guarded state machine turns away reuse and canceled work: enqueue and execute need an idle
 * task, run needs an enqueued one, and finishing needs one that is not canceled. Subclasses supply
 * compute. The network tasks route compute through executeWithRetry and override doExecute.
 * Results reach the callback through deliverResult unless the task was canceled.
 */
package com.lenovo.device.dolphin.task;

import com.lenovo.device.dolphin.engine.impl.DolphinLogger;
import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.DolphinTask;
import com.lenovo.device.dolphin.sdk.callback.DolphinCallback;
import com.lenovo.device.dolphin.util.CloudConfig;

import java.security.InvalidParameterException;

public abstract class BaseTask<T> implements DolphinTask, Runnable {

    // states: 0 idle, 1 enqueued, 2 executing synchronously, 3 executing asynchronously, 4 consumed, 5 canceled
    protected int state = 0;
    protected DolphinCallback callback;
    protected Object extra;
    private Object stateLock = new Object();

    protected abstract T compute() throws DolphinException;

    protected void onPostRun() throws DolphinException {

    }

    /**
     * Checks the requested transition against the current state. Idle is never a valid target.
     * Enqueued and sync-executing need idle, async-executing needs enqueued, and consumed is
     * refused only after a cancel. Canceled is always accepted, so cancel never fails here. E.g.
     * calling execute on an enqueued task (1 to 2) fails with TASK_IS_CONSUMED.
     */
    protected void setState(int targetState) throws DolphinException {
        synchronized (stateLock) {
            if (targetState == 0) {
                throw new DolphinException(DolphinException.ErrorCode.UNKNOWN);
            } else if (targetState == 1) {
                if (state == 5) {
                    throw new DolphinException(DolphinException.ErrorCode.TASK_IS_CANCELED);
                }
                if (state != 0) {
                    throw new DolphinException(DolphinException.ErrorCode.TASK_IS_CONSUMED);
                }
            } else if (targetState == 2) {
                if (state == 5) {
                    throw new DolphinException(DolphinException.ErrorCode.TASK_IS_CANCELED);
                }

                if (state != 0) {
                    throw new DolphinException(DolphinException.ErrorCode.TASK_IS_CONSUMED);
                }
            } else if (targetState == 3) {
                if (state == 5) {
                    throw new DolphinException(DolphinException.ErrorCode.TASK_IS_CANCELED);
                }
                if (state != 1) {
                    throw new DolphinException(DolphinException.ErrorCode.TASK_IS_CONSUMED);
                }
            } else if (targetState == 4) {
                if (state == 5) {
                    throw new DolphinException(DolphinException.ErrorCode.TASK_IS_CANCELED);
                }
            }
            this.state = targetState;
        }
    }

    /**
     * Runs doExecute once. On TOKEN_EXPIRED or IO_EXCEPTION it refreshes the token with the stored
     * key pair and tries exactly once more, and errors from that second attempt propagate
     * unchanged. A failed refresh becomes AK_SK_OR_NETWORK_INVALID; every other error code is
     * rethrown as is.
     */
    protected T executeWithRetry() throws DolphinException {
        try {
            T result = doExecute();
            return result;
        } catch (DolphinException e) {
            if (e.getErrorCode() == DolphinException.ErrorCode.TOKEN_EXPIRED
                || e.getErrorCode() == DolphinException.ErrorCode.IO_EXCEPTION) {
                boolean refreshOK = CloudConfig.refreshToken(CloudConfig.accessKey, CloudConfig.secretKey);

                if (!refreshOK) {
                    throw new DolphinException(DolphinException.ErrorCode.AK_SK_OR_NETWORK_INVALID);
                }

                return doExecute();

            } else {
                throw e;
            }
        }
    }

    /**
     * Returns null unless overridden, as the cloud and OCR tasks do.
     */
    protected T doExecute() throws DolphinException {
        return null;
    }

    @Override
    public void run() {

        // If the task is canceled while compute runs, setState(4) throws TASK_IS_CANCELED, and
        // deliverResult then stays silent because isCanceled is true.
        try {
            setState(3);
            T result = compute();
            setState(4);
            onPostRun();
            deliverResult(result, null);
        } catch (DolphinException e) {
            deliverResult(null, e);
            e.printStackTrace();
        }
    }


    @Override
    public void enqueue(DolphinCallback callback, Object extra) throws DolphinException {
        if (callback == null) {
            DolphinLogger.getInstance().error(this.getClass().getSimpleName(), "dolphinCallback is null");
            throw new InvalidParameterException("dolphinCallback is null");
        }
        setState(1);
        this.callback = callback;
        this.extra = extra;
    }

    @Override
    public T execute() throws DolphinException {
        // An error from compute propagates and leaves the state at 2, so the task cannot be run
        // again.
        setState(2);
        T retry = compute();
        setState(4);
        return retry;
    }

    @Override
    public void cancel() {
        this.callback = null;
        try
        {
            setState(5);
        }
        catch (DolphinException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isCanceled() {
        return this.state == 5;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Copies the callback once, so a concurrent cancel that nulls the field cannot null it between
     * the check and the call. A non-null result goes to onSuccess and anything else goes to
     * onError, each with the extra given to enqueue. An exception thrown by the callback is
     * printed, not rethrown.
     */
    protected void deliverResult(T result, DolphinException error) {
        try {
            DolphinCallback dolphinCallback = this.callback;
            if (!this.isCanceled()) {
                if (dolphinCallback != null) {
                    if (result != null) {
                        dolphinCallback.onSuccess(result, this.extra);
                    } else {
                        dolphinCallback.onError(error, this.extra);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
