/*
 * Stand-in: stands in for the vendor's Wi-Fi P2P engine service com.syteza.wifip2p/.LenovoOneEngineService
 * (a separate app on the device, not part of this program). Instead of a Wi-Fi Direct group it pairs
 * with one peer engine on this machine over the loopback interface, answers the camera's
 * connection-state query from that link, and relays the camera's messages to the peer.
 */
package com.syteza.wifip2p;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Pairing: on creation the engine connects to the engine link port on the loopback address; if no
 * engine listens there it listens itself. The listening side is the group owner, which the camera
 * uses as host ("localServer": true); the connecting side gets the owner's address ("ip") to
 * connect its signalling to. The port is the system property "wifip2p.standin.port"
 * (default {@link #DEFAULT_LINK_PORT}).
 *
 * Messages are EngineMsg JSON texts: {"type", "action", "extra": {...}}, one a line on the link.
 * - msg_request / get_connect_status: answered with msg_response / get_connect_status and extra
 *   {"state": "connected" | "disconnected", "localServer", "ip"}; the same response is pushed to
 *   the registered callbacks whenever the link comes up or goes down.
 * - msg_send: relayed to the peer, whose engine hands it to its callbacks unchanged; answered with
 *   extra {"send_result": "success" | "fail"}.
 * - msg_control / show_device_list, hide_device_list: no device picker here; acknowledged.
 * - msg_control / disconnect_p2p: drops the link.
 */
public class LenovoOneEngineService extends Service {
    private static final String TAG = "LenovoOneEngineStandIn";
    public static final int DEFAULT_LINK_PORT = 38590;

    private final RemoteCallbackList<ILOEngineCallback> mCallbacks = new RemoteCallbackList<>();
    private final Object mLock = new Object();
    private Thread mLinkThread;
    private ServerSocket mServerSocket;
    private Socket mSocket;
    private PrintWriter mOut;
    private boolean mLocalServer;
    private String mPeerAddress = "";
    private volatile boolean mDestroyed;

    private final ILOEngine.Stub mBinder = new ILOEngine.Stub() {
        @Override
        public String sendMessage(String message) {
            return handleMessage(message);
        }

        @Override
        public void registerMessageCallback(ILOEngineCallback callback) {
            if (callback != null) mCallbacks.register(callback);
        }

        @Override
        public void unregisterMessageCallback(ILOEngineCallback callback) {
            if (callback != null) mCallbacks.unregister(callback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mLinkThread = new Thread(this::runLink, "EngineStandInLink");
        mLinkThread.setDaemon(true);
        mLinkThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        closeLink();
        mCallbacks.kill();
        super.onDestroy();
    }

    private String handleMessage(String message) {
        JSONObject msg;
        try {
            msg = new JSONObject(message);
        } catch (JSONException e) {
            return response("", -1, "message", "not a JSON message");
        }
        String type = msg.optString("type");
        String action = msg.optString("action");
        if ("msg_request".equals(type) && "get_connect_status".equals(action)) {
            return connectStatus();
        }
        if ("msg_send".equals(type)) {
            boolean sent = sendToPeer(message);
            return response(action, sent ? 0 : -1, "send_result", sent ? "success" : "fail");
        }
        if ("msg_control".equals(type) && "disconnect_p2p".equals(action)) {
            closeLink();
            return response(action, 0, "message", "");
        }
        if ("msg_control".equals(type)) {
            // show_device_list / hide_device_list: there is no device picker to show.
            return response(action, 0, "message", "");
        }
        return response(action, -1, "message", "unknown message");
    }

    private String connectStatus() {
        JSONObject extra = new JSONObject();
        synchronized (mLock) {
            boolean connected = mOut != null;
            put(extra, "state", connected ? "connected" : "disconnected");
            put(extra, "localServer", connected && mLocalServer);
            put(extra, "ip", connected ? mPeerAddress : "");
        }
        JSONObject json = new JSONObject();
        put(json, "type", "msg_response");
        put(json, "action", "get_connect_status");
        put(json, "code", 0);
        put(json, "extra", extra);
        return json.toString();
    }

    private static String response(String action, int code, String extraKey, Object extraValue) {
        JSONObject extra = new JSONObject();
        put(extra, extraKey, extraValue);
        JSONObject json = new JSONObject();
        put(json, "type", "msg_response");
        put(json, "action", action);
        put(json, "code", code);
        put(json, "extra", extra);
        return json.toString();
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private boolean sendToPeer(String message) {
        synchronized (mLock) {
            if (mOut == null) return false;
            mOut.println(message);
            return !mOut.checkError();
        }
    }

    /** Connects to a listening peer engine or becomes the listening one, then reads its messages. */
    private void runLink() {
        int port = Integer.getInteger("wifip2p.standin.port", DEFAULT_LINK_PORT);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        Socket socket;
        boolean localServer;
        try {
            try {
                socket = new Socket(loopback, port);
                localServer = false;
            } catch (ConnectException refused) {
                ServerSocket server = new ServerSocket();
                synchronized (mLock) {
                    if (mDestroyed) {
                        server.close();
                        return;
                    }
                    mServerSocket = server;
                }
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(loopback, port));
                socket = server.accept();
                server.close();
                localServer = true;
            }
            synchronized (mLock) {
                if (mDestroyed) {
                    socket.close();
                    return;
                }
                mSocket = socket;
                mLocalServer = localServer;
                mPeerAddress = socket.getInetAddress().getHostAddress();
                mOut = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            }
            Log.i(TAG, "linked to peer engine " + mPeerAddress + ", group owner: " + localServer);
            broadcast(connectStatus());
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                broadcast(line);
            }
        } catch (IOException e) {
            if (!mDestroyed) Log.w(TAG, "engine link: " + e.getMessage());
        }
        boolean wasLinked;
        synchronized (mLock) {
            wasLinked = mOut != null;
        }
        closeLink();
        if (wasLinked && !mDestroyed) {
            broadcast(connectStatus());
        }
    }

    private void closeLink() {
        synchronized (mLock) {
            mOut = null;
            try {
                if (mServerSocket != null) mServerSocket.close();
                if (mSocket != null) mSocket.close();
            } catch (IOException e) {
                Log.w(TAG, "close: " + e.getMessage());
            }
            mServerSocket = null;
            mSocket = null;
        }
    }

    private void broadcast(String message) {
        synchronized (mCallbacks) {
            int n = mCallbacks.beginBroadcast();
            try {
                for (int i = 0; i < n; i++) {
                    try {
                        mCallbacks.getBroadcastItem(i).onMessageReceived(message);
                    } catch (RemoteException e) {
                        Log.w(TAG, "callback: " + e.getMessage());
                    }
                }
            } finally {
                mCallbacks.finishBroadcast();
            }
        }
    }
}
