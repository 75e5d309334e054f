/*
 * Shows the app's name and installed version under a title bar whose back arrow closes the screen.
 */
package com.vallerel.UserManage;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.client.R;
import com.vallerel.common.BaseAppCompatActivity;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends BaseAppCompatActivity {
    protected EaseTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("关于");
        titleBar.setLeftLayoutVisibility(View.VISIBLE);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appName = (TextView) findViewById(R.id.app_name);
        TextView version = (TextView) findViewById(R.id.version);
        appName.setText(getString(R.string.app_name));
        String versionName = null;
        try {
            // Looks up this app's own package info; flags 0 asks for no extra data.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionName == null) {
            // versionName is still null if the lookup failed or the manifest names no version, and
            // "1.0" is shown instead.
            versionName = "1.0";
        }
        version.setText("版本：" + versionName);
    }
}
