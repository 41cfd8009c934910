/*
 * Wraps one WebRTC peer connection that sends a local video track and an audio track, and reports
 * descriptions, candidates, connection state, stats and errors to a PeerConnectionEvents listener.
 * Every public call posts its work to one single-thread executor, so calls run in the order they
 * are made: createPeerConnectionFactory, then createPeerConnection, then createOffer or
 * createAnswer together with setRemoteDescription. WebRTC observer callbacks are re-posted to the
 * same executor, so most fields are touched from that thread only. The exceptions are videoSource
 * and videoSourceStarted, which startVideoSource uses from any thread. Remote candidates wait in a
 * queue until both descriptions are set.
 */
package com.syteza.camera.connection;

import android.content.Context;

import com.syteza.camera.developer.debug.Log;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CapturerObserver;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One WebRTC peer connection: the factory, a video track fed by {@link #startVideoSource} (and an
 * audio track), offer/answer and ICE handling, with the outcome reported through
 * {@link PeerConnectionEvents}. All WebRTC calls run on one executor thread.
 *
 * Without the WebRTC native library (it is built for Android devices only, so a JVM host has none)
 * the factory cannot be made; the client then takes a plain path: offer and answer are plain SDP
 * texts with no media, the connection counts as connected once both descriptions are set, and
 * frames given to startVideoSource are dropped. Signalling and control keep working.
 */
public class PeerConnectionClient {
    private static final Log.Tag TAG = new Log.Tag("PeerConnectionClient");
    /**
     * The IDs given to the local video track, the audio track and the stream both are added under.
     * Each client creates at most one of each.
     */
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String STREAM_ID = "ARDAMS";

    /**
     * Runs every WebRTC call and every event in submission order. close shuts it down as its last
     * step, after which the executor rejects new work.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context appContext;
    private final EglBase rootEglBase;
    private final PeerConnectionParameters peerConnectionParameters;
    private final PeerConnectionEvents events;
    /**
     * Used only when createPeerConnection is given a capturer, which renders into it.
     */
    private final SurfaceTextureHelper surfaceTextureHelper;
    private final PCObserver pcObserver = new PCObserver();
    /**
     * One instance serves both the create and the set steps for local and remote descriptions, so
     * its callbacks cannot tell which call finished and have to read the connection's state
     * instead.
     */
    private final SDPObserver sdpObserver = new SDPObserver();

    /**
     * Stays null until the factory task succeeds, and stays null on the plain path.
     */
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    /**
     * Set when factory creation throws LinkageError. After that, createOffer, createAnswer and
     * setRemoteDescription take their plain branches, and the WebRTC-only methods find
     * peerConnection null and do nothing.
     */
    private boolean plainPath;
    /**
     * Volatile because startVideoSource and stopVideoSource read it outside the executor. It is
     * published only after the video track has been added, so frames pushed earlier are dropped.
     */
    private volatile VideoSource videoSource;
    /**
     * Records whether onCapturerStarted has been sent, so the capturer observer sees one start
     * before the first frame and one stop after the last frame.
     */
    private volatile boolean videoSourceStarted;
    private VideoCapturer videoCapturer;
    private VideoTrack localVideoTrack;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    /**
     * Kept on its own so that the audio track created later in createPeerConnection starts with
     * the last requested value.
     */
    private boolean enableAudio = true;
    /**
     * Taken from the signalling parameters, then overwritten by createOffer (true) or createAnswer
     * (false). On the plain path it chooses the direction line of the SDP.
     */
    private boolean isInitiator;
    /**
     * Once set by reportError, nearly every later operation is skipped, and no further error
     * events are sent.
     */
    private boolean isError;
    /**
     * On the WebRTC path it holds a created description until the set succeeds, and is cleared
     * after being sent. On the plain path it stays set, so onPlainDescriptionsSet can pair it with
     * remoteSdp.
     */
    private SessionDescription localSdp;
    private SessionDescription remoteSdp;
    /**
     * While non-null, remote candidates are held here. drainCandidates adds them and sets the
     * field to null, after which candidates go straight to the connection. createPeerConnection
     * creates a fresh list.
     */
    private List<IceCandidate> queuedRemoteCandidates;
    private Timer statsTimer;

