// Stand-in for the cocos2d-x engine's Java layer: the activity the engine calls back into.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
	public static Activity sActivity;
}
