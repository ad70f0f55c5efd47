/*
 * Screen that collects a list of drug rows and a name typed into the diagnosis field, then posts
 * them to addTempInfo as a template with yaopin_type 3. The rows live in the shared static
 * App.tcmStateLists. onCreate empties that list, TcmDrinkMedicalActivity is launched for a result
 * to fill it, and onActivityResult hands it to the adapter. The row buttons edit the same list in
 * place. Save reads the adapter's data, turns each goods_id into an int and sends the ids with the
 * user id and the name. The save request is registered under addTempInfObj so that onDestroy can
 * release it.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.TcmDetailAdapter;
import com.obvatro.app.App;
import com.obvatro.entity.AddMobanEntity;
import com.obvatro.entity.TcmStateList;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.ToastUtil;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建中药饮片处方集界面
 */
public class NewTcmDrinkPrescriptionActivity extends BaseActivity {

    private QMUIRoundButton btnAdd;
    private TcmDetailAdapter hotDrugAdapter;
    /**
     * Request code that onActivityResult checks to know the result came from the drug picker.
     */
    private static final int ADD_REQUEST = 1;
    private String patientId;
    private EditText etDiagnosis;
    private Button btnSave;


    private Gson gson;
    private Object getDanweiObj = new Object();
    /**
     * Reused id buffer. It is cleared and refilled on each save, so a repeated save never carries
     * ids left from an earlier attempt.
     */
    private List<Integer> ids = new ArrayList<>();
    /**
     * Key under which the save request's Disposable is registered, so onDestroy can release it.
     */
    private Object addTempInfObj = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tcm_drink_prescription);
        Intent intent = getIntent();
        if (intent != null) {
            patientId = intent.getStringExtra("patient_id");
        }
        // App.tcmStateLists is static and shared with the picker screen. Clearing it here makes
        // every new template start empty, whatever an earlier screen left in the list.
        App.tcmStateLists.clear();
        gson = new Gson();

        // initView must run before initListener. It assigns btnSave (through initTopbar), btnAdd
        // and hotDrugAdapter, and initListener dereferences all three.
        initView();
        initListener();
    }

    private void initListener() {

        btnSave.setOnClickListener(v -> {
            // Fast repeat taps are ignored, so one double tap can't post the same template twice.
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            QMUIKeyboardHelper.hideKeyboard(btnSave);
            saveTempInfo();
        });
        btnAdd.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            QMUIKeyboardHelper.hideKeyboard(btnAdd);

            startRouteAddDrug();
        });

        // Row clicks change the shared list in place and then redraw; nothing reaches the server
        // until save.
        hotDrugAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            QMUIKeyboardHelper.hideKeyboard(btnAdd);

            TcmStateList dataBean = hotDrugAdapter.getItem(position);
            if (dataBean != null) {
                int num = dataBean.getNum();
                switch (view.getId()) {
                    case R.id.iv_tcm_delete:
                        // Removes the row from the shared list, not through the adapter. The
                        // screen reflects this only because onActivityResult handed that same list
                        // to the adapter.
                        App.tcmStateLists.remove(dataBean);
                        hotDrugAdapter.notifyDataSetChanged();
                        break;
                    case R.id.iv_sub:
                        if (num == 1) { //用量不能小于1
                            return;
                        }
                        dataBean.setNum(num - 1);
                        hotDrugAdapter.notifyDataSetChanged();
                        break;
                    case R.id.iv_add:
                        // There is no upper limit; each tap adds one, so 4 becomes 5.
                        dataBean.setNum(num + 1);
                        hotDrugAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }


    private void initView() {
        initTopbar();
        QMUILinearLayout llLayout = findViewById(R.id.ll_layout);
        llLayout.setRadius(QMUIDisplayHelper.dpToPx(10));

        btnAdd = findViewById(R.id.btn_add);
        etDiagnosis = findViewById(R.id.et_diagnosis);
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView rvHotDrug = findViewById(R.id.rv_addView);
        // The list's own vertical scrolling is turned off.
        rvHotDrug.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter starts with null data, so rows appear only after onActivityResult supplies
        // App.tcmStateLists.
        hotDrugAdapter = new TcmDetailAdapter(R.layout.item_tcm_shopping_cart, null, false);
        rvHotDrug.setAdapter(hotDrugAdapter);
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topbar = this.findViewById(R.id.topbar);
        topbar.setTitle("新建处方集");
        btnSave = topbar.addRightTextButton("保存", R.id.topbar_right_more_button);

        btnSave.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        topbar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
    }


    /**
     * 开启添加中药的界面
     */
    private void startRouteAddDrug() {
        // onActivityResult reads the picks from App.tcmStateLists, not from the returned Intent,
        // so the picker's selections must land in that shared list.
        Intent intent = new Intent(this, TcmDrinkMedicalActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("isFinish", true);
        startActivityForResult(intent, ADD_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a non-null Intent refreshes the rows. A cancel leaves them as they
        // were, and the Intent's extras are never read.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == ADD_REQUEST) {
                hotDrugAdapter.setNewData(App.tcmStateLists);
                hotDrugAdapter.notifyDataSetChanged();
            }
        }
    }

    private void saveTempInfo() {
        // The trimmed diagnosis text becomes the template name. Blank or whitespace-only input
        // stops the save with a toast.
        String mobanName = etDiagnosis.getText().toString().trim();
        if (TextUtils.isEmpty(mobanName)) {
            ToastUtil.toastShortMessage("请输入临床诊断");
            return;
        }
        List<TcmStateList> data = hotDrugAdapter.getData();
        // At least one row is required. The check reads the adapter's data, which holds the shared
        // list once a pick has returned.
        if (data.isEmpty()) {
            ToastUtil.toastShortMessage("请添加药品");
            return;
        }
        ids.clear();
        for (int i = 0; i < data.size(); i++) {
            // Each goods_id must be a decimal integer string for Integer.parseInt, e.g. "105"
            // gives 105. The payload carries ids only, not the rows' num values.
            ids.add(Integer.parseInt(data.get(i).getGoods_id()));
        }
        AddMobanEntity addMobanEntity = new AddMobanEntity();
        addMobanEntity.setDoctor_id(Utils.getUserId(this));
        addMobanEntity.setMoban_name(mobanName);
        // Type 3 distinguishes this template kind; NewTcmPrescriptionActivity sends 2 to the same
        // endpoint.
        addMobanEntity.setYaopin_type(3);
        addMobanEntity.setGoodsIdList(ids);

        try {
            // The entity goes through Gson to a JSON string and then into a JSONObject for
            // getRequestBody. A JSONException here skips the request before any dialog is shown.
            JSONObject jsonObject = new JSONObject(gson.toJson(addMobanEntity));
            showProgressDialog("正在保存");
            Disposable disposable = RxNet.request(ApiManager.getInstance().addTempInfo(getRequestBody(jsonObject)), new RxNetCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    dismissProgressDialog();
                    ToastUtil.toastLongMessage("保存成功");
                    // On success the screen closes along the same path as the back arrow.
                    onBackPressedSupport();
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    dismissProgressDialog();
                    // On failure the dialog closes and the returned message is shown; the screen
                    // stays open so the user can save again.
                    ToastUtil.toastShortMessage(errorMsg);
                }
            });
            // Registering the Disposable lets onDestroy cancel a save that is still in flight.
            addDispose(addTempInfObj, disposable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDispose(getDanweiObj);
        cancelDispose(addTempInfObj);
    }
}
