/*
 * Launch screen with no layout of its own. It finishes at once when this launch would duplicate an
 * existing task; otherwise it forwards to the guide page or the login page and finishes.
 */
package com.branoro.air.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.branoro.air.ui.guide.GuideActivity;
import com.branoro.air.ui.tools.JumpUtils;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.cons.SplashGuideHelper;

/**
 * 启动页
 */
public class SplashActivity extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载引导页
        avoidLauncherAgain();
        // avoidLauncherAgain may already have called finish(). This check stops a second page from
        // being started on top of that.
        if (!isFinishing()) {
            checkIfNeedGuide();
        }
    }

    private void checkIfNeedGuide(){
        // The stored record is compared with a fixed marker. The guide shows only when the feature
        // is on and the record differs from the marker, as on a first run with nothing stored;
        // otherwise the login page opens.
        String result = (String) SharedPreferencesTool.getObj(SplashActivity.this,"GUIDE_READ_RECORD","");
        if (SplashGuideHelper.enableGuideFeature()){
            if (!"GUIDE_CURRENT_VERSION_V1".equals(result)){
                gotoGuidePage();
            } else {
                gotoLoginPage();
            }
        } else {
            gotoLoginPage();
        }
    }


    private void avoidLauncherAgain(){
        //防止首次返回桌面后再次打开闪屏页出现多个启动页
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // The return skips the task-root check, since the activity is already finishing.
            finish();
            return;
        }
        //不是顶部的跟Activity，比如MainActivity不是顶部的Activity会启动多个MainActivity
        if (!isTaskRoot()) {
            // A launcher MAIN intent arriving when this activity is not the task root means the
            // app's task already exists. This extra copy closes, and the existing task is shown
            // instead.
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
    }

    private void gotoLoginPage(){

        JumpUtils.goToLoginPage(SplashActivity.this);
        // Finishing removes the splash so that pressing back does not return to it.
        finish();
    }

    private void gotoGuidePage(){
        //跳转到引导页
        startActivity(new Intent(SplashActivity.this, GuideActivity.class));
        finish();
    }
}
