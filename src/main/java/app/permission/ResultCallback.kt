package app.permission

import g7.c_2
import h7.a_2

internal class ResultCallback(private val block: (c_2) -> Unit) : a_2 {
    override fun a(c: c_2?) {
        // A null result throws NullPointerException before the block runs.
        block(c!!)
    }
}
