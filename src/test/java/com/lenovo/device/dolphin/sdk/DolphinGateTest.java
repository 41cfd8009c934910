/*
 * Checks that Dolphin's init refuses to finish without the media permission or a licence, and that
 * every engine getter then throws. The init helper blocks on a future that the callback completes:
 * null on success, the error code on failure. assertRefused expects a getter to throw with one
 * given code.
 */
package com.lenovo.device.dolphin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.lenovo.device.dolphin.sdk.DolphinException.ErrorCode;
import com.lenovo.device.dolphin.sdk.callback.InitCallback;
import com.lenovo.device.dolphin.sdk.model.InitResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DolphinGateTest {

    /** The error init reports (null on success), waiting for its background thread. */
    private static ErrorCode init() throws Exception {
        // init reports on a background thread, so the future joins the result back to the test
        // thread. get throws TimeoutException after 10 seconds if neither callback fires, which
        // fails the test.
        CompletableFuture<ErrorCode> outcome = new CompletableFuture<>();
        Dolphin.getInstance().init(RuntimeEnvironment.getApplication(), "YOUR_DOLPHIN_AK", "YOUR_DOLPHIN_SK",
                new InitCallback() {
                    @Override
                    public void onSuccess(InitResult initResult) {
                        // Null stands for success, so callers compare the result straight against
                        // an expected error code.
                        outcome.complete(null);
                    }

                    @Override
                    public void onError(DolphinException exception) {
                        outcome.complete(exception.getErrorCode());
                    }
                });
        return outcome.get(10, TimeUnit.SECONDS);
    }

    /**
     * Needed because Supplier cannot throw the checked DolphinException.
     */
    private interface Getter {
        Object get() throws DolphinException;
    }

    private static void assertRefused(ErrorCode expected, Getter getter) {
        try {
            getter.get();
            // fail throws an AssertionError, not a DolphinException, so the catch below does not
            // swallow it.
            fail("engine handed out without a licence");
        } catch (DolphinException e) {
            assertEquals(expected, e.getErrorCode());
        }
    }

    @Test
    public void initWithoutTheMediaPermissionStopsBeforeTheLicence() throws Exception {
        // No permissions have been granted here, so init stops at the media-image check and never
        // reaches the licence.
        assertEquals(ErrorCode.NO_READ_MEDIA_IMAGE_PERMISSION, init());
        assertFalse(Dolphin.getInstance().isInited());
    }

    @Test
    public void refusedLicenceLeavesEveryEngineClosed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.INTERNET);
        // Local licence and cloud sign-in both refuse: init fails and the SDK stays uninitialised.
        assertEquals(ErrorCode.TOKEN_INIT_FAILED, init());
        // None means neither the local nor the cloud start succeeded.
        assertEquals(InitResult.None, Dolphin.getInstance().getInitResult());
        Dolphin dolphin = Dolphin.getInstance();
        // LOCAL requests fail with DOLPHIN_NOT_INIT, while CLOUD requests fail with
        // DOLPHIN_ONLINE_NOT_INIT.
        assertRefused(ErrorCode.DOLPHIN_NOT_INIT, () -> dolphin.getImageEngine(Dolphin.EngineType.LOCAL));
        assertRefused(ErrorCode.DOLPHIN_ONLINE_NOT_INIT, () -> dolphin.getImageEngine(Dolphin.EngineType.CLOUD));
        assertRefused(ErrorCode.DOLPHIN_NOT_INIT, dolphin::getTrackingEngine);
        assertRefused(ErrorCode.DOLPHIN_NOT_INIT, () -> dolphin.getOcrEngine(Dolphin.EngineType.LOCAL));
        assertRefused(ErrorCode.DOLPHIN_ONLINE_NOT_INIT, () -> dolphin.getOcrEngine(Dolphin.EngineType.CLOUD));
        assertRefused(ErrorCode.DOLPHIN_NOT_INIT, dolphin::getLogEngine);
    }
}
