/*
 * Screen that hosts the general settings fragment under its own toolbar. onCreate sets the layout,
 * installs the toolbar as action bar with an up arrow and the setting title, then places a new
 * GeneralSettingFragment into the content container. The up arrow finishes the activity, and each
 * start reports the screen to analytics. The other lifecycle overrides only log and call through.
 */
package com.garrofen.runnersplaza.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garrofen.runnersplaza.R;
import com.garrofen.runnersplaza.utils.GaAnalyticsUtil;

public class GeneralSettingActivity extends AppCompatActivity {
    private static final String TAG = "GeneralSettingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.setting);
        }

        // replace removes any fragment already in contentLayout, so this call leaves the container
        // holding only the new settings fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentLayout, new GeneralSettingFragment())
                .commit();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
        // The screen name sent is the runtime class's simple name, so a subclass would be reported
        // under its own name rather than GeneralSettingActivity.
        GaAnalyticsUtil.sendScreen(this, this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged = " + newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the ID the action bar uses for the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
