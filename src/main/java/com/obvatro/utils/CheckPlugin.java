/*
 * Adds an io.rong extension-panel item that asks the server whether the current user may open
 * checks. onClick calls getEnableCheck, which posts the user id as a JSON body through RxNet and
 * ApiManager and branches on the Boolean reply.
 */
package com.obvatro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.obvatro.R;
import com.obvatro.controller.InspectionActivity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_files_normal);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension rongExtension) {
        getEnableCheck(currentFragment.requireActivity(), rongExtension);
    }

    private void getEnableCheck(Activity context, RongExtension rongExtension) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If put fails, the exception is only printed and the request still goes out without
            // user_id.
            jsonObject.put("user_id",Utils.getUserId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RxNet.request(ApiManager.getInstance().getCheckStatus(getRequestBody(jsonObject)), new RxNetCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // A false reply only shows a toast. The check screen opens only on true, with the
                // chat target id as "id" and request code 1 routed back to this plugin.
                if(data){
                    Intent intent = new Intent(context, InspectionActivity.class);
                    intent.putExtra("id", rongExtension.getTargetId());
                    rongExtension.startActivityForPluginResult(intent, 1, CheckPlugin.this);
                }else{
                    ToastUtil.toastShortMessage("暂未开通");
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    protected RequestBody getRequestBody(JSONObject jsonObject) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    @Override
    public String obtainTitle(Context context) {
        return "开检查";
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }

}
