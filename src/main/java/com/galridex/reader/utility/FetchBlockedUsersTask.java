/*
 * Runs one request to users/blocked off the main thread, posting an empty parameter map, and turns
 * the response's "users" array into a BlockedUsersList. The list, or null for a non-200 status or
 * any exception, is handed to the Callback on the main thread.
 */
package com.galridex.reader.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.galridex.reader.models.BlockedUser;
import com.galridex.reader.models.BlockedUsersList;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;

import api.ApiClient;
import api.ApiResponse;

/** Loads the users the signed-in user has blocked (GET users/blocked: {users}) and hands them on, or null when the request fails. */
public class FetchBlockedUsersTask extends AsyncTask<String, Void, BlockedUsersList> {

    public interface Callback {
        void onLoaded(BlockedUsersList blockedUsers);
    }

    private final Callback callback;

    public FetchBlockedUsersTask(Context context, Callback callback) {
        this.callback = callback;
    }

    @Override
    protected BlockedUsersList doInBackground(String... strings) {
        try {
            ApiResponse response = ApiClient.post("users/blocked", new HashMap<String, String>());
            // A non-200 status gives null, the same value a parse failure gives, so the callback
            // cannot tell the two apart.
            if (response.getStatusCode() != 200) return null;
            BlockedUsersList list = new BlockedUsersList();
            for (JsonElement user : JsonParser.parseString(response.getBody()).getAsJsonObject().getAsJsonArray("users")) {
                // An entry may be a bare id string or an object: a primitive gets an empty
                // BlockedUser whose id is set on the next line, while an object is mapped field by
                // field through Gson.
                BlockedUser blocked = user.isJsonPrimitive() ? new BlockedUser() : new Gson().fromJson(user, BlockedUser.class);
                if (user.isJsonPrimitive()) blocked.setUserId(user.getAsString());
                list.add(blocked);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BlockedUsersList blockedUsers) {
        // Runs on the main thread; an empty server array arrives as an empty list, not null.
        callback.onLoaded(blockedUsers);
    }
}
