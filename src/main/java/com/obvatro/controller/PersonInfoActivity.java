/*
 * Shows and edits the signed-in doctor's profile. Values cached in the "login" SharedPreferences
 * are loaded into the form; the modify button unlocks the fields, and the keep button POSTs them
 * through Volley and writes the server's returned record back to the same preferences before
 * reloading the form. The avatar takes a separate path: tapping the picture opens a popup to shoot
 * or pick a photo after a runtime permission grant, and the compressed file is sent as a multipart
 * POST on a background thread. A main-thread Handler then reads the reply left in resultStr and
 * stores the new image URL. onCreate must run initData before setData, because setData only reads
 * the fields initData fills.
 */
package com.obvatro.controller;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.app.NetUtil;
import com.obvatro.app.RoundImageView;
import com.obvatro.entity.Doctor_info;
import com.obvatro.http.HttpURl;
import com.obvatro.utils.GlideEngine;
import com.obvatro.utils.PickerPhotoUtil;
import com.obvatro.utils.ToastUtil;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Copies of the cached profile as read by initData. The save handler declares locals with the
     * same names, so these fields change only when initData runs again after a successful save.
     */
    private String alias, sex, face_img, synopsis, age, attending, zhicheng;
    private ImageView ivBack_PersonInfo;
    private RoundImageView ivPic_PersonInfo;
    private TextView tvName_PersonInfo,etZhicheng;
    private EditText etRealName_PersonInfo, etIntro_PersonInfo, etGoodAt_PersonInfo, et_Age ;
    private RadioButton btMale_PersonInfo, btFamale_PersonInfo;
    @ViewInject(R.id.tv_xiugai_info)
    private TextView tv_Modify_Info;
    @ViewInject(R.id.tv_keep_info)
    private TextView tv_Keep_Info;
    private Gson gson;
    private RequestQueue queue;
    private Doctor_info doctor_info;
    String doctor_id;
    private SelectPicPopupWindow menuWindow;
    private Activity mContext;
    /**
     * Gender value sent to the server: "1" male, "2" female. It stays null until a gender button
     * is tapped, the modify handler copies the cached sex, or setData finds no cached sex; while
     * it is null, saving is refused.
     */
    private String gender;
    private String urlpath;
    private ProgressDialog pd;
    /**
     * Written by the upload thread and read by the handler once the thread posts message 0.
     */
    private String resultStr = "";
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    final int DATE_DIALOG = 1;
    /**
     * Date the picker opens on. It starts as today and is overwritten with each picked date.
     */
    int mYear, mMonth, mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personinfo);
        // Must come before setListeners, which dereferences the two injected TextViews.
        x.view().inject(this);
        /**
         * 获取日历的一个实例，里面包含了当前的年月日
         */
        Calendar calendar=Calendar.getInstance();
        /**
         * 获取年月日的信息
         */
        mYear=calendar.get(Calendar.YEAR);
        mMonth=calendar.get(Calendar.MONTH);
        mDay=calendar.get(Calendar.DAY_OF_MONTH);
        mContext = this;
        queue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        // Order matters: initData reads preferences, setViews finds widgets, setListeners wires
        // them, and setData fills them, so setData needs both of the earlier steps.
        initData();
        setViews();
        setListeners();
        setData();
    }

    private void initData() {
        // These keys are the same ones the save handler and the avatar handler write, so rerunning
        // this method picks up their updates. Missing keys give null, except zhicheng, which
        // defaults to an empty string.
        SharedPreferences sf = getSharedPreferences("login", MODE_PRIVATE);
        doctor_id = sf.getString("doctor_id", null);
        attending = sf.getString("attending", null);
        alias = sf.getString("alias", null);
        sex = sf.getString("sex", null);
        face_img = sf.getString("face_img", null);
        synopsis = sf.getString("synopsis", null);
        age = sf.getString("age", null);
        zhicheng = sf.getString("zhicheng", "");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG:
                // mdateListener copies the chosen date back into mYear, mMonth and mDay.
                return new DatePickerDialog(this,mdateListener,mYear,mMonth,mDay);
        }
        return null;
    }
    /**
     * 当日期选择完毕之后点击OK按钮，会回调这个方法。
     */
    private DatePickerDialog.OnDateSetListener mdateListener=new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            mYear=year;
            /**
             * DatePicker的月份是从0开始算的，显示时需要给month+1才能和实际的月份相一致。
             */
            mMonth=month;
            mDay=day;
            display();
        }
    };
    /**
     * 将获得的日期显示到年月日的TextView上面
     */
    public void display(){
        // Example: picking 5 March 1980 delivers month 2, written as "1980-3-5 " with a trailing
        // space; the save handler trims that space before sending.
        et_Age.setText(new StringBuffer().append(mYear).append("-").append(mMonth+1).append("-").append(mDay).append(" "));
    }
    private void setData() {
        // Empty values set "" explicitly so that the reload after a save clears stale text instead
        // of keeping it.
        if (TextUtils.isEmpty(alias)) {
            tvName_PersonInfo.setText("");
            etRealName_PersonInfo.setText("");
        } else {
            tvName_PersonInfo.setText(alias);
            etRealName_PersonInfo.setText(alias);
        }
        if(!TextUtils.isEmpty(synopsis)) {
            etIntro_PersonInfo.setText(synopsis);
        }else{
            etIntro_PersonInfo.setText("");
        }
        if(!TextUtils.isEmpty(attending)) {
            etGoodAt_PersonInfo.setText(attending);
        }else{
            etGoodAt_PersonInfo.setText("");
        }
        if(!TextUtils.isEmpty(age)) {
            et_Age.setText(age);
        }else{
            et_Age.setText("");
        }
        // An empty title is not written, so the title view keeps whatever text it already shows.
        if(!TextUtils.isEmpty(zhicheng)) {
            etZhicheng.setText(zhicheng);
        }
        // A cached "1" or "2" highlights only the matching button and leaves gender unchanged. A
        // null or empty value greys both buttons and presets gender to "1".
        if(!TextUtils.isEmpty(sex)) {
            switch (sex) {
                case "1":
                    btMale_PersonInfo.setBackgroundResource(R.drawable.male);
                    break;
                case "2":
                    btFamale_PersonInfo.setBackgroundResource(R.drawable.female);
                    break;
                case "":
                    btFamale_PersonInfo.setBackgroundResource(R.drawable.yinyingfamale);
                    btMale_PersonInfo.setBackgroundResource(R.drawable.yinyingmale);
                    break;
            }
        }else {
            btFamale_PersonInfo.setBackgroundResource(R.drawable.yinyingfamale);
            btMale_PersonInfo.setBackgroundResource(R.drawable.yinyingmale);
            gender="1";
        }
        // A null URL falls back to the bundled default avatar; otherwise xUtils loads the image
        // from face_img.
        if (face_img != null) {
            x.image().bind(ivPic_PersonInfo, face_img);
        } else {
            ivPic_PersonInfo.setImageResource(R.drawable.morentouxiang);
        }
    }

    private void setViews() {
        ivBack_PersonInfo = (ImageView) findViewById(R.id.iv_back_personInfo);
        ivPic_PersonInfo = (RoundImageView) findViewById(R.id.iv_personInfo_Pic);
        tvName_PersonInfo = (TextView) findViewById(R.id.tv_personInfo_name);
        etRealName_PersonInfo = (EditText) findViewById(R.id.et_realName);
        btMale_PersonInfo = (RadioButton) findViewById(R.id.bt_personInfo_gender_male);
        btFamale_PersonInfo = (RadioButton) findViewById(R.id.bt_personInfo_gender_famale);
        etIntro_PersonInfo = (EditText) findViewById(R.id.et_personInfo_intro);
        etGoodAt_PersonInfo = (EditText) findViewById(R.id.et_personInfo_GoodAt);
        etZhicheng =  findViewById(R.id.et_zhichen);
        et_Age =  findViewById(R.id.et_age);
        // Only the avatar is routed to the activity's onClick; every other view gets a lambda in
        // setListeners.
        ivPic_PersonInfo.setOnClickListener(this);
    }

    private void setListeners() {
        ivBack_PersonInfo.setOnClickListener(v -> finish());
        btMale_PersonInfo.setOnClickListener(v -> {
            gender = "1";
            btMale_PersonInfo.setBackgroundResource(R.drawable.male);
            btFamale_PersonInfo.setBackgroundResource(R.drawable.yinyingfamale);
        });
        btFamale_PersonInfo.setOnClickListener(v -> {
            gender = "2";
            btFamale_PersonInfo.setBackgroundResource(R.drawable.female);
            btMale_PersonInfo.setBackgroundResource(R.drawable.yinyingmale);
        });
        // Enters edit mode by enabling the fields and swapping the modify and keep buttons. It
        // also seeds gender from the cached sex, so a doctor who never touches the gender buttons
        // can still save.
        tv_Modify_Info.setOnClickListener(v -> {
            tv_Keep_Info.setVisibility(View.VISIBLE);
            etRealName_PersonInfo.setEnabled(true);
            etIntro_PersonInfo.setEnabled(true);
            etGoodAt_PersonInfo.setEnabled(true);
            et_Age.setEnabled(true);
            etZhicheng.setEnabled(true);
            switch (sex == null ? "" : sex) {
                case "1":
                    btMale_PersonInfo.setBackgroundResource(R.drawable.male);
                    gender = "1";
                    break;
                case "2":
                    btFamale_PersonInfo.setBackgroundResource(R.drawable.female);
                    gender = "2";
                    break;
                case "":
                    btFamale_PersonInfo.setBackgroundResource(R.drawable.yinyingfamale);
                    btMale_PersonInfo.setBackgroundResource(R.drawable.yinyingmale);
                    break;
            }
            tv_Modify_Info.setVisibility(View.GONE);
        });
        // Focus acts as a tap here. Gaining focus opens the date picker, and clearFocus drops
        // focus straight away so a later tap gains it again and reopens the picker.
        et_Age.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                showDialog(DATE_DIALOG);
                et_Age.clearFocus();
            }
        });
        tv_Keep_Info.setOnClickListener(v -> {
            // Refuses to save until a gender value exists.
            if (gender == null) {
                ToastUtil.toastShortMessage("请选择性别");
                return;
            }
            // These locals are effectively final and captured by getParams, so the request body
            // holds the values read at this tap.
            String synopsis = etIntro_PersonInfo.getText().toString().trim();
            String attending = etGoodAt_PersonInfo.getText().toString().trim();
            String alias = etRealName_PersonInfo.getText().toString().trim();
            String sex = gender;
            String age = et_Age.getText().toString().trim();
            String zhicheng = etZhicheng.getText().toString().trim();
            String url = HttpURl.modifyPersonInfo();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    response -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getInt("code")==0) {
                                doctor_info = gson.fromJson(jsonObject.getJSONObject("data").toString(), Doctor_info.class);
                                SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("synopsis", doctor_info.getSynopsis());
                                editor.putString("attending", doctor_info.getAttending());
                                editor.putString("alias", doctor_info.getAlias());
                                editor.putString("sex", doctor_info.getSex());
                                editor.putString("age", doctor_info.getAge());
                                editor.putString("zhicheng", doctor_info.getZhicheng());
                                editor.apply();
                                tvName_PersonInfo.setText(doctor_info.getAlias());
                                // Uses the submitted local age; setData just below overwrites
                                // et_Age again from the stored value.
                                if(!TextUtils.isEmpty(age)) {
                                    et_Age.setText(age);
                                }
                                // Re-reading the preferences and then calling setData refreshes
                                // the whole form from what was just stored.
                                initData();
                                setData();
                                ToastUtil.toastShortMessage("修改资料成功");
                            } else {
                                ToastUtil.toastShortMessage("修改资料失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, error -> ToastUtil.toastShortMessage("修改资料失败")) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("act", "upload");
                    map.put("doctor_id", doctor_id);
                    map.put("synopsis", synopsis);
                    map.put("attending", attending);
                    map.put("alias", alias);
                    map.put("sex", sex);
                    map.put("age", age);
                    map.put("zhicheng", zhicheng);
                    return map;
                }
            };
            // The form returns to read-only right after queueing, without waiting for the reply;
            // on failure the edited text stays visible but is not stored.
            queue.add(stringRequest);
            tv_Modify_Info.setVisibility(View.VISIBLE);
            et_Age.setEnabled(false);
            etZhicheng.setEnabled(false);
            etRealName_PersonInfo.setEnabled(false);
            etIntro_PersonInfo.setEnabled(false);
            etGoodAt_PersonInfo.setEnabled(false);
            tv_Keep_Info.setVisibility(View.GONE);
        });
        etZhicheng.setOnClickListener(v -> {
            // Ignores rapid repeat taps so that a second sheet does not open on top of the first.
            if(DoubleUtils.isFastDoubleClick()){
                return;
            }
            QMUIKeyboardHelper.hideKeyboard(et_Age);
            showBottomSelectJobTitles(jobTitles);
        });
    }
    /**
     * The sheet's click position indexes this array, which works because showBottomSelectJobTitles
     * adds items in array order.
     */
    private String[] jobTitles = {"主治医师", "副主任医师", "主任医师"};

    private void showBottomSelectJobTitles(String[] jobTitles) {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        builder
                .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                    etZhicheng.setText(jobTitles[position]);
                    dialog.dismiss();
                });

        for (String jobTitle : jobTitles) {
            builder.addItem(jobTitle);
        }
        builder.build().show();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.iv_personInfo_Pic) {//点击修改头像
            // The popup is kept in a field so that itemsOnClick can dismiss it.
            menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
            //显示窗口
            menuWindow.showAtLocation((View) this.findViewById(R.id.personInfoLayout),
                    Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0); //在底部居中显示PopupWindow
        }
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Dismisses the popup first, whichever button was pressed.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.takePhotoBtn:
                    takePhoto();
                    break;
                case R.id.pickPhotoBtn:
                    pickPhoto();
                    break;
                default:
                    break;
            }
        }
    };

    private void takePhoto() {
        // The camera opens only if the permission is granted; a denial shows a toast instead.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
            if (aBoolean) {
                PickerPhotoUtil.takePhotoOfAvatar_Activity(mContext);
            } else {
                ToastUtil.toastShortMessage("没有授权无法打开");
            }
        });
    }

    private void pickPhoto(){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
            if (aBoolean) {
                PickerPhotoUtil.pickPhotoOfAvatar_Activity(mContext);
            } else {
                ToastUtil.toastShortMessage("没有授权无法打开");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the camera or picker is cancelled. Both request codes share one path,
        // and only the first selected item's compressed path is used.
        if (data != null) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == PictureConfig.REQUEST_CAMERA) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                showPhoto(selectList.get(0).getCompressPath());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPhoto(String urlpath) {
        // An empty compressed path skips both the preview and the upload.
        if (TextUtils.isEmpty(urlpath))
            return;
        // Stored in the field because the upload runnable reads urlpath from the activity rather
        // than taking a parameter.
        this.urlpath = urlpath;
        GlideEngine.loadImage(ivPic_PersonInfo, Uri.parse(urlpath));
        // The handler dismisses this dialog after the thread posts message 0, whatever the
        // outcome.
        pd = ProgressDialog.show(mContext, null, "正在上传头像,请稍后...");
        new Thread(uploadImageRunnable).start();
    }

    private static final String imgUrl = "https://app.clinic.example/app_api/face.php";
    Runnable uploadImageRunnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(imgUrl)) {
                return;
            }
            // Cleared first, so a failed upload cannot be read as the previous upload's reply.
            resultStr = "";
            Map<String, String> textParams = new HashMap<>();
            Map<String, File> fileparams = new HashMap<>();
            try {
                URL url = new URL(imgUrl);
                File file = new File(urlpath);
                // 普通的表单数据
                textParams.put("act", "upload");
                textParams.put("doctor_id", doctor_id);
                textParams.put("device", "1");
                // The image travels in the form field named "face", next to the text fields above.
                fileparams.put("face", file);
                // 创建并打开连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setDoOutput(true);// 允许对外传输数据
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);// 不使用Cache
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("ser-Agent", "Fiddler");
                // The server splits the parts of the body written below using the boundary
                // declared in this header.
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");
                OutputStream os = conn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                // Writes the text fields, then the file, then the closing marker.
                NetUtil.writeStringParams(textParams, dos);
                NetUtil.writeFileParams(fileparams, dos);
                NetUtil.paramsEnd(dos);
                os.close();

                // 获取调用代码后的HTTP响应码
                int code = conn.getResponseCode();

                // A non-200 status or an exception leaves resultStr empty, so the handler's parse
                // fails and an upload-failure toast follows as well.
                if (code == 200) {
                    InputStream is = conn.getInputStream();
                    resultStr = NetUtil.readString(is);
                } else {
                    // Toast只能在主线程显示
                    mContext.runOnUiThread(() ->
                            Toast.makeText(mContext, "请求URL失败!", Toast.LENGTH_SHORT).show());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //发消息通知主线程更新UI
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Created as a field initializer on the main thread, so handleMessage runs there and may touch
     * views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // 更新UI
                pd.dismiss();
                try {
                    // Expects a reply shaped like {"data":{"face":"<url>"}}. An empty resultStr
                    // throws JSONException and ends in the failure toast.
                    JSONObject jsonObject = new JSONObject(resultStr);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject jsonObject2 = new JSONObject(data.toString());
                    String headImgUrl = (String) jsonObject2.get("face");
                    SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Saving face_img means the next initData and setData show the new avatar.
                    editor.putString("face_img", headImgUrl);
                    editor.apply();
                    GlideEngine.loadImage(ivPic_PersonInfo, Uri.parse(headImgUrl));
                    Toast.makeText(mContext, "保存头像成功", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "上传头像失败", Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });

    /**
     * The back key finishes the activity explicitly, and the event is still passed on to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
