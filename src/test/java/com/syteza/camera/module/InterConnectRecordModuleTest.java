package com.syteza.camera.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.interconnect.R;
import com.syteza.camera.module.video.VideoRecordingTest;
import com.syteza.camera.ui.OnModeSelectedListener;
import com.syteza.camera.util.EngineMsg;
import com.syteza.camera.testing.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Mode 29 in the running app as the host, with a peer on this machine: the peer links to the
 * engine stand-in over loopback (so the app's engine is the group owner) and speaks the signalling
 * of the other device on the host's signalling port.
 */
@RunWith(RobolectricTestRunner.class)
public class InterConnectRecordModuleTest {
    private static final int SIGNALLING_PORT = 8888;
    private static final long WAIT_MS = 10000;

    private ActivityController<CaptureActivity> controller;
    private Line engine;
    private Line signalling;

    @After
    public void closePeer() throws IOException {
        if (controller != null) controller.pause().stop().destroy();
        if (engine != null) engine.socket.close();
        if (signalling != null) signalling.socket.close();
    }

    @Test(timeout = 120000)
    public void hostConnectsExchangesOfferAnswerAndControlMessages() throws Exception {
        CaptureActivity activity = startLinked(false);
        InterConnectRecordModule module = (InterConnectRecordModule) activity.getCurrentModule();

        // Signalling: the host listens, offers; the peer answers.
        signalling = connectWhileRunning(activity, SIGNALLING_PORT);
        JSONObject offer = new JSONObject(signalling.readLine(activity));
        assertEquals("offer", offer.getString("type"));
        assertTrue(offer.getString("sdp").startsWith("v=0"));
        signalling.send(new JSONObject().put("type", "answer").put("sdp", "v=0\r\n").toString());
        run(activity);

        // Control, host -> peer: the top switch button asks the peer to switch its camera.
        InterConnectRecordModuleUI ui = (InterConnectRecordModuleUI) module.getUI();
        ui.getCameraSwitchTopButton().performClick();
        assertEquals("DOUBLE_CLICK_SWITCH_CAMERA", new EngineMsg(engine.readLine(activity)).getExtraMessage());
        // Control, peer -> host: the peer's torch state shows on the host's remote flash button.
        engine.send(new EngineMsg(EngineMsg.Type.MSG_SEND, "", "DONKEY_FLASH_STATE_ON").toString());
        for (int i = 0; i < 50 && !(Boolean) ReflectionHelpers.getField(ui, "mRemoteFlashOn"); i++) {
            run(activity);
        }
        assertTrue((Boolean) ReflectionHelpers.getField(ui, "mRemoteFlashOn"));
    }

    /** A record start on the host records its mixed, local and remote tracks and tells the peer. */
    @Test(timeout = 120000)
    public void hostRecordStartRecordsMixedLocalAndRemoteTracks() throws Exception {
        CameraServicesImpl.instance().getSettingsManager().set("default_scope", "pref_video_save_counts",
                RuntimeEnvironment.getApplication().getString(R.string.two_single_and_one_mix));
        CaptureActivity activity = startLinked(false);
        signalling = connectWhileRunning(activity, SIGNALLING_PORT);
        signalling.readLine(activity);
        signalling.send(new JSONObject().put("type", "answer").put("sdp", "v=0\r\n").toString());
        InterConnectRecordModule module = (InterConnectRecordModule) activity.getCurrentModule();
        assertTrue(AppHost.runUntil(activity, module::isServerAndConnected, WAIT_MS));

        activity.findViewById(com.syteza.camera.R.id.shutter_button).performClick();
        assertEquals("ANIMATE_TO_RECORD_START", new EngineMsg(engine.readLine(activity)).getExtraMessage());
        for (int i = 0; i < 10; i++) run(activity);
        VideoRecordingTest.stop(activity);
        assertEquals("ANIMATE_TO_RECORD_END", new EngineMsg(engine.readLine(activity)).getExtraMessage());

        List<String> tracks = new ArrayList<>();
        assertTrue(AppHost.runUntil(activity, () -> savedVideos(activity, tracks) == 3, WAIT_MS));
        Collections.sort(tracks);
        // The mixed track is recorded upright, the local and remote ones as the cameras see them.
        assertEquals(Arrays.asList("1080x1920", "1920x1080", "1920x1080"), tracks);
    }

    /** Finished video rows in DCIM/Camera with content; their resolutions go to tracks. */
    private static int savedVideos(CaptureActivity activity, List<String> tracks) {
        tracks.clear();
        try (Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.IS_PENDING,
                        MediaStore.Video.Media.RELATIVE_PATH, MediaStore.Video.Media.SIZE}, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getInt(1) == 0 && c.getString(2).startsWith("DCIM/Camera") && c.getLong(3) > 0) {
                    tracks.add(c.getString(0));
                }
            }
        }
        return tracks.size();
    }

    /** "Address already in use": the host takes a new signalling client and listens once the port is free. */
    @Test(timeout = 60000)
    public void hostWhoseSignallingPortIsTakenListensOnceItIsFree() throws Exception {
        ServerSocket taken = new ServerSocket(SIGNALLING_PORT, 1, InetAddress.getLoopbackAddress());
        CaptureActivity activity = startLinked(false);
        for (int i = 0; i < 10; i++) run(activity);
        taken.close();
        signalling = connectWhileRunning(activity, SIGNALLING_PORT);
        assertEquals("offer", new JSONObject(signalling.readLine(activity)).getString("type"));
    }

    /** "Connection refused": the other device calls the host again a second later, then answers its offer. */
    @Test(timeout = 60000)
    public void peerRefusedByTheHostCallsAgainAndAnswers() throws Exception {
        CaptureActivity activity = startLinked(true);
        for (int i = 0; i < 15; i++) run(activity);
        try (ServerSocket host = new ServerSocket(SIGNALLING_PORT, 1, InetAddress.getLoopbackAddress())) {
            host.setSoTimeout(100);
            Socket accepted = null;
            for (int i = 0; i < 50 && accepted == null; i++) {
                try {
                    accepted = host.accept();
                } catch (java.net.SocketTimeoutException e) {
                    run(activity);
                }
            }
            assertNotNull("the peer did not call again", accepted);
            signalling = new Line(accepted);
        }
        signalling.send(new JSONObject().put("type", "offer").put("sdp", "v=0\r\n").toString());
        assertEquals("answer", new JSONObject(signalling.readLine(activity)).getString("type"));
    }

    /** "Connection timed out": the other device shows the connection error. */
    @Test(timeout = 60000)
    public void peerWhoseCallTimesOutShowsTheConnectError() throws Exception {
        ServerSocket full = new ServerSocket(SIGNALLING_PORT, 1, InetAddress.getLoopbackAddress());
        try {
            for (int i = 0; i < 4; i++) {
                try {
                    new Socket().connect(full.getLocalSocketAddress(), 200);
                } catch (IOException queueFull) {
                    break;
                }
            }
            CaptureActivity activity = startLinked(true);
            long end = System.currentTimeMillis() + 15000;
            while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
                run(activity);
                Thread.sleep(100);
            }
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            full.close();
        }
    }

    /**
     * Launches the app on Wi-Fi with its engine linked to the peer's engine, and enters mode 29.
     * The side that listens on the engine link is the group owner (host); asPeer makes the app the
     * connecting side.
     */
    private CaptureActivity startLinked(boolean asPeer) throws Exception {
        int port = freePort();
        System.setProperty("wifip2p.standin.port", String.valueOf(port));
        onWifi();
        ServerSocket owner = asPeer ? new ServerSocket(port, 1, InetAddress.getLoopbackAddress()) : null;
        controller = AppHost.launch(null);
        CaptureActivity activity = controller.get();
        if (owner != null) {
            owner.setSoTimeout((int) WAIT_MS);
            engine = new Line(owner.accept());
            owner.close();
        } else {
            engine = Line.connect(port);
        }
        selectMode(activity, 29);
        return activity;
    }

    // ---- host side: the device's Wi-Fi, the mode bar ----

    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /** Switches modes through the mode bar, as a swipe would. */
    private static void selectMode(CaptureActivity activity, int mode) {
        OnModeSelectedListener modeBar = ReflectionHelpers.getField(
                activity.findViewById(com.syteza.camera.R.id.mode_bar), "mListener");
        modeBar.onModeChanged(mode);
        AppHost.drawFrames(activity, 3);
    }

    /** Lets 100 ms pass on the device: delayed posts run and a preview frame is drawn. */
    private static void run(CaptureActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppHost.drawFrames(activity, 1);
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** Keeps the app running (frames, loopers) until the host's signalling accepts on loopback. */
    private static Line connectWhileRunning(CaptureActivity activity, int port) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            try {
                return new Line(new Socket(InetAddress.getLoopbackAddress(), port));
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                run(activity);
                Thread.sleep(20);
            }
        }
    }

    /** One line-based TCP link of the peer. */
    static final class Line {
        final Socket socket;
        final BufferedReader in;
        final PrintWriter out;

        Line(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(100);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        }

        static Line connect(int port) throws Exception {
            long end = System.currentTimeMillis() + WAIT_MS;
            while (true) {
                try {
                    return new Line(new Socket(InetAddress.getLoopbackAddress(), port));
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end) throw e;
                    Thread.sleep(50);
                }
            }
        }

        void send(String line) {
            out.println(line);
        }

        /** Reads the next line, running the app's loopers meanwhile. */
        String readLine(CaptureActivity activity) throws Exception {
            long end = System.currentTimeMillis() + WAIT_MS;
            while (System.currentTimeMillis() < end) {
                try {
                    String line = in.readLine();
                    if (line != null) return line;
                    throw new IOException("peer closed");
                } catch (java.net.SocketTimeoutException e) {
                    run(activity);
                }
            }
            throw new AssertionError("no message within " + WAIT_MS + " ms");
        }
    }
}
