package com.galridex.reader.fragments;

import com.galridex.reader.R;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galridex.reader.utility.SessionUtility;

import api.ApiClient;
import api.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The profile's page (ProfileActivity's "Profile_Fragment"): the learner's name and email, with
 * the way to edit them (EditProfileFragment, back to this page once saved), and the wallet: the
 * credit balance (users/wallet/balance, first record). After credits are redeemed elsewhere
 * (creditsUpdated), the balance is loaded again on return.
 */
public class CreditsFragment extends Fragment {

    /** Set when credits were redeemed elsewhere, so the balance shown is stale. */
    public static boolean creditsUpdated = false;

    private TextView creditsValue;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credits, container, false);
        creditsValue = view.findViewById(R.id.credits_value);
        SessionUtility session = SessionUtility.getInstance(requireContext());
        ((TextView) view.findViewById(R.id.profile_name)).setText(session.getUserName());
        ((TextView) view.findViewById(R.id.profile_email)).setText(session.getUserField("email"));
        view.findViewById(R.id.edit_profile_button).setOnClickListener(v -> getParentFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new EditProfileFragment()).addToBackStack(null).commit());
        new BalanceTask().execute();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (creditsUpdated) {
            creditsUpdated = false;
            new BalanceTask().execute();
        }
    }

    private class BalanceTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected Long doInBackground(Void... v) {
            Map<String, String> params = new HashMap<>();
            params.put("limit", "1");
            params.put("skip", "0");
            try {
                ApiResponse response = ApiClient.get("users/wallet/balance", params);
                if (response.getStatusCode() != 200) return null;
                return new JSONObject(response.getBody()).getJSONArray("data").getJSONObject(0).optLong("balance", 0);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Long balance) {
            if (balance != null && isAdded()) {
                creditsValue.setText(String.valueOf(balance));
            }
        }
    }
}
