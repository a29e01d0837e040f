/*
 * Stand-in for the ExoPlayer IMA extension's ImaServerSideAdInsertionMediaSource (extension-ima and the
 * Google IMA SDK are not served). Its Factory inserts no ads: it hands each item to the content factory.
 */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

public final class ImaServerSideAdInsertionMediaSource {

    private ImaServerSideAdInsertionMediaSource() {
    }

    public static final class AdsLoader {

        /** What the loader keeps between players; with no ads there is nothing to keep. */
        public static final class State implements Bundleable {
            public static final Bundleable.Creator<State> CREATOR = bundle -> new State();

            @Override
            public Bundle toBundle() {
                return new Bundle();
            }
        }

        public static final class Builder {
            private State state = new State();

            public Builder(Context context, AdViewProvider adViewProvider) {
            }

            public Builder setAdsLoaderState(State state) {
                this.state = state;
                return this;
            }

            public AdsLoader build() {
                return new AdsLoader(state);
            }
        }

        private final State state;

        private AdsLoader(State state) {
            this.state = state;
        }

        public void setPlayer(Player player) {
        }

        public State getAdsLoaderState() {
            return state;
        }

        public State release() {
            return state;
        }
    }

    public static final class Factory implements MediaSource.Factory {
        private final MediaSource.Factory contentMediaSourceFactory;

        /**
         * The ads loader is dropped here; in the IMA extension the factory uses it to request the
         * stream's ads and build an ad-inserting source.
         */
        public Factory(AdsLoader adsLoader, MediaSource.Factory contentMediaSourceFactory) {
            this.contentMediaSourceFactory = contentMediaSourceFactory;
        }

        @Override
        public MediaSource.Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
            contentMediaSourceFactory.setDrmSessionManagerProvider(provider);
            return this;
        }

        @Override
        public MediaSource.Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
            contentMediaSourceFactory.setLoadErrorHandlingPolicy(policy);
            return this;
        }

        @Override
        public int[] getSupportedTypes() {
            return contentMediaSourceFactory.getSupportedTypes();
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            return contentMediaSourceFactory.createMediaSource(mediaItem);
        }
    }
}
