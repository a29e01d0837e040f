// Stand-in for the Fetch2 download library (not served by the registry): the download listener.
package fetch;

import java.util.List;

import app.download.model.DownloadBlock;

public interface FetchListener {
    void onAdded(Download download);
    void onQueued(Download download, boolean waitingOnNetwork);
    void onWaitingNetwork(Download download);
    void onCompleted(Download download);
    void onError(Download download, FetchError error, Throwable throwable);
    void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks);
    void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks);
    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);
    void onPaused(Download download);
    void onResumed(Download download);
    void onCancelled(Download download);
    void onRemoved(Download download);
    void onDeleted(Download download);
}
