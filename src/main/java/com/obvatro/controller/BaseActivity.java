/*
 * Base for the app's activities: each instance is registered with ActivityCollector from onCreate
 * until onDestroy, and subclasses get helpers for navigation, toasts, logging, JSON request
 * bodies, tagged Rx subscriptions and one loading dialog at a time. On every resume it hooks the
 * RongIM connection status. When the account is kicked off by another client, it offers two
 * choices: reconnect with the stored token, or clear the stored login and go to LoginActivity with
 * the collected activities finished.
 */
package com.obvatro.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatro.http.RxDisposeManager;
import com.obvatro.utils.ActivityCollector;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import me.yokeyword.fragmentation.SupportActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends SupportActivity {

    /**
     * Holds the loading dialog now on screen, or the last one shown; it is not reset after
     * dismissal, so dismissProgressDialog checks isShowing as well as null.
     */
    private QMUITipDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration, paired with the removal in onDestroy, is what lets reLogin close
        // every open screen through ActivityCollector.finishAll.
        ActivityCollector.addActivity(this);
    }


    /**
     * Starts cls with no extras; with isFinish true the current activity finishes right after, so
     * Back does not return to it.
     */
    public void jumpTo(Class<?> cls, boolean isFinish) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        if (isFinish) {
            finish();
        }
    }

    public void toast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT)
                .show();
    }

    public void log(String content) {
        Log.i("TAG", content);
    }

    /**
     * Null and empty content both end up as an empty text, so a null from a model is never passed
     * to the view.
     */
    public void setText(TextView textView, String content) {
        if (content == null || content.equals("")) {
            textView.setText("");
        } else {
            textView.setText(content);
        }
    }


    /**
     * Both overloads send the object's JSON text with a UTF-8 JSON media type; the JSONArray form
     * serves endpoints that take a top-level array.
     */
    protected RequestBody getRequestBody(JSONObject jsonStr) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr.toString());
    }

    protected RequestBody getRequestBody(JSONArray jsonStr) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr.toString());
    }

    /**
     * Subscriptions are grouped by tag in RxDisposeManager, so a later cancelDispose with the same
     * tag is the way to dispose what was added under it.
     */
    protected void addDispose(Object tag, Disposable disposable) {
        RxDisposeManager.get().add(tag, disposable);
    }

    protected void cancelDispose(Object tag) {
        RxDisposeManager.get().cancel(tag);
    }

    /**
     * 显示进度弹窗
     */
    protected void showProgressDialog(String message) {
        // A dialog still showing is closed first, so that the field always holds the one on screen.
        dismissProgressDialog();
        mProgressDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(message).create(false);
        mProgressDialog.show();
    }

    /**
     * 隐藏进度弹窗
     */
    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }


    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so that finishAll does not reach this activity once it is
        // being destroyed.
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is installed on every resume, not once in onCreate, so an activity coming
        // back to the front registers its own onChangedMessage with RongIM.
        setLinstener();
    }

    private void setLinstener() {
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                Log.e("TAG", "onChanged: " + connectionStatus);
                onChangedMessage(connectionStatus);
            }
        });
    }

    /**
     * Only KICKED_OFFLINE_BY_OTHER_CLIENT opens a dialog; other statuses are just logged by the
     * listener. The dialog cannot be cancelled, so the user must choose connect or reLogin.
     * Public, so subclasses can change the reaction.
     */
    public void onChangedMessage(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
            new AlertDialog.Builder(this)
                    .setMessage("你的账号已在另外一个设备登录")
                    .setCancelable(false)
                    .setNeutralButton("重新登陆", (dialog, which) -> connect())
                    .setPositiveButton("确定", (dialog, id) -> {
                        //移除登录状态
                        reLogin();
                    }).show();
        }
    }

    //重新登录
    private void reLogin() {
        //移除登录状态
        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Clearing the whole login preferences file drops the saved token too, so connect would
        // read null until the user signs in again.
        sharedPreferences.edit().clear().apply();
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        startActivity(intent);
        // Closes every activity registered in ActivityCollector, this one included, so Back from
        // the login screen cannot return into the signed-out session.
        ActivityCollector.finishAll();
    }

    protected void connect() {
        Log.e("Activity", "RongIM--connect");
        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Reads the token saved under key token in the login preferences; after reLogin has
        // cleared them this is null.
        String token = sharedPreferences.getString("token", null);
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("Activity", "RongIM--onSuccess" + s);
                // On success the new-message and unread-message icons of the RongIM kit are
                // switched on; errors are only logged and the database-opened callback does
                // nothing.
                RongIM.getInstance().enableNewComingMessageIcon(true);
                RongIM.getInstance().enableUnreadMessageIcon(true);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
                Log.i("LoginActivity", "--ErrorCode" + connectionErrorCode);
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

            }
        });
    }
}
