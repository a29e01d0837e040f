// Stand-in for the Fetch2 download library (not served by the registry): a download's status.
package fetch;

public enum DownloadState { QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED }
