package com.mireto.realtimekit.ui.view.avatarview

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.participant.Participant
import coil.imageLoader
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.transform.CircleCropTransformation
import app.uikit.LayoutIds
import com.galridex.reader.R.styleable as RtkStyleables
import app.uikit.ThemeProvider
import app.uikit.ViewIds
import tokens.DesignTokens
import utils.AttributeReader
import utils.DimensionUtils
import utils.NameCharacters
import utils.TypedValues

/**
 * Circular avatar for a participant.
 *
 * Has two states:
 * 1. Image - when the participant has a non-blank image URL, the image is
 *    loaded into the avatar image view.
 * 2. Text initials - when no image URL is available or the image fails to load,
 *    the initials of the participant's name are shown.
 */
class RtkAvatarView
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

  private lateinit var nameInitialsTextView: AppCompatTextView
  private lateinit var avatarImageView: AppCompatImageView
  // Stays null until setParticipant; refreshNameInitials relies on this to do nothing before a
  // bind.
  private var participant: Participant? = null

  init {
    init(context, attrs, defStyleAttr, 0)
  }

  private fun applyBackgroundColor(color: Int) {
    val background = ShapeDrawable(OvalShape())
    background.paint.color = color
    setBackground(background)
  }

  private fun applyDesignBackground(designTokens: DesignTokens) {
    val background = ShapeDrawable(OvalShape())
    background.paint.color = designTokens.colors.background.contrast
    setBackground(background)
  }

  private fun setNameTextColor(color: Int) {
    nameInitialsTextView.setTextColor(color)
  }

  private fun applyNameTextColor(designTokens: DesignTokens) {
    nameInitialsTextView.setTextColor(designTokens.colors.text.primary)
  }

  // Worked example: "Ada Lovelace" gives "AL" and "Ada" gives "A". A blank name gives
  // DEFAULT_INITIALS. maxInitials caps how many space-separated parts are looked at.
  private fun computeInitials(name: String, maxInitials: Int): String {
    if (name.isBlank()) { return DEFAULT_INITIALS }

    // Keep only the characters accepted by the name-character filter, plus spaces.
    val filteredNameBuilder = StringBuilder()
    name.forEach { ch ->
      if (NameCharacters.isAllowed(ch) || ch == ' ') {
        filteredNameBuilder.append(ch)
      }
    }
    val filteredName = filteredNameBuilder.toString()

    val parts = filteredName.split(' ')
    if (parts.isEmpty()) {
      return DEFAULT_INITIALS
    }
    val initialsBuilder = StringBuilder()
    for (index in parts.indices) {
      if (index >= maxInitials) break
      val part = parts[index]
      if (part.isBlank()) continue
      initialsBuilder.append(part.first())
    }
    // Falls back when no part yields a letter, e.g. a name made only of characters the filter
    // drops, or only of spaces.
    return if (initialsBuilder.isEmpty()) DEFAULT_INITIALS else initialsBuilder.toString()
  }

  private fun hideAvatarView() {
    avatarImageView.visibility = View.GONE
  }

  private fun hideNameInitials() {
    nameInitialsTextView.visibility = View.GONE
  }

  private fun init(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int,
  ) {
    // Inflation must come first, since the lateinit views below are looked up inside the inflated
    // layout.
    inflate(context, LayoutIds.view_rtk_avatar, this)

    nameInitialsTextView = findViewById(ViewIds.textview_rtk_avatar_name_initials)
    avatarImageView = findViewById(ViewIds.imageview_rtk_avatar)

    // Read the styled attributes for this view
    val typedArray =
      context.obtainStyledAttributes(attrs, RtkStyleables.RtkAvatarView, defStyleAttr, defStyleRes)

    // The finally block recycles the TypedArray even if a getter or token lookup throws.
    try {
      // Apply the background color
      if (hasBackgroundColorValue(typedArray)) {
        // hasBackgroundColorValue has already confirmed a color value, so the WHITE default is not
        // expected to be used here.
        applyBackgroundColor(
          typedArray.getColor(RtkStyleables.RtkAvatarView_rtk_av_backgroundColor, Color.WHITE),
        )
      } else {
        applyDesignBackground(ThemeProvider.designTokens)
      }

      // Apply the text color
      if (!AttributeReader.hasValue(typedArray, RtkStyleables.RtkAvatarView_android_textColor)) {
        // Use the semantic label color when no explicit text color is set
        applyNameTextColor(ThemeProvider.designTokens)
      } else {
        // Use the explicit text color from the style
        setNameTextColor(
          typedArray.getColor(RtkStyleables.RtkAvatarView_android_textColor, Color.WHITE),
        )
      }

      // Apply the text size
      val defaultTextSizePx =
        DimensionUtils.dpToPx(DEFAULT_TEXT_SIZE_DP, DimensionUtils.getDensity(this))
      // getDimension returns pixels with density already applied, so the size is set in
      // COMPLEX_UNIT_PX below to avoid scaling it a second time.
      val textSizePx =
        typedArray.getDimension(
          RtkStyleables.RtkAvatarView_android_textSize,
          defaultTextSizePx,
        )
      nameInitialsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
    } finally {
      typedArray.recycle()
    }
  }

  private fun bindParticipant(participant: Participant) {
    val imageUrl = participant.picture

    // With a null or blank URL, no load request is built and the initials become the only visible
    // content.
    if (imageUrl.isNullOrBlank()) {
      // No image URL, hide image and show the name initials
      hideAvatarView()
      showNameInitials(participant.name)
      return
    }

    // Load the image into the avatar image view
    val imageLoader = avatarImageView.context.imageLoader
    val requestBuilder =
      ImageRequest.Builder(avatarImageView.context)
        .data(imageUrl)
        .target(avatarImageView)
    requestBuilder.transformations(CircleCropTransformation())
    requestBuilder.listener(
      object : ImageRequest.Listener {
        override fun onStart(request: ImageRequest) {}

        override fun onCancel(request: ImageRequest) {}

        override fun onError(
          request: ImageRequest,
          result: ErrorResult,
        ) {
          // Show the name initials when the image fails to load
          hideAvatarView()
          showNameInitials(participant.name)
        }

        override fun onSuccess(
          request: ImageRequest,
          result: SuccessResult,
        ) {
          // Hide the name initials and fade in the loaded image
          hideNameInitials()
          AttributeReader.fadeInImage(avatarImageView)
        }
      },
    )
    val request = requestBuilder.build()

    imageLoader.enqueue(request)
  }

  private fun showNameInitials(name: String) {
    nameInitialsTextView.text = computeInitials(name, MAX_INITIALS)
    nameInitialsTextView.visibility = View.VISIBLE
  }

  /**
   * Bind a participant entry to this avatar view.
   */
  fun setParticipant(participant: Participant) {
    // Kept so refreshNameInitials can recompute the text later without a new bind.
    this.participant = participant
    bindParticipant(participant)
  }

  // Overwrites any background or text color that came from XML attributes in init.
  fun applyDesignTokens(designTokens: DesignTokens) {
    applyDesignBackground(designTokens)
    applyNameTextColor(designTokens)
  }

  /**
   * Re-derive the name initials and update the text view. No-op
   * when no participant is currently bound.
   */
  fun refreshNameInitials() {
    // Only the text changes here. Visibility is left as the last bind or load result set it.
    val participant = participant ?: return
    nameInitialsTextView.text = computeInitials(participant.name, MAX_INITIALS)
  }

  companion object {
    private const val DEFAULT_INITIALS = "P"

    // Default text size for the name initials
    private const val DEFAULT_TEXT_SIZE_DP = 36f

    private const val MAX_INITIALS = 2

    /**
     * Check whether the avatar background color was provided as a color value.
     */
    private fun hasBackgroundColorValue(typedArray: TypedArray): Boolean {
      // getValue returns false when the attribute is not set. A set value that is not a color also
      // returns false here, so the design-token background is used instead.
      val typedValue = TypedValue()
      return if (typedArray.getValue(RtkStyleables.RtkAvatarView_rtk_av_backgroundColor, typedValue)) {
        TypedValues.isColor(typedValue)
      } else {
        false
      }
    }
  }
}
