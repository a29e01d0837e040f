// Stand-in for the WebRTC engine's video frame processor (relocated libwebrtc; a device engine that
// is not rebuilt here). The app only hands one through to the peer connection factory.
package realtimekit.org.webrtc

interface VideoProcessor
