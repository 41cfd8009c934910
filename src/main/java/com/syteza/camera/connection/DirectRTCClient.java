/*
 * Runs the signalling for one peer connection over a plain socket. connectToRoom starts a
 * TcpChannel thread that accepts or connects, then reads lines. Each connect, line, error and
 * close it sees is posted back to the executor, where the handlers first check that it came from
 * the current channel. roomState goes from NEW to CONNECTED (the host once the peer is accepted,
 * the client once the offer arrives), then to CLOSED or ERROR. The send methods act only in
 * CONNECTED, and each move into ERROR is reported once through onChannelError.
 */
package com.syteza.camera.connection;

import com.syteza.camera.developer.debug.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Signalling straight over TCP, without a room server. A room id of "0.0.0.0" listens for the
 * peer (this side is the host and makes the offer); any other room id is the host's address
 * ("address" or "address:port") to connect to. Messages are one JSON object a line:
 * {"type":"offer"|"answer","sdp":...}, {"type":"candidate","label":..,"id":..,"candidate":..} and
 * {"type":"remove-candidates","candidates":[...]}. Errors carry the socket's own message
 * ("Connection refused", "Address already in use", "Connection timed out").
 * All state changes and callbacks run on one executor thread.
 */
public class DirectRTCClient implements AppRTCClient {
    private static final Log.Tag TAG = new Log.Tag("DirectRTCClient");
    private static final String LISTEN_ADDRESS = "0.0.0.0";
    /**
     * Port used when the room id carries none.
     */
    private static final int DEFAULT_PORT = 8888;
    /**
     * Limit on the client's connect only; the host's accept waits with no limit.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    private enum ConnectionState { NEW, CONNECTED, CLOSED, ERROR }

    /**
     * The one thread that reads and writes channel, roomState and roomId, so those fields carry no
     * locks.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final SignalingEvents events;
    private TcpChannel channel;
    private ConnectionState roomState = ConnectionState.NEW;
    private String roomId;

    public DirectRTCClient(SignalingEvents events) {
        this.events = events;
    }

    @Override
    public void connectToRoom(RoomConnectionParameters connectionParameters) {
        executor.execute(() -> {
            if (channel != null && (roomState == ConnectionState.NEW || roomState == ConnectionState.CONNECTED)
                    && connectionParameters.roomId.equals(roomId)) {
                // The same room asked for again (two status answers): keep the live channel.
                Log.w(TAG, "Already connecting to room " + roomId);
                return;
            }
            // Any older channel is closed first; its late events are then dropped by the from !=
            // channel checks in the handlers.
            if (channel != null) {
                channel.close();
            }
            roomState = ConnectionState.NEW;
            roomId = connectionParameters.roomId;
            String host = connectionParameters.roomId;
            int port = DEFAULT_PORT;
            int colon = host.lastIndexOf(':');
            if (colon > 0 && host.indexOf(':') == colon) {
                try {
                    port = Integer.parseInt(host.substring(colon + 1));
                    host = host.substring(0, colon);
                } catch (NumberFormatException e) {
                    // roomId is already updated and the state becomes ERROR, so asking for the
                    // same room again builds a new channel instead of returning early.
                    reportError("Invalid port in room id: " + connectionParameters.roomId);
                    return;
                }
            }
            channel = new TcpChannel(host, port, LISTEN_ADDRESS.equals(host));
            channel.start();
        });
    }

    @Override
    public void disconnectFromRoom() {
        // The close runs as a queued task, and shutdown still lets queued tasks finish, so sends
        // queued earlier go out before the socket closes; afterwards post drops whatever the
        // channel thread still reports.
        executor.execute(() -> {
            roomState = ConnectionState.CLOSED;
            if (channel != null) {
                channel.close();
                channel = null;
            }
        });
        executor.shutdown();
    }

    @Override
    public void sendOfferSdp(final SessionDescription sdp) {
        executor.execute(() -> {
            // Only the host may send the offer; the client side answers it.
            if (roomState != ConnectionState.CONNECTED || !channel.isServer) {
                reportError("Sending offer SDP in non connected state or as client.");
                return;
            }
            JSONObject json = new JSONObject();
            jsonPut(json, "type", "offer");
            jsonPut(json, "sdp", sdp.description);
            channel.send(json.toString());
        });
    }

    @Override
    public void sendAnswerSdp(final SessionDescription sdp) {
        executor.execute(() -> {
            if (roomState != ConnectionState.CONNECTED) {
                reportError("Sending answer SDP in non connected state.");
                return;
            }
            JSONObject json = new JSONObject();
            jsonPut(json, "type", "answer");
            jsonPut(json, "sdp", sdp.description);
            channel.send(json.toString());
        });
    }

    @Override
    public void sendLocalIceCandidate(final IceCandidate candidate) {
        executor.execute(() -> {
            if (roomState != ConnectionState.CONNECTED) {
                reportError("Sending ICE candidate in non connected state.");
                return;
            }
            JSONObject json = toJsonCandidate(candidate);
            jsonPut(json, "type", "candidate");
            channel.send(json.toString());
        });
    }

    @Override
    public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates) {
        executor.execute(() -> {
            if (roomState != ConnectionState.CONNECTED) {
                reportError("Sending ICE candidate removals in non connected state.");
                return;
            }
            JSONArray array = new JSONArray();
            // Each removal uses the same label, id and candidate fields as a single candidate, so
            // toJavaCandidate reads both kinds.
            for (IceCandidate candidate : candidates) {
                array.put(toJsonCandidate(candidate));
            }
            JSONObject json = new JSONObject();
            jsonPut(json, "type", "remove-candidates");
            jsonPut(json, "candidates", array);
            channel.send(json.toString());
        });
    }

    // ---- channel events, on the executor ----

    private void onTcpConnected(TcpChannel from) {
        // Events from a channel that has since been closed or replaced are dropped here, as in the
        // other handlers.
        if (from != channel) return;
        // A client stays NEW on connect; it joins only when the offer arrives in onTcpMessage.
        if (from.isServer) {
            // The host makes the offer as soon as the peer is there.
            roomState = ConnectionState.CONNECTED;
            events.onConnectedToRoom(new SignalingParameters(new ArrayList<PeerConnection.IceServer>(),
                    true, null, null));
        }
    }

    private void onTcpMessage(TcpChannel from, String message) {
        if (from != channel) return;
        try {
            JSONObject json = new JSONObject(message);
            String type = json.optString("type");
            // Candidates and removals are passed on in any state; only offers and answers check
            // which side received them. A message without a known type ends in the Unexpected
            // message error.
            if ("candidate".equals(type)) {
                events.onRemoteIceCandidate(toJavaCandidate(json));
            } else if ("remove-candidates".equals(type)) {
                JSONArray array = json.getJSONArray("candidates");
                IceCandidate[] candidates = new IceCandidate[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    candidates[i] = toJavaCandidate(array.getJSONObject(i));
                }
                events.onRemoteIceCandidatesRemoved(candidates);
            } else if ("answer".equals(type)) {
                // Only the host, which sent the offer, expects an answer; a client receiving one
                // reports an error.
                if (from.isServer) {
                    events.onRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER,
                            json.getString("sdp")));
                } else {
                    reportError("Unexpected answer: " + message);
                }
            } else if ("offer".equals(type)) {
                if (!from.isServer) {
                    // The client joins the room when the host's offer arrives.
                    roomState = ConnectionState.CONNECTED;
                    events.onConnectedToRoom(new SignalingParameters(new ArrayList<PeerConnection.IceServer>(),
                            false, new SessionDescription(SessionDescription.Type.OFFER, json.getString("sdp")),
                            null));
                } else {
                    reportError("Unexpected offer: " + message);
                }
            } else {
                reportError("Unexpected message: " + message);
            }
        } catch (JSONException e) {
            reportError("TCP message JSON parsing error: " + e.toString());
        }
    }

    private void onTcpError(TcpChannel from, String description) {
        if (from != channel) return;
        reportError(description);
    }

    private void onTcpClose(TcpChannel from) {
        if (from != channel) return;
        // A close after an error or a disconnect is not reported, and a second close is ignored
        // because the state is then CLOSED.
        if (roomState == ConnectionState.NEW || roomState == ConnectionState.CONNECTED) {
            roomState = ConnectionState.CLOSED;
            events.onChannelClose();
        }
    }

    private void reportError(final String errorMessage) {
        Log.e(TAG, "Error: " + errorMessage);
        // Later errors while already in ERROR are only logged, so the listener hears about the
        // first failure once.
        if (roomState != ConnectionState.ERROR) {
            roomState = ConnectionState.ERROR;
            events.onChannelError(errorMessage);
        }
    }

    private void post(Runnable runnable) {
        // Once disconnectFromRoom has shut the executor down, events from the channel thread are
        // dropped instead of raising RejectedExecutionException.
        if (!executor.isShutdown()) {
            executor.execute(runnable);
        }
    }

    private static void jsonPut(JSONObject json, String key, Object value) {
        // Turns the checked JSONException into an unchecked one, so the message-building code
        // inside the executor lambdas needs no try block.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject toJsonCandidate(final IceCandidate candidate) {
        JSONObject json = new JSONObject();
        // label carries the m-line index as a number and id carries the media id; toJavaCandidate
        // reads them back with getInt and getString.
        jsonPut(json, "label", candidate.sdpMLineIndex);
        jsonPut(json, "id", candidate.sdpMid);
        jsonPut(json, "candidate", candidate.sdp);
        return json;
    }

    private static IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    /**
     * One TCP connection on its own thread: accept (host) or connect (client), then read lines
     * until the peer closes. Everything it learns is posted to the executor.
     */
    private class TcpChannel extends Thread {
        final boolean isServer;
        private final String host;
        private final int port;
        /**
         * Set by close under the lock and read by the thread; once it is set, the thread posts no
         * error, since any failure then comes from the close itself.
         */
        private volatile boolean closed;
        private ServerSocket serverSocket;
        private Socket socket;
        private PrintWriter out;

