/*
 * Account page offering back navigation, a jump to the password-reset screen and sign-out.
 * Sign-out wipes the "login" preferences, clears the App.showedDocInfo flag, logs out of RongIM,
 * finishes the activities tracked by ActivityCollector and then opens the login screen.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.app.App;
import com.obvatro.utils.ActivityCollector;

import io.rong.imkit.RongIM;

public class AccountInfoActivity extends BaseActivity {

    private ImageView ivBack_AccountInfo;
    private TextView tvChangePassWord_AccountInfo, tvSignOut;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accountinfo);

        setViews();

        setListeners();

    }

    private void setViews() {
        ivBack_AccountInfo = findViewById(R.id.iv_back_accountInfo);
        tvChangePassWord_AccountInfo = findViewById(R.id.tv_change_password);
        tvSignOut = findViewById(R.id.tv_sign_out);
    }

    private void setListeners() {
        ivBack_AccountInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvChangePassWord_AccountInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountInfoActivity.this, ForgetActivity.class);
                startActivity(intent);

                // Finishing after starting ForgetActivity removes this page from the back stack,
                // so leaving the reset screen does not come back here.
                finish();
            }
        });

        tvSignOut.setOnClickListener(v -> {
            SharedPreferences.Editor editor = AccountInfoActivity.this.getSharedPreferences("login", MODE_PRIVATE).edit();
            // clear() followed by apply() removes every key in the "login" preference file; apply
            // writes to disk in the background, but the in-memory preferences are empty at once.
            editor.clear();

            editor.apply();
            App.showedDocInfo = false;

            RongIM.getInstance().logout();
            // The tracked activities are finished before LoginActivity is started, so the
            // signed-in pages are closed while the login screen opens.
            ActivityCollector.finishAll();
            Intent intent = new Intent(AccountInfoActivity.this, LoginActivity.class);
            startActivity(intent);
        });
    }
}
