/*
 * Screen that binds its layout with ButterKnife, writes the installed versionName of this app's
 * own package into the version text view, and finishes when back is tapped.
 */
package cn.evrivo.tianfutv.module.self.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.RootActivity;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutMeActivity extends RootActivity {

    @Bind(R.id.version)
    TextView mVersionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        ButterKnife.bind(this);
        try {
            // Flags of 0 ask only for basic package info. If NameNotFoundException is thrown, the
            // trace is printed and the view keeps its layout text.
            mVersionTv.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }
}
