/*
 * Parses SDP text into the session lines before the first m= line and one MediaDescription per m=
 * section, lets callers edit the parsed fields, then writes every line back with a CRLF after
 * each. MediaDescription.add sorts each line into a typed field or keeps it verbatim. lines()
 * rebuilds each section in a fixed order: m-line, c=, mid, direction, rtpmap, fmtp, rtcp-fb, msid,
 * ssrc, then the remaining lines. The output order can therefore differ from the input order.
 */
package sdp

/**
 * An SDP text as the media engine edits it: the session lines, then one [MediaDescription] for
 * each media section. [serialize] writes it back with CRLF line ends.
 */
class SdpDocument(sdp: String) {
    private val sessionLines = mutableListOf<String>()
    var mediaDescriptions: MutableList<MediaDescription> = mutableListOf()

    init {
        var media: MediaDescription? = null
        // Splits on CRLF or LF and drops blank lines, so a trailing line end or empty lines create
        // no entries.
        for (line in sdp.split("\r\n", "\n").filter { it.isNotBlank() }) {
            if (line.startsWith("m=")) {
                media = MediaDescription(line).also { mediaDescriptions.add(it) }
            } else if (media == null) {
                sessionLines.add(line)
            } else {
                media.add(line)
            }
        }
    }

    fun serialize(): String = (sessionLines + mediaDescriptions.flatMap { it.lines() }).joinToString("") { "$it\r\n" }
}

/** One media section: its m-line, the attributes the engine reads or edits, and the other lines as they came. */
class MediaDescription(mLine: String) {
    /**
     * Example: "m=audio 9 UDP/TLS/RTP/SAVPF 111 103" splits into type audio, port 9, the protocol
     * and the payloads "111 103". A non-numeric port throws NumberFormatException.
     */
    var mline: SdpMline? = mLine.removePrefix("m=").split(' ', limit = 4).let { SdpMline(it[0], it[1].toLong(), it[2], it.getOrElse(3) { "" }) }
    var connection: String? = null
    var mid: String? = null
    var direction: String? = null
    var msid: String? = null
    var rtp: MutableList<SdpRtp> = mutableListOf()
    var fmtp: MutableList<SdpFmtp> = mutableListOf()
    var rtcpFb: MutableList<SdpRtcpfb> = mutableListOf()
    var ssrcs: MutableList<SdpSsrcs> = mutableListOf()
    var extraAttributes: MutableList<String> = mutableListOf()

    internal fun add(line: String) {
        val value = line.substringAfter(':', "")
        when {
            line.startsWith("c=") -> connection = line
            line.startsWith("a=mid:") -> mid = value
            line in DIRECTIONS -> direction = line.removePrefix("a=")
            line.startsWith("a=msid:") -> msid = value
            // Example: "a=rtpmap:111 opus/48000/2" becomes payload 111, codec opus, rate 48000 and
            // encoding "2". A missing rate or encoding stays null and is left out when written
            // back.
            line.startsWith("a=rtpmap:") -> value.split(' ', '/').let { rtp.add(SdpRtp(it[0].toLong(), it[1], it.getOrNull(2)?.toLongOrNull(), it.getOrNull(3))) }
            line.startsWith("a=fmtp:") -> fmtp.add(SdpFmtp(value.substringBefore(' ').toLong(), value.substringAfter(' ')))
            line.startsWith("a=rtcp-fb:") -> value.split(' ').let { rtcpFb.add(SdpRtcpfb(it[0], it[1], it.getOrNull(2))) }
            // Example: "a=ssrc:1234 cname:abc" gives id 1234, attribute cname and value abc. The
            // value keeps any spaces that follow its first colon.
            line.startsWith("a=ssrc:") -> value.split(' ', limit = 2).let { ssrcs.add(SdpSsrcs(it[0], it.getOrNull(1)?.substringBefore(':'), it.getOrNull(1)?.substringAfter(':', ""))) }
            else -> extraAttributes.add(line)
        }
    }

    internal fun lines(): List<String> = listOfNotNull(
        mline?.let { "m=${it.type} ${it.port} ${it.protocol} ${it.payloads}" }, connection, mid?.let { "a=mid:$it" }, direction?.let { "a=$it" },
    ) + rtp.map { "a=rtpmap:${it.payload} ${it.codec}" + (it.rate?.let { rate -> "/$rate" } ?: "") + (it.encoding?.let { encoding -> "/$encoding" } ?: "") } +
        fmtp.map { "a=fmtp:${it.payload} ${it.config}" } +
        rtcpFb.map { "a=rtcp-fb:${it.payload} ${it.type}" + (it.subtype?.let { subtype -> " $subtype" } ?: "") } +
        listOfNotNull(msid?.let { "a=msid:$it" }) + ssrcs.map { "a=ssrc:${it.id} ${it.attribute}:${it.value}" } + extraAttributes

    private companion object {
        val DIRECTIONS = setOf("a=sendrecv", "a=sendonly", "a=recvonly", "a=inactive")
    }
}
