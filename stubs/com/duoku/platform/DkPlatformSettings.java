// Stand-in for the Duoku platform SDK's settings: it keeps what the game sets.
package com.duoku.platform;

import android.content.pm.ActivityInfo;

public class DkPlatformSettings {
    public static final int SCREEN_ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    public enum GameCategory {
        ONLINE_Game
    }

    private GameCategory gameCategory;
    private String mAppid;
    private String mAppkey;

    public void setGameCategory(GameCategory gameCategory) {
        this.gameCategory = gameCategory;
    }

    public void setmAppid(String mAppid) {
        this.mAppid = mAppid;
    }

    public void setmAppkey(String mAppkey) {
        this.mAppkey = mAppkey;
    }
}
