/*
 * Static screen: onCreate shows the agreement layout and makes the back icon close it; nothing is
 * loaded.
 */
package com.obvatro.controller;

import android.os.Bundle;

import com.obvatro.R;

/**
 * The user agreement, opened from the privacy dialog's first link.
 */
public class UserAccortActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_accort);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
