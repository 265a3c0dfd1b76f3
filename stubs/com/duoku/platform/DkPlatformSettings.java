// Stand-in for the Duoku platform SDK's settings: nothing here reads them.
package com.duoku.platform;

import android.content.pm.ActivityInfo;

public class DkPlatformSettings {
    public static final int SCREEN_ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    public enum GameCategory {
        ONLINE_Game
    }

    public void setGameCategory(GameCategory gameCategory) {
    }

    public void setmAppid(String mAppid) {
    }

    public void setmAppkey(String mAppkey) {
    }
}
