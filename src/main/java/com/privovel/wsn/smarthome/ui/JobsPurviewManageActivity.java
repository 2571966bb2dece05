/*
 * Menu screen for role permission management: each of its three buttons opens
 * PurviewSettingActivity with a "role" extra holding a RoleLevelEnum constant for admin, security
 * or cleaners, and the back button closes the screen.
 */
package com.privovel.wsn.smarthome.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.enums.RoleLevelEnum;

public class JobsPurviewManageActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs_purview_manage);
        ((TextView) findViewById(R.id.title_set)).setText("角色权限管理");
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.bt_admin_purview_set).setOnClickListener(this);
        findViewById(R.id.bt_security_purview_set).setOnClickListener(this);
        findViewById(R.id.bt_cleaners_purview_set).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.bt_admin_purview_set:
                Intent adminIntent = new Intent();
                adminIntent.setClass(this, PurviewSettingActivity.class);
                // The extra is an enum, so the receiving activity must read it as a Serializable
                // under the key "role".
                adminIntent.putExtra("role", RoleLevelEnum.ROLE_ADMIN);
                startActivity(adminIntent);
                break;
            case R.id.bt_security_purview_set:
                Intent securityIntent = new Intent();
                securityIntent.setClass(this, PurviewSettingActivity.class);
                securityIntent.putExtra("role", RoleLevelEnum.ROLE_SECURITY);
                startActivity(securityIntent);
                break;
            case R.id.bt_cleaners_purview_set:
                Intent cleanersIntent = new Intent();
                cleanersIntent.setClass(this, PurviewSettingActivity.class);
                cleanersIntent.putExtra("role", RoleLevelEnum.ROLE_CLEANERS);
                startActivity(cleanersIntent);
                break;
        }
    }
}
