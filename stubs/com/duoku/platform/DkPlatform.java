// Stand-in for the Duoku platform SDK, which is not to be had here. Sign-in asks for an account
// name in a dialog; the charge centre takes no money and answers unpaid.
package com.duoku.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DkPlatform {
    static final String TAG = "DkPlatform";
    public static final int LOGIN_SUCCESS = 1021;
    public static final int LOGIN_CANCELLED = 1022;

    private static final DkPlatform instance = new DkPlatform();
    private DkProCallbackListener.OnUserLogoutLister logoutListener;
    private String uid;
    private String userName;
    private String sessionId;

    public static DkPlatform getInstance() {
        return instance;
    }

    public void init(Context context, DkPlatformSettings settings) {
        Log.d(TAG, "init for " + context.getPackageName());
    }

    public void dkSetScreenOrientation(int orientation) {
        Log.d(TAG, "screen orientation " + orientation);
    }

    public void dkSetOnUserLogoutListener(DkProCallbackListener.OnUserLogoutLister listener) {
        logoutListener = listener;
    }

    public void dkLogin(Activity activity, DkProCallbackListener.OnLoginProcessListener listener) {
        EditText name = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle("登录")
                .setView(name)
                .setCancelable(false)
                .setPositiveButton("登录", (dialog, which) -> {
                    String account = name.getText().toString().trim();
                    if (account.isEmpty()) {
                        listener.onLoginProcess(LOGIN_CANCELLED);
                        return;
                    }
                    uid = UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString();
                    userName = account;
                    sessionId = UUID.randomUUID().toString();
                    listener.onLoginProcess(LOGIN_SUCCESS);
                })
                .setNegativeButton("取消", (dialog, which) -> listener.onLoginProcess(LOGIN_CANCELLED))
                .show();
    }

    public void dkLogout(Activity activity) {
        uid = userName = sessionId = null;
        if (logoutListener != null) {
            logoutListener.onUserLogout();
        }
    }

    public void dkUniPayForCoin(Activity activity, int rate, String coinName, String orderId, int amount,
            String extra, DkProCallbackListener.OnExitChargeCenterListener listener) {
        Log.d(TAG, "charge order " + orderId + ": " + amount + " " + coinName + " at rate " + rate
                + ", extra " + extra + "; left unpaid");
        listener.doOrderCheck(false, orderId);
    }

    public void dkReleaseResource(Activity activity) {
        uid = userName = sessionId = null;
        logoutListener = null;
    }

    public String dkGetLoginUid() {
        return uid;
    }

    public String dkGetLoginUserName() {
        return userName;
    }

    public String dkGetSessionId() {
        return sessionId;
    }
}
