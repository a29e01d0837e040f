package app.relocation

import L0.s_2
import N0.j_2
import N0.k_2
import androidx.compose.foundation.relocation.b_2
import v0.h_2
import v0.m_2

/**
 * Helper for bringing an element into view.
 *
 * Hands [rect] to the requester found for the node. When [rect] is null, a rectangle
 * derived from the node's coordinates is used, or null if those coordinates are not usable.
 */
internal object RelocationHelper {
    suspend fun bringIntoView(node: j_2, rect: h_2? = null) {
        if (!node.R0().S1()) return
        val nnc = k_2.l(node)
        val requester = b_2.c(node)
        requester?.v0(nnc) {
            // An explicit rect always wins; the node-derived rectangle is only computed when rect
            // is null.
            rect ?: nnc
                .takeIf { it.w() }
                ?.let { m_2.c(j1.s_2.d(it.a())) }
        }
    }
}
