/*
 * Shows the signed-in doctor's profile page and links to the settings and info screens. The name,
 * avatar, gender icon and doctor code come from the "login" preferences, and the fan count is
 * fetched from the server. getData reads the cached fields and starts the fan-count request, whose
 * disposable is registered under getUserInfobj so that onDestroyView can cancel it. setData then
 * paints the cached fields onto the views that setViews found. Both run again in onSupportVisible,
 * so profile values saved to preferences elsewhere appear when the page is shown again. Tapping
 * the doctor-number row opens a popup, and getCode loads the doctor's QR image into it.
 */
package com.obvatro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.controller.AboutUsActivity;
import com.obvatro.controller.AccountInfoActivity;
import com.obvatro.controller.AccountsPopupWindow;
import com.obvatro.controller.MyAssistantActivity;
import com.obvatro.controller.PersonInfoActivity;
import com.obvatro.controller.ServiceSettingActivity;
import com.obvatro.controller.VisityTimeActivity;
import com.obvatro.entity.CodeUrl;
import com.obvatro.entity.MyInfoEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.Utils;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class PersonCenterFragment extends BaseFragment {

    private AccountsPopupWindow accountsPopupWindow;
    /**
     * Application context, used to build the popup and for the Glide load in getCode.
     */
    private Context mContext;

    private TextView tvPersonName_PersonCenter, tvFansNum_PersonCenter, tvPersonInfo_PersonCenter, tvAboutUs_PersonCenter, tvVisityTime, tvDocService, tvAccountInfo_PersonCenter, tvDoctorCode, tvMyAssistant;
    private ImageView ivPersonPic_PersonCenter, ivPersonGender_PersonCenter;
    private LinearLayout doctorNum, llCheckUpdate;
    /**
     * Holds the last QR result and is never cleared. A later lookup that does not return code 200
     * therefore still shows the previous image.
     */
    private CodeUrl codeUrl;
    private RequestQueue requestQueue;
    /**
     * doctor_id, alias, sex and face_img are re-read from the "login" preferences on each getData
     * call, and each may be null when absent.
     */
    private String id, doctor_id, alias, sex, face_img;

    Gson gson;
    private String fan;

    View rootView;
    /**
     * Key under which the profile request's disposable is stored, so that onDestroyView cancels
     * that request.
     */
    private Object getUserInfobj = new Object();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_personcenter, null);
        mContext = getActivity().getApplicationContext();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("doctor_id", null);
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        gson = new Gson();
        // getData runs before setViews. This relies on the fan-count callback arriving after the
        // views are found, because onSuccess writes to tvFansNum_PersonCenter.
        getData();
        setViews();
        setListeners();
        setData();
        return rootView;
    }

    private void getData() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        doctor_id = sharedPreferences.getString("doctor_id", null);
        alias = sharedPreferences.getString("alias", null);
        sex = sharedPreferences.getString("sex", null);
        face_img = sharedPreferences.getString("face_img", null);
        JSONObject json = new JSONObject();
        try {
            // The server request identifies the user by Utils.getUserId, not by the doctor_id read
            // above.
            json.put("user_id", Utils.getUserId(requireContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // onFailure is empty, so on error the fan count keeps whatever text it already had.
        Disposable disposable = RxNet.request(ApiManager.getInstance().getMyInfo(getRequestBody(json)), new RxNetCallBack<MyInfoEntity.DataBean>() {
            @Override
            public void onSuccess(MyInfoEntity.DataBean myInfo) {
                tvFansNum_PersonCenter.setText(String.valueOf(myInfo.getFans()));
            }


            @Override
            public void onFailure(int code, String msg) {
            }
        });
        addDispose(getUserInfobj, disposable);
    }

    private void setData() {
        // A null face_img falls back to the default avatar. Otherwise the stored value is bound to
        // the avatar view through xUtils.
        if (face_img != null) {
            x.image().bind(ivPersonPic_PersonCenter, face_img);
        } else {
            ivPersonPic_PersonCenter.setImageResource(R.drawable.morentouxiang);
        }
        if (sex != null) {
            // A stored "1" shows the male icon and any other stored value shows the female icon.
            // With no stored value a separate shaded icon is used.
            ivPersonGender_PersonCenter.setImageResource(sex.equals("1") ? R.drawable.male : R.drawable.female);
        } else {
            ivPersonGender_PersonCenter.setImageResource(R.drawable.yinyingmale);
        }
        if (alias != null) {
            tvPersonName_PersonCenter.setText(alias);
        } else {
            // Placeholder name shown when no alias is stored.
            tvPersonName_PersonCenter.setText("未知");
        }
        // The code is wrapped in parentheses: doctor_id 1024 shows as (1024), and a missing id
        // shows as (null) because string concatenation prints null.
        tvDoctorCode.setText("(" + doctor_id + ")");
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Re-reads preferences and repaints on every return to this page. It also issues a fresh
        // fan-count request.
        getData();
        setData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the profile request registered under getUserInfobj so that its callback cannot
        // reach views that no longer exist.
        cancelDispose(getUserInfobj);
    }

    private void setViews() {
        ivPersonPic_PersonCenter = rootView.findViewById(R.id.iv_personPic);
        tvPersonName_PersonCenter = rootView.findViewById(R.id.tv_personName);
        ivPersonGender_PersonCenter = rootView.findViewById(R.id.iv_person_gender);
        tvFansNum_PersonCenter = rootView.findViewById(R.id.tv_fansNum);
        tvPersonInfo_PersonCenter = rootView.findViewById(R.id.tv_person_info);
        tvAccountInfo_PersonCenter = rootView.findViewById(R.id.tv_account_info);
        tvAboutUs_PersonCenter = rootView.findViewById(R.id.tv_about_us);
        tvDoctorCode = rootView.findViewById(R.id.tv_doctor_code_num);
        tvVisityTime = rootView.findViewById(R.id.tv_visity_time);
        doctorNum = rootView.findViewById(R.id.doctor_num);
        tvDocService = rootView.findViewById(R.id.tv_doctor_service);
        tvMyAssistant = rootView.findViewById(R.id.tv_my_assistant);
    }

    private void setListeners() {
        tvVisityTime.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), VisityTimeActivity.class);
            startActivity(intent);
        });
        tvPersonInfo_PersonCenter.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), PersonInfoActivity.class));
        });

        tvAccountInfo_PersonCenter.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), AccountInfoActivity.class));
        });

        tvAboutUs_PersonCenter.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), AboutUsActivity.class));
        });

        doctorNum.setOnClickListener(view -> {
            // A new popup is created on every tap.
            accountsPopupWindow = new AccountsPopupWindow(mContext, itemsOnClick);
            accountsPopupWindow.showAtLocation(
                    (View) rootView.findViewById(R.id.person_center), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Called after showAtLocation, so accountsPopupWindow already refers to the visible
            // popup when the response fills its ivCode image.
            getCode();
        });

        tvDocService.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ServiceSettingActivity.class);
            startActivity(intent);
        });

        tvMyAssistant.setOnClickListener(v -> {
            // A rapid second tap is ignored, so the assistant screen is not opened twice.
            if (!DoubleUtils.isFastDoubleClick()) {
                Intent intent = new Intent(getActivity(), MyAssistantActivity.class);
                startActivity(intent);
            }
        });
    }

    public void getCode() {
        // The doctor id is passed in the query string, for example type=doctor&user_id=1024. The
        // POST carries no body fields.
        String path = "https://qrcode-service.example/app_api/qrcode.php?type=doctor&user_id=" + doctor_id;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, path,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Success here is code 200, unlike the patient list's 0, and data must be
                        // an object that matches CodeUrl.
                        if (jsonObject.getInt("code") == 200) {
                            codeUrl = gson.fromJson(jsonObject.getJSONObject("data").toString(), CodeUrl.class);

                        }
                        if (codeUrl != null) {
                            // Glide is given the application context, so this load is not tied to
                            // the fragment's lifecycle.
                            Glide.with(mContext).load(codeUrl.getQrcodeUrl()).into(accountsPopupWindow.ivCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, volleyError -> {
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Given to every popup created by the doctor-number row, and a click on any registered item
     * dismisses the popup.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //隐藏弹窗
            accountsPopupWindow.dismiss();
            int id = v.getId();
            if (id == R.id.iv_close) {
                accountsPopupWindow.dismiss();
            }
        }
    };
}
