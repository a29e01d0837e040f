// Stand-in for the WebRTC engine's video frame consumer (relocated libwebrtc; a device engine that
// is not rebuilt here). A renderer is a sink that a video track is attached to.
package realtimekit.org.webrtc

interface VideoSink
