/*
 * Edits the learner's first and last name. The fields start from the session's stored names. A
 * save checks the first name, disables the button and runs SaveTask, which posts the new names and
 * then fetches the profile to store it in the session. When done it shows a toast and, on success,
 * either returns to the previous screen or closes the activity. The button is enabled again either
 * way while the fragment is attached.
 */
package com.galridex.reader.fragments;

import com.galridex.reader.R;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.SessionUtility;

import api.ApiClient;
import api.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Edits the learner's first and last name; an empty first name is refused. They are saved to
 * /users/{id}/profile as userData, as the sign-up completion does, and the stored profile is then
 * read again from user/getById.
 */
public class EditProfileFragment extends Fragment {

    private EditText firstName, lastName;
    private Button saveButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        SessionUtility session = SessionUtility.getInstance(requireContext());
        firstName = view.findViewById(R.id.edit_first_name);
        lastName = view.findViewById(R.id.edit_last_name);
        saveButton = view.findViewById(R.id.save_button);
        firstName.setText(session.getUserField("fname"));
        lastName.setText(session.getUserField("lname"));
        saveButton.setOnClickListener(v -> {
            // A name is required, as on the profile-completion screen.
            if (firstName.getText().toString().trim().isEmpty()) {
                firstName.setError(ApplicationLevel.getInstance().getLocalizedString(R.string.valid_name_alert, "valid_name_alert"));
                firstName.requestFocus();
                return;
            }
            // Disabled so that a second tap cannot start another save while one runs;
            // onPostExecute enables it again.
            saveButton.setEnabled(false);
            // The names are trimmed and passed in order: first name, then last name.
            new SaveTask().execute(firstName.getText().toString().trim(), lastName.getText().toString().trim());
        });
        return view;
    }

    private class SaveTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Taken when the task is built on the UI thread, so the background work never calls
         * requireContext.
         */
        private final SessionUtility session = SessionUtility.getInstance(requireContext());

        @Override
        protected Boolean doInBackground(String... names) {
            String userId = ApplicationLevel.getInstance().getUserId();
            try {
                Map<String, String> params = new HashMap<>();
                // userData is a single form field that holds a JSON string with fname and lname.
                params.put("userData", new JSONObject().put("fname", names[0]).put("lname", names[1]).toString());
                if (ApiClient.post("/users/" + userId + "/profile", params).getStatusCode() != 200) return false;
                ApiResponse profile = ApiClient.get("/user/getById", new HashMap<String, String>());
                // A failed profile read still counts as a saved edit; the session then keeps its
                // older profile.
                if (profile.getStatusCode() == 200) session.setUserProfile(profile.getBody());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // If the fragment was removed meanwhile, nothing is touched, since its views and
            // context are gone.
            if (!isAdded()) return;
            saveButton.setEnabled(true);
            ApplicationLevel appLevel = ApplicationLevel.getInstance();
            if (saved) {
                // When the edit was opened from CreditsFragment's edit button, the pop recreates
                // that page's view, and its onCreateView reads the name from the session, which
                // holds the new name if the profile read succeeded.
                Toast.makeText(requireContext(), appLevel.getLocalizedString(R.string.profile_updated_msg, "profile_updated_msg"), Toast.LENGTH_SHORT).show();
                // Opened from the profile's page, it goes back there; opened alone (IS_ZOOM), it closes.
                if (getParentFragmentManager().getBackStackEntryCount() > 0) getParentFragmentManager().popBackStack();
                else requireActivity().finish();
            } else {
                Toast.makeText(requireContext(), appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
