/*
 * Declares every call the game's activity and engine make on a channel's account and payment code:
 * lifecycle hooks, sign-in and sign-out, purchases, the floating centre and role reporting.
 */
package org.cocos2dx.lib;

import android.content.Intent;

/**
 * What the game calls on a channel's payment and account code; each channel implements it.
 */
public interface PayUtilBase {
    String getTag();

    void onCreate(Cocos2dxActivity activity);

    void showCenter(int pos);

    void hideCenter();

    boolean activityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    /**
     * In the tests, purchase is a JSON object whose orderSerial, serverID, itemId, count and price
     * are all strings.
     */
    void onBuyGoldButtonClicked(String purchase);

    void onLoginButtonClicked();

    void onResume();

    void onPause();

    void logout(int flag);

    void switchAccount();

    boolean isLogined();

    String getAccount();

    String getNickName();

    String getSessionID();

    void setAccount(String account);

    void setNickName(String nickName);

    void setSessionID(String sessionID);

    void exit();

    void submitRoleInfo(int isNew, int roleId, String roleName, int roleLv, int serverId, String serverName);
}
