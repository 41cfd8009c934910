/*
 * Runs DirectRTCClient against a ServerSocket on loopback that plays the host: the test writes
 * JSON lines to the accepted socket and reads the client's replies, while the client's callbacks
 * are queued in Events and taken off in order. The other tests provoke socket failures (refused,
 * address in use, timed out) and check the text passed to onChannelError. Every socket a test
 * opens goes into closeables, and the @After step disconnects the client before closing them.
 */
package com.syteza.camera.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Direct signalling on the loopback interface: the other device's side against a host that is a
 * plain socket here, and the socket errors the module tells apart by their text.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectRTCClientTest {
    private final Events events = new Events();
    private final DirectRTCClient client = new DirectRTCClient(events);
    private final List<AutoCloseable> closeables = new ArrayList<>();

    /**
     * JUnit runs this after each test, failed ones too, so no client or socket outlives its test.
     */
    @After
    public void close() throws Exception {
        client.disconnectFromRoom();
        for (AutoCloseable c : closeables) c.close();
    }

    @Test(timeout = 10000)
    public void clientJoinsOnTheHostsOfferAndAnswersIt() throws Exception {
        // A backlog of 50 lets the client's connection wait in the queue until accept is called.
        ServerSocket host = listen(50);
        client.connectToRoom(room("127.0.0.1:" + host.getLocalPort()));
        Socket peer = host.accept();
        closeables.add(peer);
        PrintWriter out = new PrintWriter(new OutputStreamWriter(peer.getOutputStream(), StandardCharsets.UTF_8), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));

        // Messages are one JSON object per line; the writer flushes on each println, so the client
        // gets each line at once.
        out.println(new JSONObject().put("type", "offer").put("sdp", "v=0 offer").toString());
        out.println(new JSONObject().put("type", "candidate").put("label", 0).put("id", "video")
                .put("candidate", "candidate:1 1 udp 1 127.0.0.1 9 typ host").toString());
        // The offer comes back as the first event with initiator false; next fails the test if
        // nothing arrives within 5 s.
        AppRTCClient.SignalingParameters joined = (AppRTCClient.SignalingParameters) events.next();
        assertFalse(joined.initiator);
        assertEquals(SessionDescription.Type.OFFER, joined.offerSdp.type);
        assertEquals("v=0 offer", joined.offerSdp.description);
        // The candidate's "id" field becomes sdpMid and its "candidate" text becomes sdp.
        IceCandidate candidate = (IceCandidate) events.next();
        assertEquals("video", candidate.sdpMid);
        assertEquals("candidate:1 1 udp 1 127.0.0.1 9 typ host", candidate.sdp);

        client.sendAnswerSdp(new SessionDescription(SessionDescription.Type.ANSWER, "v=0 answer"));
        // Blocks until the client writes its answer line; the test's 10 s timeout bounds the wait.
        JSONObject answer = new JSONObject(in.readLine());
        assertEquals("answer", answer.getString("type"));
        assertEquals("v=0 answer", answer.getString("sdp"));

        // Closing the peer's end must reach the client as a channel close, not as an error.
        peer.close();
        assertEquals("closed", events.next());
    }

    @Test(timeout = 10000)
    public void hostClosingBeforeItsOfferReportsTheClose() throws Exception {
        ServerSocket host = listen(50);
        client.connectToRoom(room("127.0.0.1:" + host.getLocalPort()));
        // The host accepts and closes at once, before any offer, and this too must be reported as
        // a close.
        host.accept().close();
        assertEquals("closed", events.next());
    }

    @Test(timeout = 10000)
    public void connectingWhereNobodyListensReportsConnectionRefused() throws Exception {
        int port;
        // Binding and at once closing a socket yields a port nobody listens on right after, so the
        // client's connect is refused.
        try (ServerSocket gone = listen(1)) {
            port = gone.getLocalPort();
        }
        client.connectToRoom(room("127.0.0.1:" + port));
        events.expectError("Connection refused", 5);
    }

    @Test(timeout = 10000)
    public void listeningOnAPortInUseReportsAddressAlreadyInUse() throws Exception {
        ServerSocket taken = listen(1);
        client.connectToRoom(room("0.0.0.0:" + taken.getLocalPort()));
        events.expectError("Address already in use", 5);
    }

    /** A host whose accept queue is full answers no handshake: the connect runs into its timeout. */
    @Test(timeout = 20000)
    public void connectingToAHostThatNeverAcceptsReportsConnectionTimedOut() throws Exception {
        ServerSocket full = listen(1);
        // With backlog 1 and no accept, each filler takes a queue slot; a connect that fails
        // within 200 ms means the queue is full and ends the loop, at most after 4 tries.
        for (int i = 0; i < 4; i++) {
            Socket filler = new Socket();
            closeables.add(filler);
            try {
                filler.connect(full.getLocalSocketAddress(), 200);
            } catch (IOException queueFull) {
                break;
            }
        }
        client.connectToRoom(room("127.0.0.1:" + full.getLocalPort()));
        // Up to 15 s for the client to give up on its connect, inside the test's 20 s limit.
        events.expectError("Connection timed out", 15);
    }

    private ServerSocket listen(int backlog) throws IOException {
        ServerSocket s = new ServerSocket();
        // Port 0 lets the system pick a free port; the socket joins closeables so @After closes
        // it.
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), backlog);
        closeables.add(s);
        return s;
    }

    private static AppRTCClient.RoomConnectionParameters room(String id) {
        // Only the room id is set; the other arguments are null or false.
        return new AppRTCClient.RoomConnectionParameters(null, id, false, null);
    }

    /** What the client reports, in order: parameters, candidates, "closed", errors as "error:..". */
    private static final class Events implements AppRTCClient.SignalingEvents {
        /**
         * A blocking queue lets the test thread wait for events added by whichever thread runs the
         * callbacks, in the order they were added.
         */
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

        Object next() throws InterruptedException {
            Object o = queue.poll(5, TimeUnit.SECONDS);
            assertNotNull("no signalling event within 5 s", o);
            return o;
        }

        /**
         * Passes only when the next event within the given seconds is an error string holding
         * text; a timeout gives null, which is no String and so fails as well.
         */
        void expectError(String text, int seconds) throws InterruptedException {
            Object o = queue.poll(seconds, TimeUnit.SECONDS);
            assertTrue("expected error with \"" + text + "\", got " + o,
                    o instanceof String && ((String) o).startsWith("error:") && ((String) o).contains(text));
        }

        @Override public void onConnectedToRoom(AppRTCClient.SignalingParameters params) { queue.add(params); }
        @Override public void onRemoteDescription(SessionDescription sdp) { queue.add(sdp); }
        @Override public void onRemoteIceCandidate(IceCandidate candidate) { queue.add(candidate); }
        @Override public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) { queue.add(candidates); }
        /**
         * Close and error are turned into strings so the tests compare them directly.
         */
        @Override public void onChannelClose() { queue.add("closed"); }
        @Override public void onChannelError(String description) { queue.add("error:" + description); }
    }
}
