/*
 * Holds the three option rows of the player bottom sheet: stop streaming, resume streaming and
 * download settings. Both inflate overloads end in bind, which casts the root to LinearLayout. The
 * constructor then looks up each row once by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** View binding for bottomsheet_player_options: the views its screen reads. */
public final class PlayerOptionsBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final LinearLayout llStopStreaming;
  public final LinearLayout llResumeStreaming;
  public final LinearLayout llSettingsDownload;

  private PlayerOptionsBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.llStopStreaming = rootView.findViewById(R.id.ll_stop_streaming);
    this.llResumeStreaming = rootView.findViewById(R.id.ll_resume_streaming);
    this.llSettingsDownload = rootView.findViewById(R.id.ll_settings_download);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PlayerOptionsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached and adds the view afterwards on request, so parent must not be null when
   * attachToParent is true. The one-argument overload passes null with false.
   */
  public static PlayerOptionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottomsheet_player_options, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static PlayerOptionsBinding bind(View rootView) {
    return new PlayerOptionsBinding((LinearLayout) rootView);
  }
}
