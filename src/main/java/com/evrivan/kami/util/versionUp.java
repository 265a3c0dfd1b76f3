/*
 * Checks the update server for a newer build on a background thread. When the answer's version is
 * above the installed versionCode, it shows a dialog on the UI thread that can open the download
 * address. doVersionUp starts the work and returns at once, and offer is reached only through
 * runOnUiThread. A log line is written after a check that completes or fails with an I/O or
 * package error, and the tests wait for that line.
 */
package com.evrivan.kami.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.evrivan.kami.dk.R;

import java.io.IOException;
import java.net.URL;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Asks the update server for the channel's newest version and offers it when it is above the
 * installed versionCode. The answer is {"version": versionCode, "url": download address}.
 */
public class versionUp {
	static final String TAG = "versionUp";

	private final Activity activity;

	public versionUp(Activity activity) {
		this.activity = activity;
	}

	public void doVersionUp(String channel) {
		final String address = activity.getString(R.string.version_url) + channel;
		new Thread() {
			@Override
			public void run() {
				try {
					// readTree fetches and parses in one step, so a refused connection and
					// malformed JSON both arrive as IOException.
					JsonNode node = new ObjectMapper().readTree(new URL(address));
					// path() never gives null; a missing or non-numeric "version" reads as 0.
					int version = node.path("version").getIntValue();
					final String url = node.path("url").getTextValue();
					int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					// With 1 installed, as the tests assume, a served 2 is offered and a served 1
					// is not.
					if (version > installed) {
						// The dialog is built on the main thread, so the offer is posted there
						// rather than run here.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								offer(url);
							}
						});
					}
					Log.d(TAG, address + ": version " + version + ", installed " + installed);
				} catch (IOException | PackageManager.NameNotFoundException e) {
					Log.d(TAG, address + ": " + e);
				}
			}
		}.start();
	}

	/**
	 * Choosing 确定 opens the address with ACTION_VIEW; 返回 has no listener and only closes the
	 * dialog.
	 */
	private void offer(final String url) {
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("发现新版本，是否更新？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						})
				.setNegativeButton("返回", null).show();
	}
}
