package com.dji.tools.droplet.module.activate;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.MyApplication;
import com.dji.tools.droplet.utils.SettingsManager;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The account id this installation was issued by the activation server, kept in the settings
 * store. The server's address is the string resource activation_url.
 */
public class ActivationManager {
    private static final String KEY_ACCOUNT_ID = "account_id";
    /**
     * One client for every request, so its connection pool and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Null until an id was stored.
     */
    public static String getAccountId() {
        return SettingsManager.getInstance().getPreferences().getString(KEY_ACCOUNT_ID, null);
    }

    public static void setAccountId(String accountId) {
        // apply() writes in the background, but a getAccountId right after it already returns the
        // new value.
        SettingsManager.getInstance().getPreferences().edit().putString(KEY_ACCOUNT_ID, accountId).apply();
    }

    /**
     * Asks the server for a new id; the answer is {"data":["<id>"]}. The callback runs on
     * OkHttp's thread.
     */
    public static void requestAccountId(Callback callback) {
        Request request = new Request.Builder().url(MyApplication.instance.getString(R.string.activation_url)).build();
        // enqueue returns at once; both failure and response arrive through the callback.
        client.newCall(request).enqueue(callback);
    }
}
