/*
 * Holds a loosely typed record of many nullable string, object and list properties, and defines
 * value equality over all of them. hashCode folds every property into a running hash based on 31.
 * equals compares the same properties pair by pair. Most string properties go through a helper
 * pair chosen per property: a hashOf or hashCodeImpl for hashing and a matching isEqual or
 * areEqual for comparison. The two methods share nothing but the properties themselves, yet they
 * must cover the same properties with compatible rules, because any two records that equals
 * accepts have to produce the same hash.
 */
package sdp

/**
 * Every property starts as null or as an empty list, so a fresh instance is usable with nothing
 * set, and callers fill in only what they have. Kotlin classes are final by default, so no
 * subclass can change how equals treats a DocumentRecord.
 */
class DocumentRecord {
    var owner: Owner? = null
    var source: SdpOrigin? = null
    var code: String? = null
    var key: String? = null
    var version: String? = null
    var path: String? = null
    var token: String? = null
    var host: String? = null
    var serial: String? = null
    var address: Address? = null
    var city: String? = null
    var geometry: SdpConnection? = null
    /**
     * Properties declared with val keep the same list object for the record's whole lifetime,
     * while the var ones such as sections, columns and options can be swapped for another list.
     * All are typed as read-only List<Any>, so elements may be of any type, and equals and
     * hashCode judge them by the elements' own equals and hashCode.
     */
    val children: List<Any> = mutableListOf()
    var extent: SdpBfcpfloorid? = null
    var status: SdpMline? = null
    var sections: List<Any> = mutableListOf()
    var attachments: List<Any> = mutableListOf()
    var sign: String? = null
    var metadata: SdpRtcp? = null
    val rows: List<Any> = mutableListOf()
    var columns: List<Any> = mutableListOf()
    var options: List<Any> = mutableListOf()
    var origin: String? = null
    val rules: List<Any> = mutableListOf()
    var fileName: String? = null
    var mime: String? = null
    var height: String? = null
    var checksum: String? = null
    var header: Header? = null
    var footer: Footer? = null
    var title: String? = null
    var description: String? = null
    var summary: String? = null
    var label: String? = null
    var layout: Fingerprint? = null
    val layers: List<Any> = mutableListOf()
    var note: String? = null
    var caption: String? = null
    var comment: String? = null
    val frames: List<Any> = mutableListOf()
    val hooks: List<Any> = mutableListOf()
    var settings: SdpMsidsemantic? = null
    val listeners: List<Any> = mutableListOf()
    var region: String? = null
    var locale: String? = null
    var theme: Theme? = null
    var tag: String? = null
    val cells: List<Any> = mutableListOf()
    val entries: List<Any> = mutableListOf()
    var style: Style? = null
    var url: String? = null
    var border: Border? = null
    var margin: SourceFilter? = null
    var alias: String? = null
    var category: String? = null
    var palette: Palette? = null
    var font: Font? = null
    val events: List<Any> = mutableListOf()
    var color: Color2? = null
    var format: String? = null
    var email: String? = null
    var phone: String? = null
    var postal: String? = null
    val actions: List<Any> = mutableListOf()