    /**
     * Peer connection settings. Only the video ones are used here; the others (loopback, tracing,
     * FlexFEC, audio codec and processing, event log, data channel) are taken for the caller's
     * argument list and left at the WebRTC defaults.
     */
    public static class PeerConnectionParameters {
        /**
         * When false, no video track is created and offers and answers ask not to receive video.
         */
        public final boolean videoCallEnabled;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        /**
         * Only compared with "H264 High", which turns on the H264 High profile in the hardware
         * encoder factory.
         */
        public final String videoCodec;
        /**
         * Chooses the EGL-backed default codec factories over the software-only ones.
         */
        public final boolean videoCodecHwAcceleration;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                                        int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                                        String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                                        boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                        boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                                        DataChannel.Init dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
        }
    }

    /** Peer connection events, called on the client's executor thread. */
    public interface PeerConnectionEvents {
        /** The local offer or answer is ready to be sent. */
        void onLocalDescription(final SessionDescription sdp);

        /**
         * A locally gathered candidate, to be sent to the other side.
         */
        void onIceCandidate(final IceCandidate candidate);

        void onIceCandidatesRemoved(final IceCandidate[] candidates);

        /**
         * Also sent on the plain path, together with onConnected, once both descriptions are set.
         */
        void onIceConnected();

        void onIceDisconnected();

        /** The peer connection (DTLS) is up. */
        void onConnected();

        void onDisconnected();

        /**
         * Sent at the end of close, after everything has been disposed.
         */
        void onPeerConnectionClosed();

        /**
         * Called with each report of the stats timer started by enableStatsEvents.
         */
        void onPeerConnectionStatsReady(final StatsReport[] reports);

        /**
         * Sent at most once per client, because isError blocks repeats.
         */
        void onPeerConnectionError(final String description);
    }

    /**
     * Only stores its arguments; no WebRTC object exists until createPeerConnectionFactory runs.
     * eglBase is needed when hardware acceleration is on.
     */
    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters peerConnectionParameters,
                                PeerConnectionEvents events, SurfaceTextureHelper surfaceTextureHelper) {
        this.appContext = appContext;
        this.rootEglBase = eglBase;
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
        this.surfaceTextureHelper = surfaceTextureHelper;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        executor.execute(() -> {
            try {
                // Loads the WebRTC native library. When the library is missing, this throws
                // UnsatisfiedLinkError, which is a LinkageError and leads to the catch below.
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(appContext)
                        .createInitializationOptions());
                final VideoEncoderFactory encoderFactory;
                final VideoDecoderFactory decoderFactory;
                if (peerConnectionParameters.videoCodecHwAcceleration) {
                    // The EGL context lets the hardware codecs share textures with the rest of the
                    // app's rendering.
                    encoderFactory = new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true,
                            "H264 High".equals(peerConnectionParameters.videoCodec));
                    decoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext());
                } else {
                    encoderFactory = new SoftwareVideoEncoderFactory();
                    decoderFactory = new SoftwareVideoDecoderFactory();
                }
                factory = PeerConnectionFactory.builder()
                        .setOptions(options)
                        .setVideoEncoderFactory(encoderFactory)
                        .setVideoDecoderFactory(decoderFactory)
                        .createPeerConnectionFactory();
            } catch (LinkageError e) {
                // No WebRTC native library on this host: plain path (see the class comment).
                Log.w(TAG, "WebRTC natives unavailable, signalling only: " + e);
                // No factory is built, so later calls take the plain path.
                plainPath = true;
            }
        });
    }

    /**
     * Posted to the executor like every other call, so it is applied after any
     * createPeerConnection already queued. A track that already exists is switched at once.
     */
    public void setAudioEnabled(final boolean enable) {
        executor.execute(() -> {
            enableAudio = enable;
            if (localAudioTrack != null) {
                localAudioTrack.setEnabled(enableAudio);
            }
        });
    }

    /**
     * Creates the connection with a local video track (the capturer, when given, feeds it; else
     * startVideoSource does) and sends the remote video to remoteSinks.
     */
    public void createPeerConnection(final VideoSink localRender, final List<VideoSink> remoteSinks,
                                     final VideoCapturer videoCapturer, final AppRTCClient.SignalingParameters signalingParameters) {
        executor.execute(() -> {
            // Set before the plain-path check, so both paths have the initiator flag and an empty
            // candidate queue.
            isInitiator = signalingParameters.initiator;
            queuedRemoteCandidates = new ArrayList<>();
            if (plainPath) {
                return;
            }
            // Returns without an error event when the factory is missing or an error has already
            // been reported.
            if (factory == null || isError) {
                Log.e(TAG, "Peerconnection factory is not created");
                return;
            }
            try {
                PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(signalingParameters.iceServers);
                // Unified Plan is what makes addTrack and getTransceivers below work per track.
                rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
                // Keeps gathering after the first round, so onIceCandidate can keep firing as
                // networks change.
                rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
                peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);
                List<String> streamIds = Collections.singletonList(STREAM_ID);
                if (peerConnectionParameters.videoCallEnabled) {
                    VideoSource source = factory.createVideoSource(false);
                    this.videoCapturer = videoCapturer;
                    if (videoCapturer != null) {
                        // The capturer writes frames into the same source observer that
                        // startVideoSource uses. Capture starts at the configured width, height
                        // and frame rate.
                        videoCapturer.initialize(surfaceTextureHelper, appContext, source.getCapturerObserver());
                        videoCapturer.startCapture(peerConnectionParameters.videoWidth,
                                peerConnectionParameters.videoHeight, peerConnectionParameters.videoFps);
                    }
                    localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, source);
                    localVideoTrack.setEnabled(true);
                    localVideoTrack.addSink(localRender);
                    peerConnection.addTrack(localVideoTrack, streamIds);
                    // Published only now, so startVideoSource cannot feed a source whose track is
                    // not yet attached.
                    videoSource = source;
                    // The video track added above gives a transceiver whose receiver already holds
                    // the remote video track. Every remote sink is attached to the first such
                    // receiver, and the break stops at that receiver.
                    for (RtpTransceiver transceiver : peerConnection.getTransceivers()) {
                        MediaStreamTrack track = transceiver.getReceiver().track();
                        if (track instanceof VideoTrack) {
                            for (VideoSink sink : remoteSinks) {
                                ((VideoTrack) track).addSink(sink);
                            }
                            break;
                        }
                    }
                }
                // Audio is added even when video is off, muted or unmuted according to
                // enableAudio.
                audioSource = factory.createAudioSource(new MediaConstraints());
                localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
                localAudioTrack.setEnabled(enableAudio);
                peerConnection.addTrack(localAudioTrack, streamIds);
            } catch (Exception e) {
                // Any failure while building tracks becomes a single error event.
                reportError("Failed to create peer connection: " + e.getMessage());
            }
        });
    }

    /**
     * Forces the initiator role whatever the signalling parameters said. The result arrives in
     * SDPObserver.onCreateSuccess.
     */
    public void createOffer() {
        executor.execute(() -> {
            isInitiator = true;
            if (plainPath) {
                onPlainLocalDescription(SessionDescription.Type.OFFER);
            } else if (peerConnection != null && !isError) {
                peerConnection.createOffer(sdpObserver, receiveConstraints());
            }
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            isInitiator = false;
            if (plainPath) {
                onPlainLocalDescription(SessionDescription.Type.ANSWER);
            } else if (peerConnection != null && !isError) {
                peerConnection.createAnswer(sdpObserver, receiveConstraints());
            }
        });
    }

    /**
     * On the plain path the remote text is only stored. If the local description already exists,
     * as for an offerer receiving the answer, the connection is reported at once.
     */
    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(() -> {
            if (plainPath) {
                remoteSdp = sdp;
                onPlainDescriptionsSet();
            } else if (peerConnection != null && !isError) {
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    /**
     * Candidates that arrive before both descriptions are set wait in the queue. On the plain path
     * peerConnection is null, so candidates are ignored there.
     */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        executor.execute(() -> {
            if (peerConnection == null || isError) {
                return;
            }
            // Candidates still queued are added first, so that they can be removed.
            drainCandidates();
            peerConnection.removeIceCandidates(candidates);
        });
    }

    /** Caps the video sender's bitrate, in kbps; null removes the cap. */
    public void setVideoMaxBitrate(final Integer maxBitrateKbps) {
        executor.execute(() -> {
            if (peerConnection == null || isError) {
                return;
            }
            for (RtpSender sender : peerConnection.getSenders()) {
                if (sender.track() != null && MediaStreamTrack.VIDEO_TRACK_KIND.equals(sender.track().kind())) {
                    RtpParameters parameters = sender.getParameters();
                    for (RtpParameters.Encoding encoding : parameters.encodings) {
                        // Applied to every encoding of every video sender. For example, 1500 kbps
                        // gives 1,500,000 bps.
                        encoding.maxBitrateBps = maxBitrateKbps == null ? null : maxBitrateKbps * 1000;
                    }
                    // setParameters returns false when it is rejected; the only reaction here is a
                    // log line.
                    if (!sender.setParameters(parameters)) {
                        Log.e(TAG, "RtpSender.setParameters failed.");
                    }
                }
            }
        });
    }

    /**
     * Any running timer is cancelled first, so at most one timer reports. Disabling, or calling
     * before a connection exists, leaves no timer.
     */
    public void enableStatsEvents(boolean enable, int periodMs) {
        executor.execute(() -> {
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }
            if (!enable || peerConnection == null) {
                return;
            }
            // A daemon timer, so it does not keep the process alive.
            statsTimer = new Timer("PeerConnectionStats", true);
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread only posts the request, so getStats runs on the executor
                    // like every other WebRTC call. A delay of 0 gives the first report at once.
                    executor.execute(() -> {
                        if (peerConnection != null && !isError) {
                            peerConnection.getStats(events::onPeerConnectionStatsReady, null);
                        }
                    });
                }
            }, 0, periodMs);
        });
    }

    /**
     * Feeds one frame to the local video track through the video source's capturer observer, and
     * releases it (the source keeps its own reference). Any thread. Frames are dropped until the
     * source exists, and on the plain path.
     */
    public void startVideoSource(VideoFrame frame) {
        // Read once into a local, so close nulling the field cannot strike between the check and
        // the use.
        VideoSource source = videoSource;
        if (source == null) {
            frame.release();
            return;
        }
        CapturerObserver observer = source.getCapturerObserver();
        if (!videoSourceStarted) {
            videoSourceStarted = true;
            // Sent once before the first frame. stopVideoSource resets the flag, so the next frame
            // starts the source again.
            observer.onCapturerStarted(true);
        }
        observer.onFrameCaptured(frame);
        // The source keeps its own reference, so this release only drops the caller's hold on the
        // frame.
        frame.release();
    }

    /** Tells the video source that no more frames come, and stops a capturer if one was given. */
    public void stopVideoSource() {
        // The source is stopped at once on the calling thread. The capturer is stopped on the
        // executor because only the executor touches that field.
        VideoSource source = videoSource;
        if (source != null && videoSourceStarted) {
            videoSourceStarted = false;
            source.getCapturerObserver().onCapturerStopped();
        }
        executor.execute(() -> {
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    /** Closes the connection and the factory; the client is not used again. */
    public void close() {
        // Order matters: the stats timer goes first so no new getStats starts, the connection is
        // disposed before the sources it uses, and the factory that made them all goes last.
        executor.execute(() -> {
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                videoCapturer.dispose();
                videoCapturer = null;
            }
            VideoSource source = videoSource;
            // Cleared before dispose, so startVideoSource calls that come after this point find
            // null and drop their frames.
            videoSource = null;
            if (source != null) {
                source.dispose();
            }
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
            events.onPeerConnectionClosed();
            // Shut down only now: disposing the connection posts its last state changes here.
            executor.shutdown();
        });
    }

    /**
     * Always asks to receive audio, and asks for video only when videoCallEnabled is set.
     */
    private MediaConstraints receiveConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                Boolean.toString(peerConnectionParameters.videoCallEnabled)));
        return constraints;
    }

    /**
     * The caller must have checked that peerConnection is non-null. Queued candidates are added in
     * arrival order, and setting the queue to null makes later candidates go directly to the
     * connection.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    /**
     * The log is written at once from any thread. The event is posted, so isError is read and set
     * on the executor only, and tasks already queued before it still run.
     */
    private void reportError(final String errorMessage) {
        Log.e(TAG, "Peerconnection error: " + errorMessage);
        executor.execute(() -> {
            if (!isError) {
                events.onPeerConnectionError(errorMessage);
                isError = true;
            }
        });
    }

    // ---- plain path (no WebRTC natives) ----

    private void onPlainLocalDescription(SessionDescription.Type type) {
        // The SDP is a fixed text with one H264 video line. The initiator asks only to receive and
        // the answerer only to send. nanoTime gives each description a different origin session
        // id.
        localSdp = new SessionDescription(type, "v=0\r\n"
                + "o=- " + System.nanoTime() + " 2 IN IP4 0.0.0.0\r\n"
                + "s=-\r\nt=0 0\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n"
                + "c=IN IP4 0.0.0.0\r\n"
                + "a=rtpmap:96 H264/90000\r\n"
                + (isInitiator ? "a=recvonly\r\n" : "a=sendonly\r\n"));
        events.onLocalDescription(localSdp);
        // The remote description may already be present, for example when an answerer received the
        // offer first.
        onPlainDescriptionsSet();
    }

    /**
     * The connection is reported whenever both descriptions are present. A second
     * setRemoteDescription would therefore report it again.
     */
    private void onPlainDescriptionsSet() {
        if (localSdp != null && remoteSdp != null) {
            events.onIceConnected();
            events.onConnected();
        }
    }

    /**
     * WebRTC calls these methods on its own threads. Every method that forwards an event posts it
     * to the executor first; signalling and gathering changes are only logged.
     */
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            executor.execute(() -> events.onIceCandidate(candidate));
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            executor.execute(() -> events.onIceCandidatesRemoved(candidates));
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            Log.d(TAG, "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            executor.execute(() -> {
                Log.d(TAG, "IceConnectionState: " + newState);
                // Only CONNECTED, DISCONNECTED and FAILED are acted on. Other states are only
                // logged.
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected();
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    events.onIceDisconnected();
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    reportError("ICE connection failed.");
                }
            });
        }

        @Override
        public void onConnectionChange(final PeerConnection.PeerConnectionState newState) {
            executor.execute(() -> {
                Log.d(TAG, "PeerConnectionState: " + newState);
                // DTLS-level state. A FAILED state here ends the client through reportError.
                if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                    events.onConnected();
                } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
                    events.onDisconnected();
                } else if (newState == PeerConnection.PeerConnectionState.FAILED) {
                    reportError("DTLS connection failed.");
                }
            });
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            Log.d(TAG, "IceGatheringState: " + newState);
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel dc) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    /**
     * Creates and sets the local description; sends it once set, and adds the queued remote
     * candidates once both descriptions are set.
     */
    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription desc) {
            // Kept until onSetSuccess sends it. The set call reuses this observer, so onSetSuccess
            // comes next.
            localSdp = desc;
            executor.execute(() -> {
                if (peerConnection != null && !isError) {
                    peerConnection.setLocalDescription(sdpObserver, desc);
                }
            });
        }

        /**
         * Runs after both local and remote sets. For the offerer, the local set sends the offer
         * (no remote yet, so no drain) and the later remote set drains the queue. For the
         * answerer, the remote set comes first (no local yet), then the local set sends the answer
         * and drains the queue.
         */
        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                if (peerConnection == null || isError) {
                    return;
                }
                boolean localSet = peerConnection.getLocalDescription() != null;
                boolean remoteSet = peerConnection.getRemoteDescription() != null;
                if (localSet && localSdp != null) {
                    // Sent once: the offer before the answer arrives, the answer after the offer.
                    events.onLocalDescription(localSdp);
                    localSdp = null;
                }
                if (localSet && remoteSet) {
                    drainCandidates();
                }
            });
        }

        @Override
        public void onCreateFailure(final String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(final String error) {
            reportError("setSDP error: " + error);
        }
    }
}
