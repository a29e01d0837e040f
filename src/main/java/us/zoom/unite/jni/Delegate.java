/*
 * Forwards download-path lookups from the native side to whatever DownloadPathProvider setDelegate
 * installed, answering with an empty string while none is set. init passes the id to the native
 * method, and uninit drops the provider so later lookups fall back to the empty string.
 */
package us.zoom.unite.jni;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import us.zoom.proguard.DownloadPathProvider;

@Keep
public class Delegate implements DownloadPathProvider {

    private final String id;

    private DownloadPathProvider delegate;

    Delegate(String id) {
        this.id = id;
    }

    public void setDelegate(DownloadPathProvider delegate) {
        this.delegate = delegate;
    }

    public void init() {
        nativeInitImpl(this.id);
    }

    public void uninit() {
        this.delegate = null;
    }

    @Nullable
    @Override
    public String getTranslateFullPath(@Nullable String fileName) {
        DownloadPathProvider delegate = this.delegate;
        // Empty string rather than null when no provider is set or after uninit.
        if (delegate == null) {
            return "";
        }
        return delegate.getTranslateFullPath(fileName);
    }

    @Nullable
    @Override
    public String getDefaultDownloadPath() {
        DownloadPathProvider delegate = this.delegate;
        if (delegate == null) {
            return "";
        }
        return delegate.getDefaultDownloadPath();
    }

    private native boolean nativeInitImpl(String id);
}
