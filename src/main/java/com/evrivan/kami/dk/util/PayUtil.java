/*
 * Connects the game to the Duoku login and payment platform behind the PayUtilBase interface.
 * Calls from the game for login, purchase, logout and account switch become numbered messages on
 * mHandler, which runs them on the thread that built this object and calls the platform from
 * there. Login results fill account, nickName and sessionID. The logout listener reads gameState,
 * which is set just before dkLogout, to tell an account switch, a plain logout and a
 * platform-started logout apart. onCreate must run first, because it sets the activity reference,
 * registers a time-tick receiver and sets up the platform; onDestroy removes the receiver and
 * releases platform resources.
 */
package com.evrivan.kami.dk.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.DkProCallbackListener;
import com.evrivan.kami.util.MyBroadcastReceiver;
import com.evrivan.kami.util.net;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.PayUtilBase;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

@SuppressLint("HandlerLeak")
public class PayUtil implements PayUtilBase {

    // Debug tag, for logging
    static final String TAG = "DK-A";

    /**
     * Held weakly so this object does not keep the activity alive; each use reads it with get,
     * which returns null once the activity has been collected.
     */
    private WeakReference<Cocos2dxActivity> mActivity;
    private String exorderno;
    private String account = "";
    private String sessionID = "";
    private String nickName = "";
    private boolean isLogin = false;
    /**
     * The logout listener reads this value and resets it to -1; only handler cases 3 and 4 set any
     * other value.
     */
    private int gameState = -1; //-1为默认 ； 1为登录   ；2 为登出
    private MyBroadcastReceiver receiver;

