package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.catalog.QuizSummaryViewModel;
import com.galridex.reader.R;

/** Binds the question paper sheet (answer_review): the close button, the grouped-section line and the questions' page. */
public class AnswerReviewBinding extends ViewsOnlyBinding {

    public final View btnClose;
    public final TextView groupedSection;
    public final WebView webView;
    protected QuizSummaryViewModel mViewModel;

    private AnswerReviewBinding(View root) {
        super(null, root, 0);
        btnClose = root.findViewById(R.id.btn_close);
        groupedSection = root.findViewById(R.id.grouped_section);
        webView = root.findViewById(R.id.web_view);
    }

    public static AnswerReviewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new AnswerReviewBinding(inflater.inflate(R.layout.answer_review, root, attachToRoot));
    }

    /** The quiz's view model; the sheet's section line shows the selected section's title. */
    public void setViewModel(QuizSummaryViewModel viewModel) {
        mViewModel = viewModel;
        groupedSection.setText(viewModel.getSelectedTitle().getValue());
    }
}