        TcpChannel(String host, int port, boolean isServer) {
            super("DirectRTCClient-TCP");
            setDaemon(true);
            this.host = host;
            this.port = port;
            this.isServer = isServer;
        }

        @Override
        public void run() {
            Socket connected;
            try {
                if (isServer) {
                    ServerSocket server = new ServerSocket();
                    // Checking closed and storing the socket under one lock means either close
                    // sees the socket and closes it, or this thread sees closed and stops, so no
                    // socket is left open after a close.
                    synchronized (this) {
                        if (closed) {
                            server.close();
                            return;
                        }
                        serverSocket = server;
                    }
                    server.setReuseAddress(true);
                    server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
                    // Blocks until a peer connects; close unblocks it by closing the server
                    // socket, and the resulting exception is not reported because closed is set.
                    connected = server.accept();
                    synchronized (this) {
                        // Cleared before closing, so a later close call does not try to close it
                        // again.
                        serverSocket = null;
                    }
                    server.close();
                } else {
                    connected = new Socket();
                    synchronized (this) {
                        if (closed) {
                            return;
                        }
                        socket = connected;
                    }
                    // Blocks up to CONNECT_TIMEOUT_MS; a timeout is caught below before the
                    // general IOException, since SocketTimeoutException is one of its subclasses.
                    connected.connect(new InetSocketAddress(InetAddress.getByName(host), port), CONNECT_TIMEOUT_MS);
                }
                synchronized (this) {
                    if (closed) {
                        connected.close();
                        return;
                    }
                    socket = connected;
                    // Auto-flush is on, so each println in send goes out at once.
                    out = new PrintWriter(new OutputStreamWriter(connected.getOutputStream(), StandardCharsets.UTF_8), true);
                }
            } catch (SocketTimeoutException e) {
                // A timed-out connect reports "Connect timed out"; say it as the OS does.
                if (!closed) post(() -> onTcpError(this, "Failed to connect: Connection timed out"));
                return;
            } catch (IOException e) {
                if (!closed) post(() -> onTcpError(this, (isServer ? "Failed to listen: " : "Failed to connect: ") + e.getMessage()));
                return;
            }
            post(() -> onTcpConnected(this));
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(connected.getInputStream(), StandardCharsets.UTF_8));
                String line;
                // readLine returns null when the peer closes its end, which ends the loop and
                // reports onTcpClose; each line becomes one message, posted in order.
                while ((line = in.readLine()) != null) {
                    final String message = line;
                    post(() -> onTcpMessage(this, message));
                }
            } catch (IOException e) {
                if (!closed) post(() -> onTcpError(this, "Failed to read from socket: " + e.getMessage()));
                return;
            }
            post(() -> onTcpClose(this));
        }

        /** Called on the executor. */
        void send(String message) {
            PrintWriter writer;
            synchronized (this) {
                writer = out;
            }
            // out stays null until the connection is made, so sending before then reports an
            // error.
            if (writer == null) {
                reportError("Sending data on closed socket.");
                return;
            }
            writer.println(message);
            // PrintWriter swallows IOExceptions; checkError flushes and reports whether any write
            // has failed.
            if (writer.checkError()) {
                reportError("Failed to write to socket.");
            }
        }

        void close() {
            // Closing the sockets wakes the thread from accept, connect or readLine.
            synchronized (this) {
                closed = true;
                try {
                    if (serverSocket != null) serverSocket.close();
                    if (socket != null) socket.close();
                } catch (IOException e) {
                    Log.w(TAG, "Failed to close socket: " + e.getMessage());
                }
            }
        }
    }
}
