/*
 * Sets up the game's launcher activity and passes each life cycle event on to the ad package, the
 * game-services helper and the billing helper. onCreate must run its set-up first, because the ad
 * package that every later event uses exists only after pluginHelper.init has run.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.gms.GmsHelper;
import org.cocos2dx.lua.iap.CustomIapHelper;

/**
 * The launcher activity: creates the platform parts and forwards the life cycle to them.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before every other call here: getAdsPkg stays null until init builds the AdsPkg, so
        // onStart would fail without it.
        pluginHelper.init(this);
        BasePlatform.enterFullScreen(this);
        UserAnalysis.init(this);
        GmsHelper.initGms(this);
        CustomIapHelper.InitIap(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        pluginHelper.getAdsPkg().onStart();
        GmsHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        pluginHelper.getAdsPkg().onStop();
        GmsHelper.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginHelper.getAdsPkg().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pluginHelper.getAdsPkg().onResume();
    }

    @Override
    protected void onDestroy() {
        // The ad package and the billing helper are released before super.onDestroy, while the
        // activity still exists.
        pluginHelper.getAdsPkg().onDestroy();
        CustomIapHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GmsHelper.onActivityResult(requestCode, resultCode, data);
        CustomIapHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BasePlatform.onWindowFocusChanged(hasFocus, this);
    }
}
