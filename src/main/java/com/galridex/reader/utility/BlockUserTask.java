/*
 * Sends an empty-bodied POST to users/{first argument}/{second argument} in the background and
 * yields true only for status 200. Without a network, or when the call throws an IOException, it
 * yields false.
 */
package com.galridex.reader.utility;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

import api.ApiClient;

/** Blocks or unblocks a user on the server: execute(userId, "block" or "unblock"). */
public class BlockUserTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;

    public BlockUserTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        if (!AppUtils.isNetworkAvailable(context)) return false;
        try {
            // args needs at least two values. Both go into the path as given.
            return ApiClient.post("users/" + args[0] + "/" + args[1], new HashMap<String, String>()).getStatusCode() == 200;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
