/*
 * Builds a new prescription template: the doctor enters a clinical diagnosis, collects drugs in a
 * list, adjusts each drug's usage in a bottom sheet, and saves. onCreate seeds the drug list from
 * the starting intent, wires the views and listeners, and fetches unit, term and frequency options
 * from the server for the edit sheet's pickers. Drugs are added by launching WestMedicalActivity
 * for a result, which replaces the whole list when it returns a non-empty one. Saving posts the
 * diagnosis as the template name plus the drugs' goods ids, then closes the screen on success.
 * Both network calls are registered under their own key objects and cancelled in onDestroy.
 */
package com.obvatro.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.HotDrugAdapter;
import com.obvatro.entity.AddMobanEntity;
import com.obvatro.entity.HotDrug;
import com.obvatro.entity.UnitEntity;
import com.obvatro.http.ApiManager;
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
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPrescriptionActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter's constructor; deletes, edits and updateList all work on
     * this same instance and then notify the adapter by position.
     */
    private List<HotDrug> checkedDrugs = new ArrayList<>();
    private HotDrugAdapter hotDrugAdapter;
    private RecyclerView rv;

    //弹窗
    private String[] mItems;
    /**
     * Picker contents for the edit sheet, filled each time the sheet opens: resource defaults
     * unless the server lists below already hold values.
     */
    private String[] mItems2;
    private String[] mItems3;
    /**
     * Filled only by getDanwei's success callback, which appends without clearing; that is safe
     * because getDanwei runs once, in onCreate.
     */
    private List<String> drugUnit = new ArrayList<>();
    private List<String> drugTerm = new ArrayList<>();
    private List<String> drugFrequency = new ArrayList<>();
    /**
     * Key objects that identify each request's Disposable for addDispose and cancelDispose, so
     * onDestroy can cancel each call separately.
     */
    private Object getDanweiObj = new Object();

    private Object addTempInfObj = new Object();
    private Gson gson;
    /**
     * Reused for every save and cleared first, so a retry after a failed request does not carry
     * the previous attempt's ids.
     */
    private List<Integer> ids = new ArrayList<>();
    private Button btnSave;
    private QMUIRoundButton btnAdd;
    private EditText etDiagnosis;
    /**
     * Last list received, either from the starting intent or from the add-drug screen; it may be
     * null.
     */
    private List<HotDrug> list;
    /**
     * Request code that onActivityResult checks to recognise the add-drug screen's reply.
     */
    private static final int ADD_REQUEST = 1;

    private String patientId;//患者id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_prescription_layout);

        Intent intent = getIntent();
        if (intent != null) {
            list = (List<HotDrug>) intent.getSerializableExtra("list");
            patientId = intent.getStringExtra("patient_id");
        }

        gson = new Gson();

        // initView must run before initListener, since it assigns btnSave (through initTopbar),
        // btnAdd and hotDrugAdapter; in the reverse order the listener setup would hit null
        // references.
        initView();

        initListener();

        getDanwei();

        // A null or empty list from the intent leaves checkedDrugs empty, because updateList
        // ignores such input.
        updateList(list);
    }

    private void initListener() {
        btnSave.setOnClickListener(v -> {

            // Ignores a tap that comes too soon after the previous one, so one quick double tap
            // cannot start two save requests.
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
            // Hiding the keyboard first keeps it from covering the next screen or the list after
            // returning.
            startRouteAddDrug();
        });

        // One listener serves all child views of a row; the view id picks the action, and other
        // ids fall through the switch with no effect.
        hotDrugAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }

            //隐藏软键盘
            QMUIKeyboardHelper.hideKeyboard(btnAdd);

            switch (view.getId()) {
                case R.id.btn_edit:
                    showEditDialog(hotDrugAdapter.getItem(position), position);
                    break;
                case R.id.iv_delete:
                    // Removes by object, taking the first equal element, then notifies by
                    // position; the two agree only while the adapter shows checkedDrugs in the
                    // same order.
                    checkedDrugs.remove(hotDrugAdapter.getItem(position));
                    hotDrugAdapter.notifyItemRemoved(position);
                    break;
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
        rv = findViewById(R.id.rv_addView);

        // Vertical scrolling is turned off so the list lays out every row at full height inside
        // the page instead of scrolling on its own.
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                //禁止RecyclerView滑动
                return false;
            }
        };
        rv.setLayoutManager(manager);
        hotDrugAdapter = new HotDrugAdapter(R.layout.item_drug_evaluate_landscape2, checkedDrugs);
        rv.setAdapter(hotDrugAdapter);
    }

    private void initTopbar() {
        // 沉浸式状态栏和暗色状态栏里面要用到
        QMUIStatusBarHelper.translucent(this);  // 沉浸式状态栏
        // 设置状态栏字体顏色
        QMUIStatusBarHelper.setStatusBarLightMode(this);


        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        topbar.setTitle("新建处方集");

        // The save button lives in the top bar; initListener attaches its click handler later.
        btnSave = topbar.addRightTextButton("保存", R.id.topbar_right_more_button);
        btnSave.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

        topbar.addLeftBackImageButton().setOnClickListener(v -> {
            onBackPressedSupport();
        });
    }

    /**
     * 更新添加药品列表
     */
    private void updateList(List<HotDrug> list) {
        // Only a non-empty list replaces the current drugs; a null or empty result keeps what is
        // shown rather than clearing it.
        if (list != null && list.size() > 0) {
            checkedDrugs.clear();
            checkedDrugs.addAll(list);
            hotDrugAdapter.notifyDataSetChanged();
        }
    }

    private void startRouteAddDrug() {
        Intent intent = new Intent(this, WestMedicalActivity.class);
        // The current selection goes to the add-drug screen as a Serializable extra (ArrayList
        // implements it), so that screen can start from what is already chosen.
        intent.putExtra("checkDrugs", (Serializable) checkedDrugs);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("isFinish", true);
        startActivityForResult(intent, ADD_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three checks must pass: a cancelled result, a missing intent or another request code
        // leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == ADD_REQUEST) {
                    //添加药品后接受值
                    list = (List<HotDrug>) data.getSerializableExtra("list");
                    updateList(list);
                }
            }
        }
    }

    /**
     * Validates the form, then posts the template; the progress dialog appears only after the JSON
     * body is built, so a JSONException never leaves a dialog open.
     */
    private void saveTempInfo() {

        String diagnosisStr = etDiagnosis.getText().toString().trim();
        // The diagnosis is trimmed first, so input made only of spaces counts as empty and stops
        // the save with a prompt.
        if (TextUtils.isEmpty(diagnosisStr)) {
            ToastUtil.toastShortMessage("请输入临床诊断");
            return;
        }
        // Reads the adapter's data rather than the intent's list, so drugs deleted or added on
        // this screen are what get saved.
        List<HotDrug> data = hotDrugAdapter.getData();
        if (data.isEmpty()) {
            ToastUtil.toastShortMessage("请添加药品");
            return;
        }

        ids.clear();
        for (int i = 0; i < data.size(); i++) {
            // Each goods id must be a decimal integer string; anything else makes Integer.parseInt
            // throw NumberFormatException, which this method does not catch.
            ids.add(Integer.parseInt(data.get(i).getGoods_id()));
        }

        // The request carries the doctor id, the diagnosis as the template name, a fixed type of 1
        // and the goods ids; the usage text edited in the sheet is not part of this entity.
        AddMobanEntity entity = new AddMobanEntity();
        entity.setDoctor_id(Utils.getUserId(this));
        entity.setMoban_name(diagnosisStr);
        entity.setYaopin_type(1);
        entity.setGoodsIdList(ids);

        try {
            // Gson serialises the entity, and JSONObject parses that text back so getRequestBody
            // can receive a JSONObject.
            JSONObject json = new JSONObject(gson.toJson(entity));

            showProgressDialog("正在保存");
            Disposable dis = RxNet.request(ApiManager.getInstance().addTempInfo(getRequestBody(json)), new RxNetCallBack<String>() {
                @Override
                public void onSuccess(String msg) {
                    dismissProgressDialog();

                    ToastUtil.toastLongMessage("保存成功");
                    // Leaves the screen only after the server confirms; on failure the user stays
                    // with all input intact and can retry.
                    onBackPressedSupport();
                }

                @Override
                public void onFailure(int code, String message) {
                    dismissProgressDialog();
                    ToastUtil.toastShortMessage(message);
                }
            });
            // Registered under addTempInfObj so onDestroy can cancel the call if the screen closes
            // while it is still running.
            addDispose(addTempInfObj, dis);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //弹出编辑dialog
    private void showEditDialog(HotDrug item, int position) {
        // Builds a full-width bottom sheet for one drug; every control reads and writes the passed
        // HotDrug object in place, and position is used only for notifying the adapter.
        Dialog bottomDialog = new Dialog(NewPrescriptionActivity.this, R.style.QMUI_Dialog);
        bottomDialog.setCanceledOnTouchOutside(true);
        View contentView = LayoutInflater.from(NewPrescriptionActivity.this).inflate(R.layout.dialog_medical_edit_layout, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        Objects.requireNonNull(bottomDialog.getWindow()).setGravity(Gravity.BOTTOM);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();

        QMUIRoundButton btnDelete = bottomDialog.findViewById(R.id.btn_delete);
        TextView tvMedicalName = bottomDialog.findViewById(R.id.tv_medical_name);
        TextView tvGuige = bottomDialog.findViewById(R.id.tv_guige);
        TextView tvDanwei = bottomDialog.findViewById(R.id.tv_danwei);

        //第一层
        QMUIAlphaImageButton btn_num_sub = bottomDialog.findViewById(R.id.btn_num_sub);
        QMUIAlphaImageButton btn_num_add = bottomDialog.findViewById(R.id.btn_num_add);

        //第二层
        QMUIAlphaImageButton btn_sub1 = bottomDialog.findViewById(R.id.btn_sub1);
        QMUIAlphaImageButton btn_add1 = bottomDialog.findViewById(R.id.btn_add1);

        QMUIAlphaImageButton btn_sub2 = bottomDialog.findViewById(R.id.btn_sub2);
        QMUIAlphaImageButton btn_add2 = bottomDialog.findViewById(R.id.btn_add2);

        //第三层
        QMUIAlphaImageButton btn_sub3 = bottomDialog.findViewById(R.id.btn_sub3);
        QMUIAlphaImageButton btn_add3 = bottomDialog.findViewById(R.id.btn_add3);

        QMUIAlphaImageButton btn_sub4 = bottomDialog.findViewById(R.id.btn_sub4);
        QMUIAlphaImageButton btn_add4 = bottomDialog.findViewById(R.id.btn_add4);

        TextView tvShowNum = bottomDialog.findViewById(R.id.tv_show_num);

        QMUIRoundButton btnSave = bottomDialog.findViewById(R.id.btn_save);

        TextView tvUnit = bottomDialog.findViewById(R.id.tv_unit);
        TextView tvTime = bottomDialog.findViewById(R.id.tv_time);
        TextView tvfrequency = bottomDialog.findViewById(R.id.tv_frequency);
        TextView tvfrequency1 = bottomDialog.findViewById(R.id.tv_frequency1);
        TextView tvTimeValue = bottomDialog.findViewById(R.id.tv_time_value);
        TextView tvTimeValue1 = bottomDialog.findViewById(R.id.tv_time_value1);

        TextView tvUnitValue = bottomDialog.findViewById(R.id.tv_unit_value);
        //日期单位 天
        TextView tvDay = bottomDialog.findViewById(R.id.tv_day);


        // Resource arrays are defaults; server values win only if getDanwei finished before this
        // sheet opened, since an open sheet keeps the arrays it chose here.
        mItems = getResources().getStringArray(R.array.drug_unit);
        if (drugUnit != null && drugUnit.size() > 0) {
            mItems = drugUnit.toArray(new String[0]);
        }
        tvUnit.setText(mItems[0]);

        mItems2 = getResources().getStringArray(R.array.drug_term);
        if (drugTerm != null && drugTerm.size() > 0) {
            mItems2 = drugTerm.toArray(new String[0]);
        }
        tvTime.setText(mItems2[0]);

        mItems3 = getResources().getStringArray(R.array.drug_frequency);
        if (drugFrequency != null && drugFrequency.size() > 0) {
            mItems3 = drugFrequency.toArray(new String[0]);
        }
        // Both frequency labels start on the first entry; no picker is attached to them below, so
        // they keep that value.
        tvfrequency.setText(mItems3[0]);

        tvfrequency1.setText(mItems3[0]);

        //控制服用周期
        String fuyongtianshu = item.getFuyongtianshu();//服用天数
        if (!TextUtils.isEmpty(fuyongtianshu)) {
            // A duration shows only when it parses to a positive number; zero, negatives or an
            // empty string keep the layout's own text, and a non-numeric value throws here.
            if (Integer.parseInt(fuyongtianshu) > 0) {
                tvShowNum.setText(fuyongtianshu);
            }
        }

        String goodsName = item.getGoods_name();//通用名
        if (!TextUtils.isEmpty(goodsName)) {
            tvMedicalName.setText(goodsName);
        }

        String guige = item.getGuige();//规格
        if (!TextUtils.isEmpty(guige)) {
            tvGuige.setText(guige);
        }

        String danwei = item.getDanwei();//单位
        if (!TextUtils.isEmpty(danwei)) {
            tvDanwei.setText(danwei);
        }

        //第一层
        btn_num_sub.setOnClickListener(v -> {
            // Each minus button stops at 1 and each plus button has no upper limit, so all
            // counters stay at 1 or above: 3 becomes 2, and 1 stays 1.
            Integer nowNum = Integer.valueOf(tvShowNum.getText().toString());
            if (nowNum == 1) {
                return;
            }
            nowNum -= 1;
            tvShowNum.setText(String.valueOf(nowNum));
        });

        btn_num_add.setOnClickListener(v -> {
            Integer nowNum = Integer.valueOf(tvShowNum.getText().toString());
            nowNum += 1;
            tvShowNum.setText(String.valueOf(nowNum));
        });

        btn_add1.setOnClickListener(v -> {
            Integer nowNum = Integer.valueOf(tvDay.getText().toString());
            nowNum += 1;
            tvDay.setText(String.valueOf(nowNum));
        });

        btn_sub1.setOnClickListener(v -> {
            Integer nowNum = Integer.valueOf(tvDay.getText().toString());
            if (nowNum == 1) {
                return;
            }
            nowNum -= 1;
            tvDay.setText(String.valueOf(nowNum));
        });

        btn_add2.setOnClickListener(v -> {
            Integer nowNum = Integer.valueOf(tvTimeValue1.getText().toString());
            nowNum += 1;
            tvTimeValue1.setText(String.valueOf(nowNum));
        });

        btn_sub2.setOnClickListener(v -> {
            Integer nowNum = Integer.valueOf(tvTimeValue1.getText().toString());
            if (nowNum == 1) {
                return;
            }
            nowNum -= 1;
            tvTimeValue1.setText(String.valueOf(nowNum));
        });

        btn_add3.setOnClickListener(v -> {
            Integer nowNum = Integer.valueOf(tvTimeValue.getText().toString());
            nowNum += 1;
            tvTimeValue.setText(String.valueOf(nowNum));
        });

        btn_sub3.setOnClickListener(v -> {
            Integer nowNum = Integer.valueOf(tvTimeValue.getText().toString());
            if (nowNum == 1) {
                return;
            }
            nowNum -= 1;
            tvTimeValue.setText(String.valueOf(nowNum));
        });

        btn_add4.setOnClickListener(v -> {
            Integer nowNum = Integer.valueOf(tvUnitValue.getText().toString());
            nowNum += 1;
            tvUnitValue.setText(String.valueOf(nowNum));
        });

        btn_sub4.setOnClickListener(v -> {
            Integer nowNum = Integer.valueOf(tvUnitValue.getText().toString());
            if (nowNum == 1) {
                return;
            }
            nowNum -= 1;
            tvUnitValue.setText(String.valueOf(nowNum));
        });


        btnDelete.setOnClickListener(v -> {
            // Closes the sheet first, then removes the drug by object and notifies using the
            // position captured when the sheet opened.
            bottomDialog.dismiss();

            //删除药品
            checkedDrugs.remove(item);

            hotDrugAdapter.notifyItemRemoved(position);
        });

        //保存
        btnSave.setOnClickListener(v -> {
            bottomDialog.dismiss();

            // Passing the text through Integer.valueOf normalises it, so "07" is stored as "7";
            // non-numeric text would throw.
            item.setFuyongtianshu(String.valueOf(Integer.valueOf(tvShowNum.getText().toString())));
            // Concatenates the usage parts with no separators apart from one comma: day count,
            // term, count and frequency, then count, frequency, amount and unit; for example 1, T,
            // 2, F, 3, G, 4, U gives "1T2F,3G4U".
            item.setHanyupinyin(tvDay.getText().toString() + tvTime.getText().toString() + tvTimeValue1.getText().toString() + tvfrequency1.getText().toString() + "," + tvTimeValue.getText().toString() + tvfrequency.getText().toString() + tvUnitValue.getText().toString() + tvUnit.getText().toString());

            // The item was changed in place, so notifying just its position is enough for the row
            // to show the new values.
            hotDrugAdapter.notifyItemChanged(position);
        });

        //有效期限
        tvTime.setOnClickListener(v -> {
            showSingleChoiceDialog(mItems2, tvTime);
        });

        //单位
        tvUnit.setOnClickListener(v -> {
            showSingleChoiceDialog(mItems, tvUnit);
        });

    }

    //弹出单项选择
    private void showSingleChoiceDialog(String[] items, TextView tv) {
        // The first option is always pre-checked, whatever the label currently shows; choosing an
        // option writes it into the label and closes the dialog.
        new QMUIDialog.CheckableDialogBuilder(NewPrescriptionActivity.this)
                .setCheckedIndex(0)
                .addItems(items, (dialog, which) -> {
                    tv.setText(items[which]);
                    dialog.dismiss();
                })
                .create(R.style.QMUI_Dialog).show();
    }

    //获取单位
    private void getDanwei() {
        // Sends an empty JSON body; the reply fills the three option lists used by the edit sheet.
        JSONObject jsonObject = new JSONObject();
        Disposable dis = RxNet.request(ApiManager.getInstance().getDanwei(getRequestBody(jsonObject)), new RxNetCallBack<UnitEntity.DataBean>() {
            @Override
            public void onSuccess(UnitEntity.DataBean bean) {
                List<UnitEntity.DataBean.UnitBean> unit = bean.getUnit();
                List<UnitEntity.DataBean.TermBean> term = bean.getTerm();
                List<UnitEntity.DataBean.FrequencyBean> frequency = bean.getFrequency();

                // Missing or empty groups are skipped, so each list keeps only the values that
                // arrived, and showEditDialog falls back to resources for any list left empty.
                if (unit != null && unit.size() > 0) {
                    for (int i = 0; i < unit.size(); i++) {
                        String value = unit.get(i).getValue();
                        drugUnit.add(value);
                    }
                }

                if (term != null && term.size() > 0) {
                    for (int i = 0; i < term.size(); i++) {
                        String value = term.get(i).getValue();
                        drugTerm.add(value);
                    }
                }

                if (frequency != null && frequency.size() > 0) {
                    for (int i = 0; i < frequency.size(); i++) {
                        String value = frequency.get(i).getValue();
                        drugFrequency.add(value);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
        addDispose(getDanweiObj, dis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still running, so neither callback fires after the activity is gone.
        cancelDispose(getDanweiObj);
        cancelDispose(addTempInfObj);
    }
}
