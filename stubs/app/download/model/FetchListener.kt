// Stand-in for the Fetch2 download library (not served by the registry): a callback with one result.
package app.download.model

fun interface FetchListener<R> {
    fun call(result: R)
}