    /**
     * Starts at 0 and, for each property in a fixed order, multiplies the running value by 31 and
     * adds that property's hash; a null property adds 0. Int arithmetic wraps silently on
     * overflow, so large running values simply wrap. Example: if owner contributes 5 and source
     * and code are null, the value goes 5, then 155, then 4805. Reordering these lines changes
     * every resulting hash, and any property added to equals needs a matching line here.
     */
    override fun hashCode(): Int {
        var hash = 0
        // owner, header, footer and border are hashed through their unbox() result and their
        // type's static hashCodeOf, while equals compares them with ==. Those two routes have to
        // agree so that equal records hash alike.
        hash = 31 * hash + (owner?.unbox()?.let { Owner.hashCodeOf(it) } ?: 0)
        hash = 31 * hash + (source?.hashCode() ?: 0)
        // Each string property uses its own helper, and it must stay paired with the helper equals
        // uses for the same property (SdpFingerprintHelper for code here, and likewise below). If
        // the hash differed for strings the equality helper calls equal, HashMap and HashSet
        // lookups would miss.
        hash = 31 * hash + (code?.let { SdpFingerprintHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (key?.let { StringNullCheckKt.hashOf(it) } ?: 0)
        hash = 31 * hash + (version?.let { StringCompareKt.hashOf(it) } ?: 0)
        hash = 31 * hash + (path?.let { StringSafeKt.hashOf(it) } ?: 0)
        hash = 31 * hash + (token?.let { SdpProtocolHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (host?.let { StringHashKt.hashOf(it) } ?: 0)
        hash = 31 * hash + (serial?.let { SdpTimingHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (address?.hashCode() ?: 0)
        hash = 31 * hash + (geometry?.hashCode() ?: 0)
        // List properties use List.hashCode, which depends on the elements and their order. An
        // empty list contributes 1 here rather than the 0 a null property adds.
        hash = 31 * hash + children.hashCode()
        hash = 31 * hash + (status?.hashCode() ?: 0)
        hash = 31 * hash + sections.hashCode()
        hash = 31 * hash + attachments.hashCode()
        hash = 31 * hash + (sign?.let { StringValueKt.hashOf(it) } ?: 0)
        hash = 31 * hash + (metadata?.hashCode() ?: 0)
        hash = 31 * hash + rows.hashCode()
        hash = 31 * hash + columns.hashCode()
        hash = 31 * hash + options.hashCode()
        hash = 31 * hash + (origin?.let { StringCheckKt.hashOf(it) } ?: 0)
        hash = 31 * hash + rules.hashCode()
        hash = 31 * hash + (fileName?.let { SdpSsrcHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (mime?.let { StringGuardKt.hashOf(it) } ?: 0)
        hash = 31 * hash + (height?.let { SdpMid.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (checksum?.let { SdpGroupHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (header?.unbox()?.let { Header.hashCodeOf(it) } ?: 0)
        hash = 31 * hash + (footer?.unbox()?.let { Footer.hashCodeOf(it) } ?: 0)
        hash = 31 * hash + (title?.let { StringIdentityKt.hashOf(it) } ?: 0)
        hash = 31 * hash + (description?.let { StringPassKt.hashOf(it) } ?: 0)
        hash = 31 * hash + (summary?.let { SdpTokenHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (label?.let { StringTrimKt.hashOf(it) } ?: 0)
        hash = 31 * hash + (layout?.hashCode() ?: 0)
        hash = 31 * hash + layers.hashCode()
        hash = 31 * hash + (note?.let { StringCoerceKt.hashOf(it) } ?: 0)
        hash = 31 * hash + (caption?.let { SdpSetupHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (comment?.let { StringWrapKt.hashOf(it) } ?: 0)
        hash = 31 * hash + frames.hashCode()
        hash = 31 * hash + hooks.hashCode()
        hash = 31 * hash + (settings?.hashCode() ?: 0)
        hash = 31 * hash + listeners.hashCode()
        hash = 31 * hash + (region?.let { SdpCandidateHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (locale?.let { SdpIceHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (theme?.hashCode() ?: 0)
        hash = 31 * hash + (tag?.let { StringConvertKt.hashOf(it) } ?: 0)
        hash = 31 * hash + cells.hashCode()
        hash = 31 * hash + entries.hashCode()
        hash = 31 * hash + (style?.hashCode() ?: 0)
        hash = 31 * hash + (url?.let { SdpRidHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (border?.unbox()?.let { Border.hashCodeOf(it) } ?: 0)
        hash = 31 * hash + (margin?.hashCode() ?: 0)
        hash = 31 * hash + (alias?.let { SdpFmtpHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (category?.let { SdpDirectionHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (palette?.hashCode() ?: 0)
        hash = 31 * hash + (font?.hashCode() ?: 0)
        hash = 31 * hash + events.hashCode()
        hash = 31 * hash + (color?.hashCode() ?: 0)
        hash = 31 * hash + (format?.let { SdpAddressHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (email?.let { StringEqualityKt.hashOf(it) } ?: 0)
        hash = 31 * hash + (phone?.let { SdpConnectionHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (postal?.let { SdpMediaHelper.hashCodeImpl(it) } ?: 0)
        // city and extent are folded in near the end rather than in declaration order, and equals
        // checks them in the same late position. Only the order within hashCode affects the
        // resulting value.
        hash = 31 * hash + (city?.let { SdpExtmapHelper.hashCodeImpl(it) } ?: 0)
        hash = 31 * hash + (extent?.hashCode() ?: 0)
        hash = 31 * hash + actions.hashCode()
        // Every input is a mutable property, so the returned value changes whenever any property
        // or list content changes. A record must therefore not be modified while it serves as a
        // key in a hash-based collection.
        return hash
    }

    /**
     * Returns true only when other is a DocumentRecord whose every property matches. The chain is
     * joined with &&, so the first mismatch stops the comparison.
     */
    override fun equals(other: Any?): Boolean {
        // Null and any value that is not a DocumentRecord fail here, so the property chain below
        // never reads from the wrong type. There is no same-instance shortcut, so comparing a
        // record with itself still walks every property.
        if (other !is DocumentRecord) return false
        // Each string compared by a helper takes two clauses. The first requires both values to be
        // null or both to be set. The second passes when either is null (after the first clause
        // that means both are) or else defers to the helper. Example: code null here and "a" in
        // other fails the first clause; both null passes both clauses; both set goes to
        // SdpFingerprintHelper.areEqual. The !! operators are needed because mutable properties
        // cannot be smart-cast after a null check.
        val result: Boolean = (owner == other.owner)
                && (source == other.source)
                && ((code == null) == (other.code == null))
                && (code == null || other.code == null || SdpFingerprintHelper.areEqual(code!!, other.code!!))
                && ((key == null) == (other.key == null))
                && (key == null || other.key == null || StringNullCheckKt.isEqual(key!!, other.key!!))
                && ((version == null) == (other.version == null))
                && (version == null || other.version == null || StringCompareKt.isEqual(version!!, other.version!!))
                && ((path == null) == (other.path == null))
                && (path == null || other.path == null || StringSafeKt.isEqual(path!!, other.path!!))
                && ((token == null) == (other.token == null))
                && (token == null || other.token == null || SdpProtocolHelper.areEqual(token!!, other.token!!))
                && ((host == null) == (other.host == null))
                && (host == null || other.host == null || StringHashKt.isEqual(host!!, other.host!!))
                && ((serial == null) == (other.serial == null))
                && (serial == null || other.serial == null || SdpTimingHelper.areEqual(serial!!, other.serial!!))
                && (address == other.address)
                && (geometry == other.geometry)
                && (children == other.children)
                && (status == other.status)
                && (sections == other.sections)
                && (attachments == other.attachments)
                && ((sign == null) == (other.sign == null))
                && (sign == null || other.sign == null || StringValueKt.isEqual(sign!!, other.sign!!))
                && (metadata == other.metadata)
                && (rows == other.rows)
                && (columns == other.columns)
                && (options == other.options)
                && ((origin == null) == (other.origin == null))
                && (origin == null || other.origin == null || StringCheckKt.isEqual(origin!!, other.origin!!))
                && (rules == other.rules)
                && ((fileName == null) == (other.fileName == null))
                && (fileName == null || other.fileName == null || SdpSsrcHelper.areEqual(fileName!!, other.fileName!!))
                && ((mime == null) == (other.mime == null))
                && (mime == null || other.mime == null || StringGuardKt.isEqual(mime!!, other.mime!!))
                && ((height == null) == (other.height == null))
                && (height == null || other.height == null || SdpMid.areEqual(height!!, other.height!!))
                && ((checksum == null) == (other.checksum == null))
                && (checksum == null || other.checksum == null || SdpGroupHelper.areEqual(checksum!!, other.checksum!!))
                && (header == other.header)
                && (footer == other.footer)
                && ((title == null) == (other.title == null))
                && (title == null || other.title == null || StringIdentityKt.isEqual(title!!, other.title!!))
                && ((description == null) == (other.description == null))
                && (description == null || other.description == null || StringPassKt.isEqual(description!!, other.description!!))
                && ((summary == null) == (other.summary == null))
                && (summary == null || other.summary == null || SdpTokenHelper.areEqual(summary!!, other.summary!!))
                && ((label == null) == (other.label == null))
                && (label == null || other.label == null || StringTrimKt.isEqual(label!!, other.label!!))
                && (layout == other.layout)
                && (layers == other.layers)
                && ((note == null) == (other.note == null))
                && (note == null || other.note == null || StringCoerceKt.isEqual(note!!, other.note!!))
                && ((caption == null) == (other.caption == null))
                && (caption == null || other.caption == null || SdpSetupHelper.areEqual(caption!!, other.caption!!))
                && ((comment == null) == (other.comment == null))
                && (comment == null || other.comment == null || StringWrapKt.isEqual(comment!!, other.comment!!))
                && (frames == other.frames)
                && (hooks == other.hooks)
                && (settings == other.settings)
                && (listeners == other.listeners)
                && ((region == null) == (other.region == null))
                && (region == null || other.region == null || SdpCandidateHelper.areEqual(region!!, other.region!!))
                && ((locale == null) == (other.locale == null))
                && (locale == null || other.locale == null || SdpIceHelper.areEqual(locale!!, other.locale!!))
                && (theme == other.theme)
                && ((tag == null) == (other.tag == null))
                && (tag == null || other.tag == null || StringConvertKt.isEqual(tag!!, other.tag!!))
                && (cells == other.cells)
                && (entries == other.entries)
                && (style == other.style)
                && ((url == null) == (other.url == null))
                && (url == null || other.url == null || SdpRidHelper.areEqual(url!!, other.url!!))
                && (border == other.border)
                && (margin == other.margin)
                && ((alias == null) == (other.alias == null))
                && (alias == null || other.alias == null || SdpFmtpHelper.areEqual(alias!!, other.alias!!))
                && ((category == null) == (other.category == null))
                && (category == null || other.category == null || SdpDirectionHelper.areEqual(category!!, other.category!!))
                && (palette == other.palette)
                && (font == other.font)
                && (events == other.events)
                && (color == other.color)
                && ((format == null) == (other.format == null))
                && (format == null || other.format == null || SdpAddressHelper.areEqual(format!!, other.format!!))
                && ((email == null) == (other.email == null))
                && (email == null || other.email == null || StringEqualityKt.isEqual(email!!, other.email!!))
                && ((phone == null) == (other.phone == null))
                && (phone == null || other.phone == null || SdpConnectionHelper.areEqual(phone!!, other.phone!!))
                && ((postal == null) == (other.postal == null))
                && (postal == null || other.postal == null || SdpMediaHelper.areEqual(postal!!, other.postal!!))
                && ((city == null) == (other.city == null))
                && (city == null || other.city == null || SdpExtmapHelper.areEqual(city!!, other.city!!))
                && (extent == other.extent)
                && (actions == other.actions)
        // result is true only after every property comparison has passed. The properties and
        // helpers checked here must stay matched with those hashed in hashCode.
        return result
    }
}
