// Stand-in for the cocos2d-x engine's Java layer: no GL thread runs here, so a queued event runs
// at once on the caller's thread.
package org.cocos2dx.lib;

public class Cocos2dxGLSurfaceView {
	public static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

	public void queueEvent(Runnable event) {
		event.run();
	}
}
