/*
 * Java-callable helpers that the player code uses to build its data sources, renderers and
 * download tracker.
 */
package playback

import android.content.Context
import com.galridex.reader.utility.DownloadTracker
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource

/** What the video player is built from: data sources, renderers and the app's download tracker. */
object PlayerUtil {
    /**
     * A null context throws NullPointerException at the !! right away.
     */
    @JvmStatic
    fun getDataSourceFactory(context: Context?): DataSource.Factory = DefaultDataSource.Factory(context!!)

    /**
     * true prefers extension decoders over the built-in ones; false still enables them but tries
     * the built-in decoders first.
     */
    @JvmStatic
    fun buildRenderersFactory(context: Context?, preferExtensionRenderer: Boolean): RenderersFactory =
        DefaultRenderersFactory(context!!).setExtensionRendererMode(
            if (preferExtensionRenderer) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        )

    /**
     * Returns the shared tracker; the context argument is not used.
     */
    @JvmStatic
    fun getDownloadTracker(context: Context?): DownloadTracker = DownloadTracker.getInstance()
}
