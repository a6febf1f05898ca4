/*
 * Shows an about screen whose text view holds the app's version name, read from the package
 * manager, with a back icon that closes the activity.
 */
package com.galvafen.android.dressup.me;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;

public class AboutActivity extends Activity {

	private ImageView fanhui;
	private TextView CurrentVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		initListenter();
		// Runs after initView so CurrentVersion is already bound when its text is set.
		String versionName = getCurrentVersion();
		CurrentVersion.setText("当前版本 " + versionName);

	}

	private void initView() {
		fanhui = (ImageView) this.findViewById(R.id.fanhui);
		CurrentVersion = (TextView) this.findViewById(R.id.CurrentVersion);
	}

	private void initListenter() {
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					finish();
				}
			}
		});
	}

	private String getCurrentVersion() {
		String versionName;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure to read the package info falls back to a fixed unknown-version label, so
			// onCreate still completes.
			versionName = "未知版本号";
		}
		return versionName;
	}

}
