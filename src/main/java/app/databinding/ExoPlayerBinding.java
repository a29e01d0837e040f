/*
 * Binds the player screen's views by id under a RelativeLayout root. bind casts the root, and the
 * constructor looks up each child through find, which fails fast when an id is missing. The
 * inflate overloads inflate exo_player and then call bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.reader.R;

/**
 * View binding for the player screen (exo_player): the player frames, the live chat bar, the chat
 * list and its input row.
 */
public final class ExoPlayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout mainLayout;
  @NonNull
  public final FrameLayout hlsFrame;
  @NonNull
  public final FrameLayout liveStreamContainer;
  @NonNull
  public final FrameLayout embedFrame;
  @NonNull
  public final LinearLayout chatToolbar;
  @NonNull
  public final ImageView avatar;
  @NonNull
  public final TextView title;
  @NonNull
  public final TextView liveIndicator;
  @NonNull
  public final RelativeLayout dummyChatContainer;
  @NonNull
  public final FrameLayout chatContainer;
  @NonNull
  public final LinearLayout controlsBar;
  @NonNull
  public final LinearLayout chatInputContainer;
  @NonNull
  public final EditText chatInput;
  @NonNull
  public final ImageView sendButton;

  private ExoPlayerBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
    // mainLayout is the root itself, not a separate child.
    this.mainLayout = rootView;
    hlsFrame = find(rootView, R.id.hls_frame);
    liveStreamContainer = find(rootView, R.id.live_stream_container);
    embedFrame = find(rootView, R.id.embed_frame);
    chatToolbar = find(rootView, R.id.chat_toolbar);
    avatar = find(rootView, R.id.avatar);
    title = find(rootView, R.id.title);
    liveIndicator = find(rootView, R.id.live_indicator);
    dummyChatContainer = find(rootView, R.id.dummy_chat_container);
    chatContainer = find(rootView, R.id.chat_container);
    controlsBar = find(rootView, R.id.controls_bar);
    chatInputContainer = find(rootView, R.id.chat_input_container);
    chatInput = find(rootView, R.id.chat_input);
    sendButton = find(rootView, R.id.send_button);
  }

  /**
   * Throws a NullPointerException that names the missing id's resource, so a layout lacking any of
   * the thirteen ids fails at bind time instead of leaving a null field.
   */
  private static <T extends View> T find(View rootView, int id) {
    // T is inferred from the field being assigned, so a view of another class surfaces as a
    // ClassCastException at that assignment in the constructor.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExoPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the parent only supplies layout params. The view is
    // added by hand below, and attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.exo_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExoPlayerBinding bind(@NonNull View rootView) {
    // The root must be a RelativeLayout, or the cast throws.
    return new ExoPlayerBinding((RelativeLayout) rootView);
  }
}
