// Stand-in for the Fetch2 download library (not served by the registry): why a download failed.
package fetch;

public enum FetchError { HTTP_ERROR, IO_ERROR, REQUEST_ALREADY_EXISTS, FETCH_CLOSED }
