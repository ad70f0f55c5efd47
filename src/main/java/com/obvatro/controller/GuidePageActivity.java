/*
 * Splash screen that waits three seconds, then opens DuideActivity if isFirstIn in first_pref is
 * unset or true, and LoginActivity otherwise. It finishes itself so Back does not return to it.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.obvatro.R;

public class GuidePageActivity extends BaseActivity {

    //判断是否第一次启动
    boolean isFirstIn = false;
    private Intent intent;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);

        SharedPreferences preferences = getSharedPreferences("first_pref",
                MODE_PRIVATE);

        // Defaults to true, so with no stored value the DuideActivity branch is taken; this
        // activity only reads the flag.
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        // 通过handler 在延迟几秒后执行个任务
        new Handler().postDelayed(() -> {
            if (isFirstIn) {
                intent = new Intent(GuidePageActivity.this,
                        DuideActivity.class);
            } else {
                intent = new Intent(GuidePageActivity.this,
                        LoginActivity.class);
            }
            startActivity(intent);

            finish();

        }, 3000);//延迟3秒
    }
}
