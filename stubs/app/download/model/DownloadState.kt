// Stand-in for the Fetch2 download library (not served by the registry): extras that can be changed.
package app.download.model

class DownloadState(data: MutableMap<String, String> = mutableMapOf()) : Extras(data)
