/*
 * Base binding for a dialog with two buttons, a progress bar and three text views, kept as public
 * final fields that a subclass passes to the constructor after mapping the inflated layout.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class AbstractChapterDialogBinding extends ViewDataBinding {
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final ProgressBar progressBar;
    /**
     * ChapterDialogBindingImpl fills titleText with the view mapped from txt_chapter_title and
     * chapterTitleText with the one mapped from txt_title.
     */
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView chapterTitleText;
    protected AbstractChapterDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
        MaterialButton primaryButton, MaterialButton secondaryButton, ProgressBar progressBar,
        AppCompatTextView titleText, AppCompatTextView subtitleText,
        AppCompatTextView chapterTitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.chapterTitleText = chapterTitleText;
    }
}
