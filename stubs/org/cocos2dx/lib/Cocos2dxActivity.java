// Stand-in for the cocos2d-x engine's Java layer: the frame layout the game's view sits in, and
// the fields the game's activity fills. The engine itself (libgame) is not in this repository.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	public static Cocos2dxActivity defaultActivity;
	public PayUtilBase payUtil;
	public String channel;
	private FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		defaultActivity = this;
		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);
		Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView = new Cocos2dxGLSurfaceView();
	}

	public FrameLayout getFramelayout() {
		return mFrameLayout;
	}

	public void exit() {
		finish();
	}
}
