/*
 * Hosts the game's native Cocos2d-x engine as the launch activity and passes its lifecycle on to a
 * PayUtil instance, which it builds in onCreate and then asks for the channel tag. For the "DK-A"
 * channel it lays a full-screen splash image over the game and, after two seconds, hides it and
 * starts the version check. Resume, pause, destroy and activity results go to PayUtil, and resume
 * and pause also go to TalkingDataGA. The menu and back keys both open a confirmation dialog whose
 * positive button calls exit.
 */
package com.evrivan.kami.dk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrivan.kami.dk.util.PayUtil;
import com.evrivan.kami.util.versionUp;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class kami extends Cocos2dxActivity {
	static final String TAG = "kami";

	public static kami defaultActivity = null;

	static {
        // Runs once when the class loads, so the native library is loaded before any instance
        // exists or onCreate runs.
        System.loadLibrary("game");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Cocos2dxHelper.sActivity = this;
		// PayUtil must be built and set up before channel is read, because the tag comes from it;
		// this PayUtil always returns "DK-A", so the splash branch below runs.
		payUtil = new PayUtil();
		payUtil.onCreate(this);
		channel = payUtil.getTag();
		versionUp vp = new versionUp(this);
		
		if(channel.equals("DK-A")){
			// Show a splash image for two seconds, then run the version check
			Handler handler = new Handler();
			// The image is built from defaultActivity's base context and added to its frame
			// layout, so it covers the game view until run hides it.
			final ImageView splash = new ImageView(Cocos2dxActivity.defaultActivity.getBaseContext());
			splash.setImageResource(R.drawable.bg);
			splash.setVisibility(View.VISIBLE);
			splash.setScaleType(ImageView.ScaleType.FIT_XY);
			splash.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			Cocos2dxActivity.defaultActivity.getFramelayout().addView(splash);
			// The TimerTask is used only as a Runnable posted to the handler, so run executes on
			// the main thread, which lets it change the view's visibility.
			TimerTask task = new TimerTask(){
				@Override
				public void run(){
					splash.setVisibility(View.GONE);
					vp.doVersionUp(channel);
				}
			};
			handler.postDelayed(task, 2000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TalkingDataGA.onResume(this);
		payUtil.showCenter(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TalkingDataGA.onPause(this);
		payUtil.hideCenter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		payUtil.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// PayUtil decides whether the superclass handles the result; this PayUtil always returns
		// true, so the superclass always receives it.
		if (payUtil.activityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and back open the same dialog and return true to consume the key, and the negative
		// button only closes the dialog. Any other key goes to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("是否要退出游戏？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									exit();
								}
							})
					.setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			return true;
			
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("是否要退出游戏？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									exit();
								}
							})
					.setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
