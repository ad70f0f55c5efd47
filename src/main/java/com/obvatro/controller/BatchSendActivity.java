/*
 * Screen where a doctor picks patients and grants them a number of free picture-and-text
 * consultations valid for a number of days. Patients come page by page from a POST through a
 * Volley queue, or all at once from a keyword search, and are put into patients, the list the
 * adapter shows. Ticked patient ids are kept apart in selectPatients, so ticks outlive reloads and
 * are restored on every fetched row. Confirm opens a bottom dialog for count and days, whose
 * button posts the selection through RxNet under the tag sendBatchObj, cancelled in onDestroy.
 */
package com.obvatro.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.PatientAdapter;
import com.obvatro.entity.BatchPostEntity;
import com.obvatro.entity.Patient;
import com.obvatro.http.ApiManager;
import com.obvatro.http.HttpURl;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.ToastUtil;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 批量赠送图文问诊次数
 */
public class BatchSendActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Next page to request; set to 1 on entry or when the search box is cleared, and raised only
     * by refreshAdapter after a page has arrived.
     */
    private int page = 1;
    /**
     * Page size sent to the server, also parsed as the size threshold in refreshAdapter.
     */
    private String pagenum = "15";
    private EditText etSearch;
    private QMUIRoundButton btnSearch;
    private QMUIRoundButton btnConfirm;
    private PatientAdapter patientAdapter;
    /**
     * This is the list handed to PatientAdapter, so clearing or adding here and then notifying
     * changes the rows shown.
     */
    private List<Patient> patients = new ArrayList<>();
    /**
     * Patient ids ticked so far, across pages and searches; this list, not the checked flags on
     * Patient, is what sendFreePicTimes posts.
     */
    private List<String> selectPatients = new ArrayList<>();
    /**
     * Tag object for RxDisposeManager: the send request is added under it and cancelled by it when
     * the activity is destroyed.
     */
    private Object sendBatchObj = new Object();
    private CheckBox cbStatus;
    private Dialog mDialog;
    /**
     * 1 while the top-bar button reads select all, 2 after it has been pressed; only that button
     * changes it, and 2 makes the send type "1".
     */
    private int check = 1;//全选，　再点一下为取消全选

    private RequestQueue requestQueue;
    private Gson gson;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing by tag stops a send still in flight, so its callback does not touch the
        // dialogs of a destroyed screen.
        cancelDispose(sendBatchObj);
        selectPatients.clear();//清空已选择列表
        patients.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_send_layout);
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        // Order matters: initView creates patientAdapter, which initData then fills through
        // updateList and initListener attaches its listeners to.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        //点击选择
        patientAdapter.setOnItemClickListener((adapter, view, position) -> {
            Patient p = patientAdapter.getItem(position);
            if (p == null) {
                return;
            }
            //改变checkBox状态
            p.setChecked(!p.isChecked());
            patientAdapter.notifyItemChanged(position);
            if (p.isChecked()) {
                addPatient(p);
            } else {
                removePatient(p);
            }
        });
        //确定赠送
        btnConfirm.setOnClickListener(v -> {
            // With no id selected the button does nothing, so the dialog and the send only run
            // with at least one patient.
            if (!selectPatients.isEmpty()) {
                showSetActivityDialog();
            }
        });

        //搜索框状态
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty box only enables the button; a search starts from the button or from
                // the keyboard's search action.
                if (!TextUtils.isEmpty(s)) {
                    btnSearch.setEnabled(true);
                } else {
                    btnSearch.setEnabled(false);
                    // Clearing the box returns to paged browsing, starting again with a fresh
                    // request for page 1.
                    page = 1;
                    patients.clear();
                    // Shows the emptied list and lets paging, ended by a search, run again.
                    patientAdapter.setNewData(patients);
                    updateList();
                }
            }
        });
        //搜索框的完成键
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String search = etSearch.getText().toString();
                if (!TextUtils.isEmpty(search)) {
                    QMUIKeyboardHelper.hideKeyboard(btnSearch);
                    searchPatients(search);
                }
            }
            // Returning false keeps the default handling of the editor action.
            return false;
        });
        //搜索
        btnSearch.setOnClickListener(v -> {
            // Fast repeated taps are ignored so that one search is not sent twice.
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            QMUIKeyboardHelper.hideKeyboard(btnSearch);
            searchPatients(etSearch.getText().toString());
        });
    }

    private void searchPatients(final String search) {
        // The doctor id goes both into the URL and into the doctor_id form field, next to the
        // keyword typed by the user.
        String url = HttpURl.searchPatient(Utils.getUserId(this));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");

                if (code == 0) {
                    // Search results replace the current list and are not paged, so load-more
                    // ends until the search box is cleared. A non-zero code or a network error
                    // leaves the list as it was.
                    patients.clear();
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        Patient patient = gson.fromJson(array.getJSONObject(i).toString(), Patient.class);
                        // Restores ticks: a row whose patient_id matches any selected id is marked
                        // checked, so a patient ticked before a reload shows ticked again.
                        if (!selectPatients.isEmpty()) {
                            for (int k = 0; k < selectPatients.size(); k++) {
                                if (selectPatients.get(k).equals(patient.getPatient_id())) {
                                    patient.setChecked(true);
                                }
                            }
                        }
                        patients.add(patient);
                    }
                    patientAdapter.notifyDataSetChanged();
                    patientAdapter.loadMoreEnd(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("doctor_id", Utils.getUserId(BatchSendActivity.this));
                map.put("keyword", search);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Removes the entries of selectPatients equal to p's patient_id, compared with
     * TextUtils.equals.
     */
    private void removePatient(Patient p) {
        if (!selectPatients.isEmpty()) {
            for (int i = 0; i < selectPatients.size(); i++) {
                if (TextUtils.equals(selectPatients.get(i), p.getPatient_id())) {//说明该患者在逐渐列表中，移除
                    selectPatients.remove(i);
                }
            }
        }
    }

    /**
     * Appends p's patient_id to selectPatients, the list that sendFreePicTimes later posts.
     */
    private void addPatient(Patient p) {
        if (!selectPatients.isEmpty()) {
            for (int i = 0; i < selectPatients.size(); i++) {
                if (TextUtils.equals(selectPatients.get(i), p.getPatient_id())) {//说明该患者已添加过
                    break;
                }
            }
        }
        selectPatients.add(p.getPatient_id());
    }

    private void initData() {
        patients.clear();
        page = 1;//进来重置第一页
        updateList();
    }

    private void initView() {
        initTopbar();
        QMUILinearLayout llSearch = findViewById(R.id.ll_search);
        llSearch.setRadius(QMUIDisplayHelper.dpToPx(44));
        btnSearch = findViewById(R.id.btn_search);
        etSearch = findViewById(R.id.et_search);
        btnConfirm = findViewById(R.id.btn_confirm);
        // Alpha feedback on press and when disabled makes the enabled state, toggled by
        // afterTextChanged, visible on the search button.
        btnSearch.setChangeAlphaWhenPress(true);
        btnSearch.setChangeAlphaWhenDisable(true);
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        //设置布局管理
        recyclerView.setLayoutManager(manager);
        // The adapter is given the patients list itself, so rows added to it appear after a
        // notify.
        patientAdapter = new PatientAdapter(R.layout.item_patient_layout, patients);
        //设置加载更多
        patientAdapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(patientAdapter);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view_layout, null, false);
        patientAdapter.setEmptyView(emptyView);
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topBarLayout = findViewById(R.id.topbar);
        //设置标题
        topBarLayout.setTitle("患者列表");
        topBarLayout.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
        //添加右侧文字按钮
        Button right_more_button = topBarLayout.addRightTextButton("全选", R.id.topbar_right_more_button);
        right_more_button.setTextColor(ContextCompat.getColor(this, R.color.topbar_title_color));
        //点击右侧文字按钮
        right_more_button.setOnClickListener(v -> {
            // Select all ticks and records only the rows loaded at that moment; rows fetched later
            // are ticked only if their ids are already in selectPatients.
            if (check == 1) {//全选
                check = 2;//设置为全部选中
                right_more_button.setText("取消全选");
                right_more_button.setTextColor(ContextCompat.getColor(this, R.color.topbar_title_color));
                //通知列表改变状态
                if (!patients.isEmpty()) {
                    for (int i = 0; i < patients.size(); i++) {
                        Patient patient = patients.get(i);
                        if (!patient.isChecked()) {//没有选中的状态, 就设置成选中，并且加到已选择列表中
                            patient.setChecked(true);
                            addPatient(patient);
                        }
                    }
                    patientAdapter.notifyDataSetChanged();
                }
            } else {//这时候是取消全选状态,
                check = 1;//设置成全选状态
                right_more_button.setText("全选");
                right_more_button.setTextColor(ContextCompat.getColor(this, R.color.topbar_title_color));
                //取消全选，已选择列表直接设置为空，并且其他列表为未选择状态
                selectPatients.clear();
                for (int i = 0; i < patients.size(); i++) {
                    Patient patient = patients.get(i);
                    if (patient.isChecked()) {
                        patient.setChecked(false);
                    }
                }
                patientAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts page and pagenum; fetched rows are appended to patients, so each page grows the list
     * instead of replacing it.
     */
    private void updateList() {
        String url = HttpURl.getPatientList(Utils.getUserId(this));
        // Code 0 appends a page, code 1 means no more pages, and any other code or a network
        // error is treated as a load failure.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                Log.e("患者列表：", "" + jsonObject.toString());
                int code = jsonObject.getInt("code");

                if (code == 0) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        Patient patient = gson.fromJson(array.getJSONObject(i).toString(), Patient.class);
                        // Same tick restoring as in searchPatients, applied to every row of the
                        // page.
                        if (!selectPatients.isEmpty()) {
                            for (int k = 0; k < selectPatients.size(); k++) {
                                if (selectPatients.get(k).equals(patient.getPatient_id())) {
                                    patient.setChecked(true);
                                }
                            }
                        }
                        patients.add(patient);
                    }
                    // refreshAdapter gets the whole accumulated list, not only this page.
                    refreshAdapter(patients);
                } else if (code == 1) {
                    patientAdapter.loadMoreEnd(true);
                } else {
                    refreshAdapter(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> refreshAdapter(null)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("page", "" + page);
                map.put("pagenum", pagenum);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onLoadMoreRequested() {
        updateList();
    }

    /**
     * With a list, it notifies and compares the list's size, the total loaded so far, with
     * pagenum: a first page of 9 rows gives 9 < 15 and ends loading, while 15 rows gives
     * loadMoreComplete and page 2 next. page is advanced in both cases. With null it reports a
     * load failure.
     */
    private void refreshAdapter(List<Patient> list) {
        patientAdapter.setEnableLoadMore(true);
        if (list != null) {
            patientAdapter.notifyDataSetChanged();
            if (list.size() < Integer.parseInt(pagenum)) {
                //显示“没有更多数据”
                patientAdapter.loadMoreEnd(true);
            } else {
                patientAdapter.loadMoreComplete();
            }
            page++;
        } else {
            //数据加载失败: the rows already shown stay, and the adapter stays on patients
            patientAdapter.setNewData(patients);
            patientAdapter.setEnableLoadMore(true);
            patientAdapter.loadMoreFail();
        }
    }


    /**
     * Builds a new bottom dialog on every confirm tap and keeps it in mDialog for dismiss; its
     * views are looked up after show.
     */
    private void showSetActivityDialog() {
        mDialog = new Dialog(this, R.style.QMUI_Dialog);
        mDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.set_activity_dialog_layout, null);
        mDialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        //设置居于底部view
        Objects.requireNonNull(mDialog.getWindow()).setGravity(Gravity.BOTTOM);
        //设置手机触碰外部是否取消dialog
        mDialog.setCanceledOnTouchOutside(true);
        //设置dialog的进出动画
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        mDialog.show();
        //对mDialog的控件进行赋值
        cbStatus = mDialog.findViewById(R.id.cb_status);
        QMUIAlphaImageButton btnNumSub = mDialog.findViewById(R.id.btn_num_sub);
        QMUIAlphaImageButton btnNumAdd = mDialog.findViewById(R.id.btn_num_add);
        TextView numView = mDialog.findViewById(R.id.tv_show_num);
        QMUIAlphaImageButton btnDaySub = mDialog.findViewById(R.id.btn_day_sub);
        QMUIAlphaImageButton btnDayAdd = mDialog.findViewById(R.id.btn_day_add);
        TextView dayView = mDialog.findViewById(R.id.tv_day_num);
        QMUIRoundButton btnDialogConfirm = mDialog.findViewById(R.id.btn_confirm);

        cbStatus.setChecked(true);

        //数字
        btnNumSub.setOnClickListener(v -> {//减少
            int num = Integer.parseInt(numView.getText().toString());
            // A count of 1 is not lowered further; the add button has no upper limit.
            if (num == 1) {
                return;
            }
            numView.setText(String.valueOf(--num));
        });
        btnNumAdd.setOnClickListener(v -> {//增加
            int num = Integer.parseInt(numView.getText().toString());
            numView.setText(String.valueOf(++num));
        });

        //天数
        btnDaySub.setOnClickListener(v -> {//减少
            int day = Integer.parseInt(dayView.getText().toString());
            // Days work the same way: 1 is not lowered further and adding has no limit.
            if (day == 1) {
                return;
            }
            dayView.setText(String.valueOf(--day));
        });
        btnDayAdd.setOnClickListener(v -> {//增加
            int day = Integer.parseInt(dayView.getText().toString());
            dayView.setText(String.valueOf(++day));
        });
        btnDialogConfirm.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // Both values are read from the dialog's text at the time of the tap; type is "1"
            // while select all is active (check 2), otherwise "0".
            String day = dayView.getText().toString();
            String nums = numView.getText().toString();
            if (check == 2) {//全选
                sendFreePicTimes(Integer.parseInt(nums), Integer.parseInt(day), "1");
            } else {
                sendFreePicTimes(Integer.parseInt(nums), Integer.parseInt(day), "0");
            }
        });
    }

    /**
     * Closes the bottom dialog if it is showing; the send success callback calls it.
     */
    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Builds a BatchPostEntity, turns it into JSON with Gson and then into a JSONObject, so that
     * getRequestBody can build the body.
     */
    private void sendFreePicTimes(int count, int day, String type) {
        BatchPostEntity entity = new BatchPostEntity();
        entity.setType(type);
        entity.setCounts(count);
        entity.setIndate(day);
        entity.setDoctorId(Utils.getUserId(this));
        // The selectPatients list is serialized on the next line, so selection changes made
        // afterwards do not reach this request.
        entity.setUserIdList(selectPatients);
        String jsonData = gson.toJson(entity);
        try {
            showProgressDialog(null);
            JSONObject jsonObject = new JSONObject(jsonData);
            Disposable d = RxNet.request(ApiManager.getInstance().sendBatch(getRequestBody(jsonObject)), new RxNetCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    dismissProgressDialog();
                    // Success closes both dialogs; failure closes only the progress dialog, so the
                    // bottom dialog stays open with its values for another try.
                    BatchSendActivity.this.dismiss();
                    ToastUtil.toastShortMessage("赠送成功");
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    dismissProgressDialog();
                    ToastUtil.toastShortMessage(errorMsg);
                }
            });
            // Added under sendBatchObj so that cancelDispose in onDestroy disposes it.
            addDispose(sendBatchObj, d);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
