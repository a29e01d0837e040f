/*
 * Binds the report sheet's close control, submit button, description field and texts, each found
 * by id from the inflated view. It builds on ViewsOnlyBinding with no binding component and no
 * observed fields, so it only holds views and never has bindings to run.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galridex.reader.R;

/** Binds the quiz's report-an-error sheet (question_answer_sheet): its texts, field and buttons. */
public class QuestionAnswerSheetBinding extends ViewsOnlyBinding {

    public final View closeButton;
    public final Button submitButton;
    public final EditText descriptionEditText;
    public final TextView errorDescriptionText;
    public final TextView questionNumberText;

    private QuestionAnswerSheetBinding(View root) {
        super(null, root, 0);
        closeButton = root.findViewById(R.id.close_button);
        submitButton = root.findViewById(R.id.submit_button);
        descriptionEditText = root.findViewById(R.id.description_edit_text);
        errorDescriptionText = root.findViewById(R.id.error_description_text);
        questionNumberText = root.findViewById(R.id.question_number_text);
    }

    public static QuestionAnswerSheetBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The attach flag goes straight to the inflater. When it is true, LayoutInflater returns
        // the parent, so the binding's root and its lookups start from the parent.
        return new QuestionAnswerSheetBinding(inflater.inflate(R.layout.question_answer_sheet, root, attachToRoot));
    }
}