    /**
     * Handle for UI changes
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Cocos2dxActivity activity = mActivity.get();
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    accountLogin();
                    break;
                case 2:
                    recharge((String) msg.obj);
                    break;
                case 3:
                    // Set before dkLogout so that the logout listener opens login again
                    // afterwards; case 4 sets 2 instead, which makes the listener only reset the
                    // state.
                    PayUtil.this.gameState = 1;
                    DkPlatform.getInstance().dkLogout(activity);
                    break;
                case 4:
                    PayUtil.this.gameState = 2;
                    DkPlatform.getInstance().dkLogout(activity);
                    break;
            }
        }
    };

    @Override
    public String getTag() {
        return "DK-A";
    }

    @Override
    public void onCreate(Cocos2dxActivity activity) {
        mActivity = new WeakReference<Cocos2dxActivity>(activity);
        // ACTION_TIME_TICK is broadcast once a minute and reaches only receivers registered in
        // code, as this one is; it stays registered until onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        receiver = new MyBroadcastReceiver();
        activity.registerReceiver(receiver, filter);

        DkPlatformSettings appInfo = new DkPlatformSettings();
        appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
        appInfo.setmAppid("YOUR_APP_ID"); // Your AppId.
        appInfo.setmAppkey("YOUR_APP_KEY"); // Your AppKey.
        DkPlatform.getInstance().init(activity.getApplicationContext(), appInfo);
        int orient = DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE; // Portrait or landscape
        // according to
        // the requirements for the game.
        DkPlatform.getInstance().dkSetScreenOrientation(orient);
        DkPlatform.getInstance().dkSetOnUserLogoutListener(new DkProCallbackListener.OnUserLogoutLister() {

            @Override
            public void onUserLogout() {
                isLogin = false;
                // gameState 1 (switch account) posts a new login request; 2 (plain logout) only
                // resets the state.
                if(gameState == 1){
                    onLoginButtonClicked();
                    gameState = -1;
                }else if(gameState == 2){
                    gameState = -1;
                }else{
	                gameState = -1;
	                // Any other state means the logout did not start from switchAccount or logout
	                // here, so net.Relogin is queued to run on the GL thread through queueEvent.
	                Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
	                    @Override
	                    public void run() {
	                        net.Relogin();
	                    }
	                });
                }
            }
        });

    }

    @Override
    public void showCenter(int pos) {

    }

    @Override
    public void hideCenter() {

    }

    @Override
    public boolean activityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        return true;

    }
    private void accountLogin() {
        Cocos2dxActivity activity = mActivity.get();
        DkPlatform.getInstance().dkLogin(activity, new DkProCallbackListener.OnLoginProcessListener() {

            @Override
            public void onLoginProcess(int code) {
                // Only code 1021 is handled: it copies the uid, user name and session ID from the
                // platform and marks the user as logged in. Any other code leaves the fields and
                // isLogin unchanged.
                switch (code) {
                    case 1021:
                        //登陆成功

                        PayUtil.this.setAccount(DkPlatform.getInstance().dkGetLoginUid());
                        PayUtil.this.setNickName(DkPlatform.getInstance().dkGetLoginUserName());
                        PayUtil.this.setSessionID(DkPlatform.getInstance().dkGetSessionId());
                        isLogin = true;

                        break;
                    default:
                        break;
                }
            }
        });
    }

    void complain(String message) {
    }

    private void recharge(String purchase) {
        Cocos2dxActivity activity = mActivity.get();

        try {
            ObjectMapper mapper = new ObjectMapper();
            // Every field is read with getTextValue, so the JSON must hold each one as a string,
            // e.g. {"orderSerial":"A1","serverID":"2","itemId":"7","count":"3","price":"6.5"}.
            JsonNode node = mapper.readTree(purchase);
            String orderID = node.path("orderSerial").getTextValue();
            int serverID = Integer.parseInt(node.path("serverID").getTextValue());
            int itemID = Integer.parseInt(node.path("itemId").getTextValue());
            int count = Integer.parseInt(node.path("count").getTextValue());
            float price = Float.parseFloat(node.path("price").getTextValue());
            // The total is price times count, and the cast below cuts it to an int: 6.5 × 3 = 19.5
            // is passed as 19.
            price = price * count;

            // The order number joins order, item and server, e.g. "A1-7-2"; the extra string
            // passed below joins account and server, e.g. "uid-2".
            exorderno = orderID + "-" + itemID + "-" + serverID;
            DkPlatform.getInstance().dkUniPayForCoin(activity, 1, "元宝", exorderno, (int) (price), getAccount() + "-" + serverID, new DkProCallbackListener.OnExitChargeCenterListener() {
                @Override
                public void doOrderCheck(boolean needcheck, String orderid) {
                    Log.d("test", "orderid == " + orderid);
                    // Runs when the charge center closes and passes the platform's order id to
                    // net.verifyPurchase.
                    net.verifyPurchase(orderid);
                }
            });
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        Cocos2dxActivity activity = mActivity.get();
        // Removes the receiver added in onCreate and then releases platform resources; mActivity
        // must still refer to the activity at this point.
        activity.unregisterReceiver(receiver);
        DkPlatform.getInstance().dkReleaseResource(activity);
    }

    @Override
    public void onBuyGoldButtonClicked(String purchase) {
        // Each public request only posts a message, so the platform call runs later on the
        // handler's thread rather than on the caller's thread.
        Message msg = new Message();
        msg.what = 2;
        msg.obj = purchase;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onLoginButtonClicked() {
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    // logout
    @Override
    public void logout(int flag) {
        // flag is not read, so every call posts code 4.
        Message msg = new Message();
        msg.what = 4;
        mHandler.sendMessage(msg);

    }

    @Override
    public void switchAccount() {
        Message msg = new Message();
        msg.what = 3;
        mHandler.sendMessage(msg);

    }

    @Override
    public boolean isLogined() {
        // True only between a 1021 login result and the next platform logout.
        return isLogin;
    }

    // get accountId
    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public String getSessionID() {
        return sessionID;
    }

    @Override
    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    @Override
    public void exit() {
    }

    @Override
    public void submitRoleInfo(int isNew, int roleId, String roleName, int roleLv, int serverId, String serverName) {

    }
}
