package com.syteza.camera.connection;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;

/**
 * A signalling channel between two peers: joins a room, carries the session descriptions and ICE
 * candidates, and reports what the other side sends through {@link SignalingEvents}.
 */
public interface AppRTCClient {

    /**
     * Where to connect. The room id names the peer: its address for a client, "0.0.0.0" to wait
     * for the peer as host. The room URL and URL parameters belong to web-based signalling and are
     * not used by the direct client.
     */
    class RoomConnectionParameters {
        public final String roomUrl;
        public final String roomId;

        public RoomConnectionParameters(String roomUrl, String roomId, boolean loopback, String urlParameters) {
            this.roomUrl = roomUrl;
            this.roomId = roomId;
        }
    }

    /** Asynchronously connects to the room; the outcome arrives through SignalingEvents. */
    void connectToRoom(RoomConnectionParameters connectionParameters);

    /** Sends the initiator's offer. */
    void sendOfferSdp(final SessionDescription sdp);

    /** Sends the answer to the offer. */
    void sendAnswerSdp(final SessionDescription sdp);

    void sendLocalIceCandidate(final IceCandidate candidate);

    void sendLocalIceCandidateRemovals(final IceCandidate[] candidates);

    /** Leaves the room and closes the channel; the client is not used again afterwards. */
    void disconnectFromRoom();

    /**
     * What is known once the room is joined: whether this side makes the offer, and for the other
     * side the offer (and candidates) already received.
     */
    class SignalingParameters {
        public final List<PeerConnection.IceServer> iceServers;
        public final boolean initiator;
        public final SessionDescription offerSdp;
        public final List<IceCandidate> iceCandidates;

        public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator,
                                   SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    /** Signalling callbacks, called on the client's own thread. */
    interface SignalingEvents {
        /** The room is joined (host: the peer arrived; client: the host's offer arrived). */
        void onConnectedToRoom(final SignalingParameters params);

        void onRemoteDescription(final SessionDescription sdp);

        void onRemoteIceCandidate(final IceCandidate candidate);

        void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates);

        /** The other side closed the channel. */
        void onChannelClose();

        /** The channel failed; the description carries the socket's own message. */
        void onChannelError(final String description);
    }
}
