/*
 * Inflates fragment_video_player and keeps the player view inside its container, the audio
 * artwork, watermark text and two compose views, the zoom percentage text and the watch-limit
 * view. The two inflate overloads funnel into bind, which casts the root to LinearLayout and lets
 * the constructor find each view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;
import com.galridex.reader.customviews.GraphyStyledPlayerView;

/** View binding for fragment_video_player: the views its screen reads. */
public final class FragmentVideoPlayerBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final LinearLayout rootLayout;
  public final FrameLayout playerContainer;
  public final GraphyStyledPlayerView playerView;
  public final ImageView audioArtwork;
  public final TextView watermarkText;
  public final ComposeView staticWatermarkView;
  public final ComposeView liveStatusView;
  public final TextView zoomPercentText;
  /**
   * Held as plain View, so only View members are reachable through this field.
   */
  public final View watchLimitView;

  private FragmentVideoPlayerBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.rootLayout = rootView.findViewById(R.id.root_layout);
    this.playerContainer = rootView.findViewById(R.id.player_container);
    this.playerView = rootView.findViewById(R.id.player_view);
    this.audioArtwork = rootView.findViewById(R.id.audio_artwork);
    this.watermarkText = rootView.findViewById(R.id.watermark_text);
    this.staticWatermarkView = rootView.findViewById(R.id.static_watermark_view);
    this.liveStatusView = rootView.findViewById(R.id.live_status_view);
    this.zoomPercentText = rootView.findViewById(R.id.zoom_percent_text);
    this.watchLimitView = rootView.findViewById(R.id.watch_limit_view);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentVideoPlayerBinding inflate(LayoutInflater inflater) {
    // The no-parent form: the root is neither attached nor given layout params by a container.
    return inflate(inflater, null, false);
  }

  public static FragmentVideoPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video_player, parent, false);
    // Attaching after inflation needs a non-null parent. A null parent with attachToParent true
    // throws at addView.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentVideoPlayerBinding bind(View rootView) {
    // Throws ClassCastException when the given root is not a LinearLayout.
    return new FragmentVideoPlayerBinding((LinearLayout) rootView);
  }
}
