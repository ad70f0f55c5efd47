/*
 * Runs a prescription screen for western drugs. It loads the patient header, the unit, term and
 * frequency pick lists, an optional template, pending order or earlier prescription, and the
 * doctor's saved signature, then lets the doctor build a list of drug rows and submit it. The
 * chosen drugs live in two places that must stay in step: the HotDrug objects in checkedDrugs,
 * which are shared with ChoiceDrugAdapter and WestMedicalActivity, and the child rows of
 * llAddViewLandscape, whose tv_id, tv_price and et_drug_num fields onTotalPriceChange, printData
 * and submitPrescription read back. Every loop over those children skips the view with id
 * ll_add_drug, which onClick treats as the add-drug row. Volley and RxNet replies arrive later and
 * write shared fields such as templateInfo, hotDrugs and drugUnit, so later steps use whatever has
 * already arrived.
 */
package com.obvatro.controller;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.king.signature.config.PenConfig;
import android.king.signature.view.PaintView;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.ChoiceDrugAdapter;
import com.obvatro.entity.HotDrug;
import com.obvatro.entity.Pharmacy;
import com.obvatro.entity.PrescriptionInfo;
import com.obvatro.entity.SignEntity;
import com.obvatro.entity.TemplateInfo;
import com.obvatro.entity.UnitEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.HttpURl;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.http.VolleyMultipartRequest;
import com.obvatro.utils.SelfDialog;
import com.obvatro.utils.ToastUtil;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;
import okhttp3.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开方界面
 */
public class PrescribeActivity extends BaseActivity implements View.OnClickListener, PaintView.StepCallback {

    private ImageView ivBack, ivAddView, ivRotation, ivBackSign, ivSign;
    private TextView tvTopTitle, tvPrescription, tvHospital, tvPatientName, tvAge, tvTime, tvDoctorName, tvSubmitRecipe, tvDoctorSignLandscape, tvSignClear, tvSignOk;
    private TextView tvPrescriptionLandscape, tvPatientNameLandscape, tvSexLandscape, tvAgeLandscape, tvTimeLandscape, tvDoctorNameLandscape, tvTotalLandscape, tvHospitalLandscape, tvChufangTypeLandscape;
    private EditText etDiagnosis, etDoctorAdvice, etDiagnosisLandscape, etTotalPrice;
    private LinearLayout linearLayout, llAddViewLandscape, llTopTitle, llLandscape, llSign;
    private ScrollView svPrescribe;
    private RequestQueue requestQueue;
    /**
     * code is the prescription number stored by setData and sent as the code parameter on submit;
     * drugName, drugSize and tvid are scratch values that addDrugView sets and that
     * addDrugPortraitView and addDrugLandscapeView read, so those two must run right after it for
     * the same drug.
     */
    private String doctor_id, patientId, recordId, time, code, drugName, drugSize, tvid;
    private PaintView paintView;
    private ConstraintLayout rlBottom;
    private Bitmap signBitMap;
    Gson gson;
    /**
     * Search or catalogue results shown by ChoiceDrugAdapter; seek and getDrugsListData clear and
     * refill this list, so a list position only means something for the latest reply.
     */
    private List<HotDrug> hotDrugs = new ArrayList<>();
    /**
     * HotDrug objects chosen for this prescription; after changing it, code calls
     * notifyDataSetChanged on the adapter when one exists, so the checked marks in the search list
     * stay current.
     */
    private List<HotDrug> checkedDrugs = new ArrayList<>();
    private QMUIRoundButton btnAdd, btnSend;
    /**
     * drug, doctorAdvice and diagnosis are filled by printData just before submitting and read
     * later inside getParams; pharmacyId ends up holding the id of the last item handled by
     * initContinueView.
     */
    private String drug, doctorAdvice, diagnosis, hospital, pharmacyId, hosiptalId;
    /**
     * Request code for WestMedicalActivity; onActivityResult only accepts results that carry this
     * code.
     */
    private static final int ADD_REQUEST = 10;
    /**
     * Scratch holder for the drug most recently parsed in the seek and getDrugsListData loops;
     * each parsed drug is also added to hotDrugs.
     */
    private HotDrug hotDrug;
    private boolean isGone, gone;//isGone:将删除和加号隐藏；gone:续方时，将保存和查看记录隐藏
    private QMUIAlphaTextView tvViewRecord, tvCfRecord;
    /**
     * Add-drug row, inflated once in setViews; it is put into llAddViewLandscape only when there
     * is no orderId, and addDrugLandscapeView inserts new rows in front of it.
     */
    private View llAddDrug;
    private SeekDrugsWindow seekDrugsWindow;                //搜索弹窗
    private TemplateInfo templateInfo;
    private String templateId, orderId;
    /**
     * The three lists below are filled by getDanwei from the server and are only ever appended to;
     * while they are empty, showEditDialog falls back to the drug_unit, drug_term and
     * drug_frequency string arrays.
     */
    private List<String> drugUnit = new ArrayList<>();
    private List<String> drugTerm = new ArrayList<>();
    private List<String> drugFrequency = new ArrayList<>();
    private RelativeLayout rlSign;
    private SelfDialog selfDialog;
    /**
     * Choice arrays rebuilt every time showEditDialog opens and passed to its single-choice
     * pickers.
     */
    private String[] mItems, mItems2, mItems3;
    private ChoiceDrugAdapter choiceDrugAdapter;
    /**
     * Keys under which the RxNet disposables of getDanwei and getSign are registered with
     * addDispose, so onDestroy can cancel both with cancelDispose.
     */
    private Object getDanweiObj = new Object();
    private Object getSignObj = new Object();

    /**
     * 监听EditView文本改变
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Every change to the search box starts a new request through seek, so typing five
        // characters sends five searches, each with the box's text at the moment its parameters
        // are built.
        @Override
        public void afterTextChanged(Editable s) {
            seek();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        setContentView(R.layout.activity_prescribe);
        // Doctor and hospital ids come from the login preferences and are null if they were never
        // stored; both are later put into request URLs and parameters.
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        doctor_id = sharedPreferences.getString("doctor_id", null);
        hosiptalId = sharedPreferences.getString("hospital_id", null);
        Intent intent = getIntent();
        patientId = intent.getStringExtra("patient_id");
        recordId = intent.getStringExtra("record_id");
        templateId = intent.getStringExtra("template_id");
        orderId = intent.getStringExtra("order_id");
        // isGone hides the delete and add buttons on template rows; gone makes a repeated
        // prescription read-only, hiding send, add, the record links and the signature area.
        isGone = intent.getBooleanExtra("isGone", false);
        gone = intent.getBooleanExtra("gone", false);
        // Optional drugs chosen on an earlier screen; the unchecked cast relies on the sender
        // putting a List of HotDrug, and a null list leaves updateList with nothing to do.
        List<HotDrug> list = (List<HotDrug>) intent.getSerializableExtra("list");
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        // setViews has to run before anything that touches views, and setListeners after it,
        // because the listeners use fields that setViews binds.
        initTopbar();
        setViews();
        initSign();
        setListeners();
        // The five calls below only start network requests; Volley delivers its replies later on
        // the main thread, so updateList runs before any of them is handled, and whichever reply
        // comes last decides shared fields such as templateInfo.
        getCommonInfo();
        getDanwei();
        handleContinueDrug();
        onLandScape();
        handleTemplateInfo();
        getSign();
        updateList(list);
    }

    /**
     * 更新药品列表
     *
     * @param list
     */
    private void updateList(List<HotDrug> list) {
        // Replaces rather than merges: checkedDrugs becomes exactly the given list, and the
        // landscape container is emptied, which also detaches the add-drug row, so
        // addDrugLandscapeView then appends new rows at the end. A null or empty list leaves the
        // current selection and rows untouched.
        if (list != null && list.size() > 0) {
            checkedDrugs.clear();
            checkedDrugs.addAll(list);
            llAddViewLandscape.removeAllViews();
            // addDrugView skips any goods id that already has a landscape row; if the list holds
            // id A twice, only the first A gets rows, but both entries stay in checkedDrugs.
            for (int i = 0; i < checkedDrugs.size(); i++) {
                addDrugView(checkedDrugs.get(i));
                Log.e("checked", checkedDrugs.get(i).toString());
            }
        }
    }

    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout mTopBar = findViewById(R.id.topbar);
        mTopBar.setTitle("西药处方详情");
        // The top bar's back arrow calls the same onBackPressedSupport as ivBack.
        mTopBar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
    }

    /**
     * 处理处方模板
     */
    private void handleTemplateInfo() {
        // Runs only when the intent carried a template id or an order id. When both are present,
        // the template wins for the URL and the act value, but getParams still adds every
        // non-empty id; with templateId "7" and orderId "3", act is moban_info and both moban_id
        // and order_id are sent.
        if (TextUtils.isEmpty(templateId) && TextUtils.isEmpty(orderId))
            return;
        String url = "";

        if (!TextUtils.isEmpty(templateId)) {
            url = HttpURl.getTemplateInfo(patientId, templateId);
        } else if (!TextUtils.isEmpty(orderId)) {
            url = HttpURl.getPendingChufangDetail(orderId);
        }
        Log.d("hex", "handleTemplateInfo:" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("hex", "response:" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("===", jsonObject.toString());
                    // Replies with any other code, or that fail to parse, are dropped, and the
                    // error listener does nothing, so the screen keeps whatever getCommonInfo
                    // showed.
                    if (jsonObject.getInt("code") == 200) {
                        String data = jsonObject.getString("data");
                        // templateInfo is also written by getCommonInfo, so the field holds
                        // whichever of the two replies was handled last.
                        templateInfo = gson.fromJson(data, TemplateInfo.class);
                        initTemplateInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for the form body when it sends the request, so these values are
                // read from the fields at send time, not when the request is built.
                Map<String, String> map = new HashMap<>();
                String act = "";
                if (!TextUtils.isEmpty(templateId)) {
                    act = "moban_info";
                } else if (!TextUtils.isEmpty(orderId)) {
                    act = "dai_chufang_detail";
                }
                map.put("act", act);
                if (!TextUtils.isEmpty(templateId))
                    map.put("moban_id", templateId);
                if (!TextUtils.isEmpty(patientId))
                    map.put("user_id", patientId);
                if (!TextUtils.isEmpty(orderId))
                    map.put("order_id", orderId);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 初始化模板信息
     */
    private void initTemplateInfo() {
        // Fills the landscape header from templateInfo and rebuilds a landscape row for every
        // template drug, each wired to recompute the total on edits.
        if (templateInfo == null) return;
        tvChufangTypeLandscape.setText(templateInfo.getType());
        tvPrescriptionLandscape.setText(templateInfo.getCf_nub());
        tvPatientNameLandscape.setText(templateInfo.getName());
        tvSexLandscape.setText(templateInfo.getSex());
        String age = templateInfo.getAge();
        tvAgeLandscape.setText(age + "岁");
        tvTimeLandscape.setText(templateInfo.getTime());
        etDiagnosisLandscape.setText(templateInfo.getZhenduan());
        // Template drugs are appended to checkedDrugs without clearing it, so any drugs already in
        // it stay.
        List<HotDrug> goodList = templateInfo.getGood_list();
        if (goodList != null)
            checkedDrugs.addAll(goodList);
        if (goodList != null && goodList.size() > 0) {
            // Every existing landscape row, including the add-drug row, is removed before
            // rebuilding; addDrugAddView puts the add row back at the end unless this is a pending
            // order.
            llAddViewLandscape.removeAllViews();
            for (HotDrug drug : goodList) {
                View inflate = View.inflate(this, R.layout.item_drug_evaluate_landscape2, null);
                llAddViewLandscape.addView(inflate);
                TextView tvDrugName = inflate.findViewById(R.id.tv_drug_name);
                tvDrugName.setText(drug.getGoods_name());//药品名称
                TextView drugSize = inflate.findViewById(R.id.tv_drug_size);
                drugSize.setText(drug.getGuige());//药品规格
                TextView tvPrice = inflate.findViewById(R.id.tv_price);
                tvPrice.setText(drug.getShop_price());//药品价格
                TextView tvId = inflate.findViewById(R.id.tv_id);
                tvId.setText(drug.getGoods_id());//药品Id
                TextView tvDanwei = inflate.findViewById(R.id.tv_danwei);
                String danwei = drug.getDanwei();
                if (!TextUtils.isEmpty(danwei))
                    tvDanwei.setText(danwei);
                EditText etDrugNum = inflate.findViewById(R.id.et_drug_num);
                // fuyongtianshu fills the quantity field only when it parses to a positive
                // integer; "0" leaves the field empty, and a non-numeric value makes parseInt
                // throw NumberFormatException.
                String fuyongtianshu = drug.getFuyongtianshu();
                if (!TextUtils.isEmpty(fuyongtianshu))
                    if (Integer.parseInt(fuyongtianshu) > 0)
                        etDrugNum.setText(fuyongtianshu);

                // For a pending order, a positive goods_number from the server replaces the
                // quantity, and the quantity field is then disabled so it cannot be changed.
                if (!TextUtils.isEmpty(orderId)) {
                    String goods_number = drug.getGoods_number();
                    if (!TextUtils.isEmpty(goods_number)) {
                        if (Integer.parseInt(goods_number) > 0)
                            etDrugNum.setText(goods_number);
                    }

                }

                // The watcher recomputes the total on every quantity change, including the setText
                // calls made when the row is filled later.
                etDrugNum.addTextChangedListener(new TextWatcher() {//监听处方数量
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        onTotalPriceChange();
                    }
                });
                if (!TextUtils.isEmpty(orderId))
                    etDrugNum.setEnabled(false);
                EditText etDrugUsage = inflate.findViewById(R.id.et_drug_usage);//药品用法用量
                // TYPE_NULL keeps the soft keyboard from opening, so usage text in this row is set
                // by the edit dialog, not by typing.
                etDrugUsage.setInputType(InputType.TYPE_NULL);
                etDrugUsage.setText(drug.getHanyupinyin());
                QMUIRoundButton ivDelete = inflate.findViewById(R.id.iv_delete);
                // The row is removed before the total is recomputed, so the new total leaves it
                // out; the same HotDrug object is then dropped from checkedDrugs through
                // List.remove(Object).
                ivDelete.setOnClickListener(v -> {
                    llAddViewLandscape.removeView(inflate);
                    onTotalPriceChange();
                    checkedDrugs.remove(drug);
                    if (choiceDrugAdapter != null)
                        choiceDrugAdapter.notifyDataSetChanged();

                });
                QMUIRoundButton btnEdit = inflate.findViewById(R.id.btn_edit);//编辑详细用法弹框
                btnEdit.setOnClickListener(v -> {
                    // isFastDoubleClick ignores a second tap that comes too soon, so one tap
                    // cannot open two edit dialogs.
                    if (DoubleUtils.isFastDoubleClick()) return;
                    showEditDialog(drug, inflate, null);
                });
                onTotalPriceChange();
                // Only delete and the add button are hidden; editing stays possible so usage and
                // quantity can still be set.
                if (isGone) {//隐藏删除和添加按钮
                    ivDelete.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.GONE);
                    btnEdit.setVisibility(View.VISIBLE);
                }
            }
            if (TextUtils.isEmpty(orderId))
                addDrugAddView();//添加加按钮试图
        }
        // A price sent by the server replaces the computed total; setTotalPrice throws
        // NumberFormatException if the text is not a decimal number.
        if (!TextUtils.isEmpty(templateInfo.getPrice()))
            setTotalPrice(templateInfo.getPrice());
    }

    /**
     * 处理续方时药品数据展示
     */
    private void handleContinueDrug() {
        // Runs only for a repeated prescription identified by recordId; with gone set, the
        // controls that would change or resend it are hidden before any data loads.
        if (TextUtils.isEmpty(recordId)) return;
        if (gone) {
            btnAdd.setVisibility(View.GONE);
            btnSend.setVisibility(View.INVISIBLE);
            etDiagnosisLandscape.setEnabled(false);
            tvViewRecord.setVisibility(View.GONE);
            tvCfRecord.setVisibility(View.GONE);
            rlSign.setVisibility(View.GONE);
        }
        String url = "https://api.clinic.example/app_api/chufang.php";
        Log.d("hex", "url：" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("eee", jsonObject.toString());
                    if (jsonObject.getInt("code") == 200) {
                        String data = jsonObject.getString("data");
                        PrescriptionInfo p = gson.fromJson(data, PrescriptionInfo.class);
                        // The drug catalogue is loaded first because initContinueView looks each
                        // prescribed item up in hotDrugs by goods id; if that request fails or
                        // returns another code, the callback never fires and no rows are built.
                        getDrugsListData(new RequestCallBack() {
                            @Override
                            public void onReuslt(Object o) {
                                initContinueView(p);
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // The server looks the earlier prescription up by chufangId.
                map.put("act", "chufang_info");
                map.put("chufangId", recordId);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 初始化续方页面信息
     *
     * @param prescriptionInfo
     */
    private void initContinueView(PrescriptionInfo prescriptionInfo) {
        // Builds rows from an earlier prescription. The landscape container is cleared first,
        // while linearLayout, the portrait list, is only added to.
        if (prescriptionInfo == null) return;
        llAddViewLandscape.removeAllViews();
        etDoctorAdvice.setText(prescriptionInfo.getDoctor_advice());//描述
        etDiagnosis.setText(prescriptionInfo.getDiagnosis());//诊断
        // Each Pharmacy item makes two rows, a portrait item_drug_evaluate row in linearLayout and
        // a landscape row in llAddViewLandscape; only the landscape rows are read by the total,
        // printData and submit.
        for (Pharmacy pharmacy : prescriptionInfo.getData()) {
            View inflate = View.inflate(this, R.layout.item_drug_evaluate, null);
            linearLayout.addView(inflate);
            EditText etDrugName = inflate.findViewById(R.id.et_drug_name);//药品名称
            EditText etDrugSize = inflate.findViewById(R.id.et_drug_size);//药品规格
            EditText etDrugUsage = inflate.findViewById(R.id.et_drug_usage);//药品用法用量
            EditText etDrugNum = inflate.findViewById(R.id.et_drug_num);//药品数量
            Button btnDelete = inflate.findViewById(R.id.btn_cleardrug);//清除按钮
            TextView tvId = inflate.findViewById(R.id.tv_id);
            TextView tvPrice = inflate.findViewById(R.id.tv_price);
            btnDelete.setOnClickListener(v -> {
                linearLayout.removeView(inflate);
                onTotalPriceChange();
                if (linearLayout.getChildCount() <= 0) {
                    tvTopTitle.setText("选择药品");
                }
            });
            UsageWindow usageWindow = new UsageWindow(this);
            // The OK handler joins the checked radio's text with the count; with radio text X and
            // count 2 it writes "X，一次2片/粒/瓶" into the portrait usage field.
            usageWindow.btnOk.setOnClickListener(v -> {
                String s = ((RadioButton) usageWindow.rgNumOfDay.findViewById(usageWindow.rgNumOfDay.getCheckedRadioButtonId())).getText().toString() + "，一次" + usageWindow.tvShowNum.getText().toString() + "片/粒/瓶";

                etDrugUsage.setText(s);
                usageWindow.dismiss();
            });
            etDrugNum.addTextChangedListener(new TextWatcher() {//监听处方数量
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onTotalPriceChange();
                }
            });
            etDrugName.setText(pharmacy.getName());
            etDrugSize.setText(pharmacy.getDosage());
            etDrugUsage.setText(pharmacy.getUsage());
            etDrugNum.setText(pharmacy.getTotal());
            pharmacyId = pharmacy.getId();
            tvId.setText(pharmacyId);
            HotDrug rowDrug = null;//本行对应的药品
            // The first catalogue drug with the same goods id gets the item's total and usage
            // copied into fuyongtianshu and hanyupinyin and is added to checkedDrugs; an item with
            // no match is not added there at all.
            if (hotDrugs != null && hotDrugs.size() > 0) {
                for (HotDrug drug : hotDrugs) {
                    if (TextUtils.equals(drug.getGoods_id(), pharmacy.getId())) {
                        tvPrice.setText(drug.getShop_price());
                        drug.setFuyongtianshu(pharmacy.getTotal());
                        drug.setHanyupinyin(pharmacy.getUsage());
                        checkedDrugs.add(drug);
                        rowDrug = drug;
                        break;
                    }
                }
            }
            // editDrug is null when no catalogue match was found; showEditDialog then takes its
            // labels from the Pharmacy and leaves checkedDrugs alone.
            final HotDrug editDrug = rowDrug;
            tvTopTitle.setText("确认开方");

            View inflate2 = View.inflate(this, R.layout.item_drug_evaluate_landscape2, null);
            llAddViewLandscape.addView(inflate2);
            TextView tvDrugName = inflate2.findViewById(R.id.tv_drug_name);
            tvDrugName.setText(pharmacy.getName());//药品名称
            TextView drugSize = inflate2.findViewById(R.id.tv_drug_size);
            drugSize.setText(pharmacy.getDosage());//药品规格
            TextView tvPrice2 = inflate2.findViewById(R.id.tv_price);
            // The landscape row shows the item's own dan_price, while the portrait row shows the
            // catalogue shop_price; only the landscape price goes into the total.
            tvPrice2.setText(pharmacy.getDan_price());//药品价格
            TextView tvId2 = inflate2.findViewById(R.id.tv_id);
            tvId2.setText(pharmacy.getId());//药品Id
            TextView tvDanwei = inflate2.findViewById(R.id.tv_danwei);
            String danwei = pharmacy.getDanwei();
            if (!TextUtils.isEmpty(danwei))
                tvDanwei.setText(danwei);
            EditText etDrugNum2 = inflate2.findViewById(R.id.et_drug_num);
            if (!TextUtils.isEmpty(pharmacy.getTotal()))
                etDrugNum2.setText(pharmacy.getTotal());

            etDrugNum2.addTextChangedListener(new TextWatcher() {//监听处方数量
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onTotalPriceChange();
                }
            });
            EditText etDrugUsage2 = inflate2.findViewById(R.id.et_drug_usage);
            etDrugUsage2.setInputType(InputType.TYPE_NULL);
            etDrugUsage2.setText(pharmacy.getUsage());
            QMUIRoundButton ivDelete = inflate2.findViewById(R.id.iv_delete);
            // Removes the row and then the first checkedDrugs entry with the same goods id;
            // comparing by id is needed because the matched HotDrug is not held by this row.
            ivDelete.setOnClickListener(v -> {
                llAddViewLandscape.removeView(inflate2);
                onTotalPriceChange();
                for (int i = 0; i < checkedDrugs.size(); i++) {
                    if (TextUtils.equals(pharmacy.getId(), checkedDrugs.get(i).getGoods_id())) {
                        checkedDrugs.remove(i);
                        break;
                    }
                }
                if (choiceDrugAdapter != null)
                    choiceDrugAdapter.notifyDataSetChanged();

            });
            QMUIRoundButton btnEdit = inflate2.findViewById(R.id.btn_edit);//编辑详细用法弹框
            btnEdit.setOnClickListener(v -> {
                if (DoubleUtils.isFastDoubleClick()) return;
                showEditDialog(editDrug, inflate2, pharmacy);
            });
            onTotalPriceChange();
            // A read-only repeat hides editing and deleting for every row.
            if (gone) {
                btnEdit.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
            }
        }
        // The add-drug row goes after all item rows, unless this is a pending order.
        if (TextUtils.isEmpty(orderId))
            addDrugAddView();
        onTotalPriceChange();
    }

    /**
     * 编辑dialog
     */
    private void showEditDialog(HotDrug hotDrug, View inflate2, Pharmacy pharmacy) {
        // Bottom sheet for editing one row's quantity and usage; inflate2 is that row, and the
        // dialog writes its results back into the row's et_drug_num and et_drug_usage.
        Dialog dialog = new Dialog(this, R.style.QMUI_Dialog);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_medical_edit_layout, null);
        dialog.setContentView(view);
        // The view gets its layout params from setContentView, so that call must come first; the
        // width is then forced to the full screen width.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
        dialog.show();
        QMUIRoundButton btnDelete = dialog.findViewById(R.id.btn_delete);//删除
        TextView tvMedicalName = dialog.findViewById(R.id.tv_medical_name);//药品名称
        TextView tvGuige = dialog.findViewById(R.id.tv_guige);//药品规格
        TextView tvDanwei = dialog.findViewById(R.id.tv_danwei);
        QMUIAlphaImageButton btnNumSub = dialog.findViewById(R.id.btn_num_sub);//减数量
        QMUIAlphaImageButton btnNumAdd = dialog.findViewById(R.id.btn_num_add);//加数量
        QMUIAlphaImageButton btnSub1 = dialog.findViewById(R.id.btn_sub1);//减服药天数
        QMUIAlphaImageButton btnAdd1 = dialog.findViewById(R.id.btn_add1);//加服药天数
        QMUIAlphaImageButton btnSub2 = dialog.findViewById(R.id.btn_sub2);//减用药时间
        QMUIAlphaImageButton btnAdd2 = dialog.findViewById(R.id.btn_add2);//加用药时间
        QMUIAlphaImageButton btnSub3 = dialog.findViewById(R.id.btn_sub3);//减周期
        QMUIAlphaImageButton btnAdd3 = dialog.findViewById(R.id.btn_add3);//加周期
        QMUIAlphaImageButton btnSub4 = dialog.findViewById(R.id.btn_sub4);//减单位量
        QMUIAlphaImageButton btnAdd4 = dialog.findViewById(R.id.btn_add4);//加单位量
        TextView tvShowNum = dialog.findViewById(R.id.tv_show_num);//显示数量
        QMUIRoundButton btnSave = dialog.findViewById(R.id.btn_save);//保存
        TextView tvUnit = dialog.findViewById(R.id.tv_unit);//单位
        TextView tvTime = dialog.findViewById(R.id.tv_time);//间隔时间
        TextView tvFrequency = dialog.findViewById(R.id.tv_frequency);//周期
        TextView tvFrequency1 = dialog.findViewById(R.id.tv_frequency1);//用法
        TextView tvDay = dialog.findViewById(R.id.tv_day);//服药天数
        TextView tvTimeValue1 = dialog.findViewById(R.id.tv_time_value1);
        TextView tvTimeValue = dialog.findViewById(R.id.tv_time_value);
        TextView tvUnitValue = dialog.findViewById(R.id.tv_unit_value);
        // These are the fields of the row that opened the dialog, not fields of the dialog.
        EditText etDrugNum = inflate2.findViewById(R.id.et_drug_num);
        EditText etDrugUsage = inflate2.findViewById(R.id.et_drug_usage);

        // Each pick list uses the server values once getDanwei has replied and the string
        // resources until then; the first entry is shown as the starting choice.
        mItems = getResources().getStringArray(R.array.drug_unit);//单位
        if (drugUnit != null && drugUnit.size() > 0)
            mItems = drugUnit.toArray(new String[]{});
        tvUnit.setText(mItems[0]);
        mItems2 = getResources().getStringArray(R.array.drug_term);//间隔时间
        if (drugTerm != null && drugTerm.size() > 0)
            mItems2 = drugTerm.toArray(new String[]{});
        tvTime.setText(mItems2[0]);
        mItems3 = getResources().getStringArray(R.array.drug_frequency);//周期
        if (drugFrequency != null && drugFrequency.size() > 0)
            mItems3 = drugFrequency.toArray(new String[]{});
        tvFrequency.setText(mItems3[0]);//周期
        // Period and usage both start with the first frequency entry, and only interval time and
        // unit have pickers, so those two labels keep that entry.
        tvFrequency1.setText(mItems3[0]);//用法

        // The dialog starts from the row's current quantity; an empty quantity keeps the layout's
        // initial text, which the steppers then parse.
        String drugTotal = etDrugNum.getText().toString();
        if (!TextUtils.isEmpty(drugTotal))
            tvShowNum.setText(drugTotal);
        // Labels come from the HotDrug for normal rows and from the Pharmacy for rows built by
        // initContinueView.
        if (pharmacy == null) {
            String goods_name = hotDrug.getGoods_name();
            if (!TextUtils.isEmpty(goods_name))
                tvMedicalName.setText(goods_name);
            String guige = hotDrug.getGuige();
            if (!TextUtils.isEmpty(guige))
                tvGuige.setText(guige);
            String danwei = hotDrug.getDanwei();
            if (!TextUtils.isEmpty(danwei))
                tvDanwei.setText(danwei);
        } else {
            String goods_name = pharmacy.getName();
            if (!TextUtils.isEmpty(goods_name))
                tvMedicalName.setText(goods_name);
            String guige = pharmacy.getDosage();
            if (!TextUtils.isEmpty(guige))
                tvGuige.setText(guige);
            String danwei = pharmacy.getDanwei();
            if (!TextUtils.isEmpty(danwei))
                tvDanwei.setText(danwei);
        }

        // All steppers parse the label text, stop at a minimum of 1 and have no maximum: quantity
        // 3 goes to 2, and quantity 1 stays 1.
        btnNumSub.setOnClickListener(v -> {//数量减
            Integer num = Integer.valueOf(tvShowNum.getText().toString());
            if (num == 1) return;
            num--;
            String s = String.valueOf(num);
            tvShowNum.setText(s);

        });
        btnNumAdd.setOnClickListener(v -> {//数量加
            Integer num = Integer.valueOf(tvShowNum.getText().toString());
            num++;
            String s = String.valueOf(num);
            tvShowNum.setText(s);

        });
        // Day, interval, period and unit amount steppers follow the same pattern, each on its own
        // label.
        btnAdd1.setOnClickListener(v -> {//服药时间加
            Integer day = Integer.valueOf(tvDay.getText().toString());
            day++;
            tvDay.setText(String.valueOf(day));
        });
        btnSub1.setOnClickListener(v -> {//服药时间减
            Integer day = Integer.valueOf(tvDay.getText().toString());
            if (day == 1) return;
            day--;
            tvDay.setText(String.valueOf(day));

        });
        btnAdd2.setOnClickListener(v -> {//间隔时间加
            Integer day = Integer.valueOf(tvTimeValue1.getText().toString());
            day++;
            tvTimeValue1.setText(String.valueOf(day));

        });
        btnSub2.setOnClickListener(v -> {//间隔时间减
            Integer day = Integer.valueOf(tvTimeValue1.getText().toString());
            if (day == 1) return;
            day--;
            tvTimeValue1.setText(String.valueOf(day));

        });
        btnAdd3.setOnClickListener(v -> {//加周期
            Integer day = Integer.valueOf(tvTimeValue.getText().toString());
            day++;
            tvTimeValue.setText(String.valueOf(day));

        });
        btnSub3.setOnClickListener(v -> {//减周期
            Integer day = Integer.valueOf(tvTimeValue.getText().toString());
            if (day == 1) return;
            day--;
            tvTimeValue.setText(String.valueOf(day));

        });
        btnAdd4.setOnClickListener(v -> {//加单位量
            Integer day = Integer.valueOf(tvUnitValue.getText().toString());
            day++;
            tvUnitValue.setText(String.valueOf(day));

        });
        btnSub4.setOnClickListener(v -> {//减单位量
            Integer day = Integer.valueOf(tvUnitValue.getText().toString());
            if (day == 1) return;
            day--;
            tvUnitValue.setText(String.valueOf(day));

        });
        // The delete button is hidden, but its handler still closes the dialog and calls
        // deleteDrug if it is ever shown.
        btnDelete.setVisibility(View.GONE);//隐藏删除按钮
        btnDelete.setOnClickListener(v -> {
            dialog.dismiss();
            deleteDrug(hotDrug, inflate2, pharmacy);
        });
        tvTime.setOnClickListener(v -> {//间隔时间
            showSingleChoiceDialog(mItems2, tvTime);
        });
        tvUnit.setOnClickListener(v -> {//单位
            showSingleChoiceDialog(mItems, tvUnit);
        });
        // Writing the quantity into the row fires the row's watcher, which updates the total. The
        // usage is plain concatenation: day 3, time T, interval 2, usage F, period 1, frequency F,
        // amount 2, unit U gives "3T2F,1F2U".
        btnSave.setOnClickListener(v -> {//保存
            dialog.dismiss();
            Integer day = Integer.valueOf(tvShowNum.getText().toString());
            etDrugNum.setText(String.valueOf(day));
            String usage = tvDay.getText().toString() + tvTime.getText().toString() + tvTimeValue1.getText().toString() + tvFrequency1.getText().toString() + "," + tvTimeValue.getText().toString() + tvFrequency.getText().toString() + tvUnitValue.getText().toString() + tvUnit.getText().toString();
            etDrugUsage.setText(usage);
            // The matching entry is swapped for the same object at the same index, so the order is
            // kept; fuyongtianshu takes the quantity and hanyupinyin the usage text, which later
            // row builders read back.
            for (int i = 0; hotDrug != null && i < checkedDrugs.size(); i++) {//hotDrug为空时本行药品不在checkedDrugs中
                if (checkedDrugs.get(i).getGoods_id().equals(hotDrug.getGoods_id())) {
                    hotDrug.setHanyupinyin(usage);
                    hotDrug.setFuyongtianshu(String.valueOf(day));
                    checkedDrugs.remove(i);
                    checkedDrugs.add(i, hotDrug);
                    break;
                }
            }
        });
    }

    /**
     * Single-choice picker that always starts at index 0 whatever the label shows; picking writes
     * the chosen string into the given TextView and closes the picker.
     */
    private void showSingleChoiceDialog(String[] strings, TextView tvUnit) {
        QMUIDialog.CheckableDialogBuilder mBuilder = new QMUIDialog.CheckableDialogBuilder(this);
        mBuilder.setCheckedIndex(0);//默认选中第一个
        mBuilder.addItems(strings, (dialog1, which1) -> {
            tvUnit.setText(strings[which1]);
            dialog1.dismiss();
        });
        QMUIDialog mDialog = mBuilder.create(R.style.QMUI_Dialog);
        mDialog.show();
    }

    /**
     * @param hotDrug 删除选中控件
     */
    private void deleteDrug(HotDrug hotDrug, View inflate2, Pharmacy pharmacy) {
        // Rows without a Pharmacy drop their own HotDrug object; Pharmacy rows drop every
        // checkedDrugs entry with that goods id.
        if (pharmacy == null) {
            llAddViewLandscape.removeView(inflate2);
            onTotalPriceChange();
            checkedDrugs.remove(hotDrug);
            if (choiceDrugAdapter != null)
                choiceDrugAdapter.notifyDataSetChanged();
        } else {
            llAddViewLandscape.removeView(inflate2);
            onTotalPriceChange();
            for (int i = 0; i < checkedDrugs.size(); i++) {
                if (TextUtils.equals(pharmacy.getId(), checkedDrugs.get(i).getGoods_id())) {
                    checkedDrugs.remove(checkedDrugs.get(i));
                    // Stepping i back after a removal keeps the next element from being skipped:
                    // with ids A, A, B and target A, both A entries go and B stays.
                    i--;
                }
            }
            if (choiceDrugAdapter != null)
                choiceDrugAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择了的药品的总价格改变
     */
    private void onTotalPriceChange() {
        // Sums unit price times quantity over every landscape row except the add row; a row whose
        // price or quantity is empty or not a number throws NumberFormatException in the
        // BigDecimal constructor and is left out.
        BigDecimal priceSum = new BigDecimal(0.00);
        View childAt;
        if (llAddViewLandscape != null && llAddViewLandscape.getChildCount() > 0) {
            for (int i = 0; i < llAddViewLandscape.getChildCount(); i++) {
                childAt = llAddViewLandscape.getChildAt(i);
                if (childAt.getId() != R.id.ll_add_drug)
                    try {
                        //单价
                        BigDecimal price = new BigDecimal(((TextView) childAt.findViewById(R.id.tv_price)).getText().toString());
                        //数量
                        BigDecimal num = new BigDecimal(((TextView) childAt.findViewById(R.id.et_drug_num)).getText().toString());
                        // Example: rows of 12.50 × 2 and 3.333 × 3 add up to 25.00 + 9.999 =
                        // 34.999.
                        priceSum = priceSum.add(price.multiply(num));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
            }
        }
        Log.d("hex", "hexhex:" + priceSum);
        // ROUND_FLOOR keeps two decimals by cutting toward negative infinity, so 34.999 is shown
        // as 34.99; the null checks let this run before the views are bound.
        if (etTotalPrice != null)
            etTotalPrice.setText(String.valueOf(priceSum.setScale(2, BigDecimal.ROUND_FLOOR)));
        if (tvTotalLandscape != null)
            tvTotalLandscape.setText(String.valueOf(priceSum.setScale(2, BigDecimal.ROUND_FLOOR)));
    }

    /**
     * @param total 设置总价格
     */
    private void setTotalPrice(String total) {
        // Shows a server-supplied total with the same floor rounding, so "12.349" is shown as
        // 12.34.
        BigDecimal priceSum = new BigDecimal(total);
        if (etTotalPrice != null)
            etTotalPrice.setText(String.valueOf(priceSum.setScale(2, BigDecimal.ROUND_FLOOR)));
        if (tvTotalLandscape != null)
            tvTotalLandscape.setText(String.valueOf(priceSum.setScale(2, BigDecimal.ROUND_FLOOR)));

    }


    /**
     * 加载基本信息
     */
    private void getCommonInfo() {
        // Fetches the header data for this patient with act chufang; a 200 reply is stored as
        // templateInfo and shown by setData, and any other code or a network error shows a toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.clinic.example/app_api/chufang.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    Log.e("mmm", jsonObject.toString());
                    if (code == 200) {
                        String data = jsonObject.getString("data");
                        templateInfo = gson.fromJson(data, TemplateInfo.class);
                        setData();
                    } else {
                        ToastUtil.toastLongMessage(jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.toastLongMessage("加载失败，请稍后再试");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("act", "chufang");
                map.put("user_id", patientId);
                return map;

            }
        };
        requestQueue.add(stringRequest);

    }

    private void getDanwei() {
        // Sends an empty JSON body; the reply lists are appended to drugUnit, drugTerm and
        // drugFrequency, and a failure is ignored so the resource defaults stay in use.
        JSONObject jsonObject = new JSONObject();
        RequestBody body = getRequestBody(jsonObject);
        Disposable request = RxNet.request(ApiManager.getInstance().getDanwei(body), new RxNetCallBack<UnitEntity.DataBean>() {
            @Override
            public void onSuccess(UnitEntity.DataBean o) {
                List<UnitEntity.DataBean.UnitBean> unit = o.getUnit();
                List<UnitEntity.DataBean.TermBean> term = o.getTerm();
                List<UnitEntity.DataBean.FrequencyBean> frequency = o.getFrequency();
                if (unit != null && unit.size() > 0) {
                    for (int i = 0; i < unit.size(); i++) {
                        drugUnit.add(unit.get(i).getValue());
                    }
                }
                if (term != null && term.size() > 0) {
                    for (int i = 0; i < term.size(); i++) {
                        drugTerm.add(term.get(i).getValue());
                    }
                }
                if (frequency != null && frequency.size() > 0) {
                    for (int i = 0; i < frequency.size(); i++) {
                        drugFrequency.add(frequency.get(i).getValue());
                    }
                }

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        addDispose(getDanweiObj,request);

    }

    /**
     * 提交开方
     */
    private void submitPrescription() {
        // printData checks every row and the diagnosis and fills drug, doctorAdvice and diagnosis;
        // nothing is locked or sent when it fails.
        if (!printData()) return;
        // Locks the form while the request is in flight: the add row is hidden, each drug row's
        // usage and quantity are disabled, delete is hidden and edit is made invisible. unlockForm
        // undoes this.
        etDiagnosisLandscape.setEnabled(false);
        View childAt;
        if (llAddViewLandscape != null && llAddViewLandscape.getChildCount() > 0) {
            for (int i = 0; i < llAddViewLandscape.getChildCount(); i++) {
                childAt = llAddViewLandscape.getChildAt(i);
                if (childAt.getId() == R.id.ll_add_drug) {
                    childAt.setVisibility(View.GONE);
                } else {
                    ((EditText) childAt.findViewById(R.id.et_drug_usage)).setEnabled(false);
                    ((EditText) childAt.findViewById(R.id.et_drug_num)).setEnabled(false);
                    ((QMUIRoundButton) childAt.findViewById(R.id.iv_delete)).setVisibility(View.GONE);
                    ((QMUIRoundButton) childAt.findViewById(R.id.btn_edit)).setVisibility(View.INVISIBLE);
                }
            }
            btnAdd.setVisibility(View.GONE);
        }

        // The total is taken from the landscape label, which already holds the floored two-decimal
        // value.
        String totalPrice = tvTotalLandscape.getText().toString();


        showProgressDialog("请稍后");
        // The send button stays disabled until the request finishes, so a second submit cannot
        // start.
        btnSend.setEnabled(false);
        VolleyMultipartRequest volley = new VolleyMultipartRequest(Request.Method.POST, "https://api.clinic.example/app_api/chufang.php",
                response -> {
                    dismissProgressDialog();
                    try {
                        String json = new String(response.data);
                        Log.e("hex", "jsonObject:" + json);
                        JSONObject jsonObject = new JSONObject(json);
                        Log.e("hex", "jsonObject:" + jsonObject);
                        int code = jsonObject.getInt("code");
                        // A non-200 reply names the offending goods_id in data; that drug leaves
                        // checkedDrugs and its landscape row, the total is recomputed and the form
                        // unlocked so the doctor can submit again. If data or goods_id is missing,
                        // the JSONException handler runs and unlocks as well.
                        if (code != 200) {
                            ToastUtil.toastLongMessage(jsonObject.getString("message"));
                            unlockForm();
                            JSONObject data = jsonObject.getJSONObject("data");
                            String goodsId = data.getString("goods_id");
                            for (int i = 0; i < checkedDrugs.size(); i++) {
                                //删除selectDrugs里面存在的药品
                                if (TextUtils.equals(checkedDrugs.get(i).getGoods_id(), goodsId)) {
                                    checkedDrugs.remove(checkedDrugs.get(i));
                                    break;
                                }
                            }
                            View row;
                            for (int i = 0; i < llAddViewLandscape.getChildCount(); i++) {
                                row = llAddViewLandscape.getChildAt(i);
                                if (row.getId() != R.id.ll_add_drug) {
                                    if (TextUtils.equals(goodsId, ((TextView) row.findViewById(R.id.tv_id)).getText())) {
                                        llAddViewLandscape.removeView(row);
                                        break;
                                    }
                                }
                            }

                            onTotalPriceChange();
                            if (choiceDrugAdapter != null)
                                choiceDrugAdapter.notifyDataSetChanged();

                            return;
                        }
                        // On success the activity closes; the disabled button covers the time
                        // until finish takes effect.
                        btnSend.setEnabled(false);
                        ToastUtil.toastLongMessage("开方成功");
                        finish();
                    } catch (JSONException e) {
                        unlockForm();
                        e.printStackTrace();
                    }
                }, error -> {
            // On a network error the form is unlocked and the error text is shown, or a generic
            // failure message when the error has none.
            unlockForm();
            dismissProgressDialog();
            ToastUtil.toastLongMessage(error.getMessage() == null ? "开方失败，请稍后再试" : error.getMessage());
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Most values are sent under both a snake_case and a camelCase key; type,
                // chufangType and the drug-type fields are fixed values for this screen.
                Map<String, String> map = new HashMap<>();
                map.put("act", "add_chufang");
                map.put("code", code);
                map.put("user_id", patientId);
                map.put("userId", patientId);
                map.put("doctor_id", doctor_id);
                map.put("doctorId", doctor_id);
                map.put("hospital_id", hosiptalId);
                map.put("hospitalId", hosiptalId);
                map.put("type", "3");
                map.put("chufangType", "1");
                map.put("yaopin_type", "1");
                map.put("yaopinType", "1");
                map.put("yaopin_price", totalPrice);
                map.put("yaopinPrice", totalPrice);
                map.put("price_all", totalPrice);
                map.put("priceAll", totalPrice);
                map.put("doctor_advice", doctorAdvice);
                map.put("doctorAdvice", doctorAdvice);
                map.put("diagnosis", diagnosis);
                String data = drug;//重试时会再取参数，drug本身不能被编码
                try {
                    data = URLEncoder.encode(drug, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                map.put("data", data);
                // The dai_chufang flag and the order ids tell the server whether this submit
                // completes a pending order.
                if (!TextUtils.isEmpty(orderId)) {
                    map.put("dai_chufang", "1");
                    map.put("daiChufang", "1");
                    map.put("order_id", orderId);
                    map.put("orderId", orderId);

                } else {
                    map.put("dai_chufang", "0");
                    map.put("daiChufang", "0");
                }
                try {
                    Log.e("ss", URLDecoder.decode(data, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return map;
            }

            //上传二进制文件
            @Override
            protected Map<String, DataPart> getByteData() {
                // The signature goes as a PNG file part named after the current time in
                // milliseconds; signBitMap must already be set, which the send button checks
                // before submitting.
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                long l = System.currentTimeMillis();
                params.put("qianming", new DataPart(l + ".png", getFileDataFromDrawable(signBitMap)));
                return params;
            }


        };
        requestQueue.add(volley);
    }

    /**
     * 提交失败后解除submitPrescription对表单的锁定，恢复到提交前的状态
     */
    private void unlockForm() {
        // Brings back the pre-submit state, following the current flags: delete and add stay
        // hidden when isGone is set, and quantities stay locked for a pending order.
        etDiagnosisLandscape.setEnabled(true);
        View childAt;
        for (int i = 0; i < llAddViewLandscape.getChildCount(); i++) {
            childAt = llAddViewLandscape.getChildAt(i);
            if (childAt.getId() != R.id.ll_add_drug) {
                ((EditText) childAt.findViewById(R.id.et_drug_usage)).setEnabled(true);
                //待开处方的数量不可改
                ((EditText) childAt.findViewById(R.id.et_drug_num)).setEnabled(TextUtils.isEmpty(orderId));
                ((QMUIRoundButton) childAt.findViewById(R.id.iv_delete)).setVisibility(isGone ? View.GONE : View.VISIBLE);
                ((QMUIRoundButton) childAt.findViewById(R.id.btn_edit)).setVisibility(View.VISIBLE);
            }
        }
        btnAdd.setVisibility(isGone ? View.GONE : View.VISIBLE);
        btnSend.setEnabled(true);
    }

    /*截图保存*/
    private void screenshot() {
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // bitmap即为截屏获取的图片，sdcard保存成一个PNG图片
        if (null != bitmap) {
            String filePath = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "screenshot.png";
            File file = new File(filePath);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Turns a bitmap into PNG bytes for upload; PNG is lossless, so the quality value of 80 has no
     * effect on the output.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 设置数据
     */
    private void setData() {
        // Only non-empty values replace what the labels show; code is also kept for the submit
        // request, and the age gets its suffix only in the landscape label.
        code = templateInfo.getCf_nub();
        if (!TextUtils.isEmpty(code)) {
            tvPrescription.setText(code);
            tvPrescriptionLandscape.setText(code);
        }
        String name = templateInfo.getName();
        if (!TextUtils.isEmpty(name)) {
            tvPatientName.setText(name);
            tvPatientNameLandscape.setText(name);
        }
        String age = templateInfo.getAge();
        if (!TextUtils.isEmpty(age)) {
            tvAge.setText(age);
            tvAgeLandscape.setText(age + "岁");
        }
        String sex = templateInfo.getSex();
        if (!TextUtils.isEmpty(sex))
            tvSexLandscape.setText(sex);
        time = templateInfo.getTime();
        if (!TextUtils.isEmpty(time)) {
            tvTime.setText(time);
            tvTimeLandscape.setText(time);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the search window and starts a catalogue load. setAdapter runs synchronously
            // before the reply can arrive, so choiceDrugAdapter exists by the time the callback
            // calls notifyDataSetChanged.
            case R.id.iv_add_view:
            case R.id.ll_add_drug://点击展开添加药品窗口
                seekDrugsWindow = new SeekDrugsWindow(this, textWatcher);
                seekDrugsWindow.showAtLocation((View) findViewById(R.id.ll_prescribe), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                getDrugsListData(new RequestCallBack() {
                    @Override
                    public void onReuslt(Object o) {
                        choiceDrugAdapter.notifyDataSetChanged();
                    }
                });
                setAdapter();
                setDiologListeners();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.iv_rotation:
                onLandScape();
                break;
            case R.id.btn_add:
                // The picker screen gets the current selection and returns its new list to
                // onActivityResult under ADD_REQUEST.
                Intent intent = new Intent(this, WestMedicalActivity.class);
                intent.putExtra("checkDrugs", (Serializable) checkedDrugs);
                intent.putExtra("patient_id", patientId);
                intent.putExtra("isFinish", true);
                startActivityForResult(intent, ADD_REQUEST);
                break;
            case R.id.tv_doctor_sign_landscape:
                // The signature panel opens only after printData passes, so a doctor cannot sign
                // an incomplete prescription.
                if (printData()) {
                    llSign.setVisibility(View.VISIBLE);
                    llLandscape.setVisibility(View.GONE);
                    rlBottom.setVisibility(View.GONE);
                }
                break;
            // Leaves the signature panel without saving; any previously saved signature stays.
            case R.id.iv_back_sign:
                llSign.setVisibility(View.GONE);
                rlBottom.setVisibility(View.VISIBLE);
                llLandscape.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_sign_clear:
                paintView.reset();
                break;
            case R.id.tv_sign_ok:
                saveSign();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, or results without data, change nothing; otherwise the returned list
        // replaces the selection through updateList.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == ADD_REQUEST) {
            List<HotDrug> list = (List<HotDrug>) data.getSerializableExtra("list");
            updateList(list);
        }
    }

    /**
     * 保存签名
     */
    private void saveSign() {
        // buildAreaBitmap turns the drawn strokes into a bitmap; if it throws, the panel stays
        // open and the previous signBitMap is kept, because the view changes come after it.
        try {
            signBitMap = paintView.buildAreaBitmap(false);
            llSign.setVisibility(View.GONE);
            llLandscape.setVisibility(View.VISIBLE);
            rlBottom.setVisibility(View.VISIBLE);
            tvDoctorSignLandscape.setVisibility(View.GONE);
            ivSign.setVisibility(View.VISIBLE);
            ivSign.setImageBitmap(signBitMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示已保存的签名
     */
    private void showSavedSign(SignEntity.DataBean data) {
        // Shows the signature stored on the server. An empty image string changes nothing, but an
        // image that fails to decode sets signBitMap to null and leaves the signature views as
        // they were.
        if (data == null) return;
        String signImg = data.getSignImg();
        if (TextUtils.isEmpty(signImg)) return;
        signBitMap = stringToBitmap(signImg);
        if (signBitMap != null) {
            llSign.setVisibility(View.GONE);
            tvDoctorSignLandscape.setVisibility(View.GONE);
            ivSign.setVisibility(View.VISIBLE);
            ivSign.setImageBitmap(signBitMap);
        }
    }

    /**
     * 将字符串转换为Bitmap类型
     */

    private Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Base64.decode throws IllegalArgumentException on bad input, which the catch turns
            // into a null result; decodeByteArray also returns null for bytes that are not an
            // image.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 查询签名
     */
    private void getSign() {
        // Looks up the saved signature by doctorId; a failure is ignored and leaves the doctor to
        // draw one.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("doctorId", doctor_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = getRequestBody(jsonObject);
        Disposable request = RxNet.request(ApiManager.getInstance().getSign(body), new RxNetCallBack<SignEntity.DataBean>() {
            @Override
            public void onSuccess(SignEntity.DataBean o) {
                showSavedSign(o);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        addDispose(getSignObj,request);
    }

    /**
     * 开方
     */
    private void onPrescribe() {
        submitPrescription();
    }

    /**
     * 显示横版布局
     */
    private void onLandScape() {
        // Hides the portrait header and scroll view, shows the landscape layout and recomputes the
        // total; the requested orientation is portrait.
        llTopTitle.setVisibility(View.GONE);
        svPrescribe.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        onTotalPriceChange();
        llLandscape.setVisibility(View.VISIBLE);
    }

    /**
     * dialog的一系列点击事件
     */
    private void setDiologListeners() {
        // Tapping a result toggles it: a drug already in checkedDrugs is removed together with its
        // rows, otherwise it is added and gets rows. position indexes the current hotDrugs, which
        // a new search refills.
        seekDrugsWindow.lvSeekDrug.setOnItemClickListener((parent, view, position, id) -> {
            HotDrug hotDrug = hotDrugs.get(position);
            if (checkedDrugs.contains(hotDrug)) {
                checkedDrugs.remove(hotDrug);
                removeDrugView(position);
            } else {
                checkedDrugs.add(hotDrug);
                addDrugView(hotDrugs.get(position));
            }

            Log.e("===某个药品==", hotDrug.toString());
            choiceDrugAdapter.notifyDataSetChanged();
            onTotalPriceChange();
        });
        //点击返回
        seekDrugsWindow.ivBack.setOnClickListener(v -> {
            seekDrugsWindow.dismiss();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        });
        //点击确定
        seekDrugsWindow.tvOk.setOnClickListener(v -> {
            seekDrugsWindow.dismiss();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        });
    }

    /**
     * 已经选过的药品listview的位置
     *
     * @param position
     */
    private void removeDrugView(int position) {
        // Removes the first row with the tapped drug's goods id from each container; the landscape
        // loop skips the add row, which has no tv_id.
        String id = hotDrugs.get(position).getGoods_id();
        View childAt;
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            childAt = linearLayout.getChildAt(i);
            if (TextUtils.equals(((TextView) childAt.findViewById(R.id.tv_id)).getText(), id)) {
                linearLayout.removeView(childAt);
                break;
            }
        }
        for (int i = 0; i < llAddViewLandscape.getChildCount(); i++) {
            childAt = llAddViewLandscape.getChildAt(i);
            if (childAt.getId() == R.id.ll_add_drug) continue;
            if (TextUtils.equals(((TextView) childAt.findViewById(R.id.tv_id)).getText(), id)) {
                llAddViewLandscape.removeView(childAt);
                break;
            }
        }
    }

    /**
     * @param drug 添加选中的控件
     */
    private void addDrugView(HotDrug drug) {
        // Sets the scratch fields first, then returns without building rows if a landscape row
        // with this goods id already exists, so a drug in the list twice gets only one pair of
        // rows.
        drugName = drug.getGoods_name();
        drugSize = drug.getGuige();
        tvid = drug.getGoods_id();
        View childAt;
        for (int i = 0; i < llAddViewLandscape.getChildCount(); i++) {
            childAt = llAddViewLandscape.getChildAt(i);
            if (childAt.getId() == R.id.ll_add_drug) continue;
            TextView tvId = childAt.findViewById(R.id.tv_id);
            if (TextUtils.equals(tvid, tvId.getText()))
                return;
        }
        addDrugPortraitView(drug);
        addDrugLandscapeView(drug);

    }

    /**
     * @param drug 横屏添加编辑过的药品数据界面
     */
    private void addDrugLandscapeView(HotDrug drug) {
        View inflate2 = View.inflate(this, R.layout.item_drug_evaluate_landscape2, null);
        //插在加号行之前；没有加号行时（indexOfChild为-1）加在末尾
        llAddViewLandscape.addView(inflate2, llAddViewLandscape.indexOfChild(llAddDrug));
        // The row is built from the HotDrug's saved usage, quantity and unit, which are present
        // when it came back from the edit dialog or the picker screen.
        String hanyupinyin = drug.getHanyupinyin();
        String fuyongtianshu = drug.getFuyongtianshu();
        String danwei = drug.getDanwei();
        TextView tvDrugName2 = inflate2.findViewById(R.id.tv_drug_name);
        tvDrugName2.setText(drugName);//药品名称
        TextView drugSize2 = inflate2.findViewById(R.id.tv_drug_size);
        drugSize2.setText(drugSize);//药品规格
        TextView tvPrice2 = inflate2.findViewById(R.id.tv_price);
        tvPrice2.setText(drug.getShop_price());//药品价格
        TextView tvId2 = inflate2.findViewById(R.id.tv_id);
        tvId2.setText(tvid);//药品Id
        TextView tvDanwei = inflate2.findViewById(R.id.tv_danwei);
        EditText etDrugNum = inflate2.findViewById(R.id.et_drug_num);

        // The watcher is attached before the quantity is set, so filling the row also updates the
        // total.
        etDrugNum.addTextChangedListener(new TextWatcher() {//监听处方数量
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onTotalPriceChange();
            }
        });
        // Quantity is filled only for a positive integer in fuyongtianshu; a non-numeric value
        // throws NumberFormatException from parseInt.
        if (!TextUtils.isEmpty(fuyongtianshu))
            if (Integer.parseInt(fuyongtianshu) > 0)
                etDrugNum.setText(fuyongtianshu);
        if (!TextUtils.isEmpty(danwei))
            tvDanwei.setText(danwei);
        EditText etDrugUsage2 = inflate2.findViewById(R.id.et_drug_usage);
        etDrugUsage2.setInputType(InputType.TYPE_NULL);
        if (!TextUtils.isEmpty(hanyupinyin))
            etDrugUsage2.setText(hanyupinyin);
        QMUIRoundButton ivDelete2 = inflate2.findViewById(R.id.iv_delete);
        // Deleting removes the row first so the new total leaves it out, then drops this HotDrug
        // from checkedDrugs.
        ivDelete2.setOnClickListener(v -> {
            llAddViewLandscape.removeView(inflate2);
            onTotalPriceChange();
            checkedDrugs.remove(drug);
            if (choiceDrugAdapter != null)
                choiceDrugAdapter.notifyDataSetChanged();

        });
        QMUIRoundButton btnEdit = inflate2.findViewById(R.id.btn_edit);//编辑详细用法弹框
        btnEdit.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) return;
            showEditDialog(drug, inflate2, null);
        });
    }

    /**
     * 添加选中的横屏下的加按钮
     */
    private void addDrugAddView() {
        // Add row layout: 42dp high and full width, with 15dp margins on the left, top and right.
        // llAddDrug must have no parent here, which is why callers run this at setup or right
        // after removeAllViews.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(42));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(QMUIDisplayHelper.dpToPx(15), QMUIDisplayHelper.dpToPx(15), QMUIDisplayHelper.dpToPx(15), 0);
        llAddViewLandscape.addView(this.llAddDrug, params);
    }

    /**
     * @param drug 添加竖屏下编辑过的药品数据界面
     */
    private void addDrugPortraitView(HotDrug drug) {
        // Portrait row for a drug, filled from the scratch fields that addDrugView has just set;
        // its delete button puts the title back to the pick-drugs text once no portrait rows
        // remain.
        View inflate = View.inflate(this, R.layout.item_drug_evaluate, null);
        linearLayout.addView(inflate);
        tvTopTitle.setText("确认开方");
        EditText etDrugName = inflate.findViewById(R.id.et_drug_name);//药品名称
        EditText etDrugSize = inflate.findViewById(R.id.et_drug_size);//药品规格
        EditText etDrugUsage = inflate.findViewById(R.id.et_drug_usage);//药品用法用量
        EditText etDrugNum = inflate.findViewById(R.id.et_drug_num);//药品数量
        Button btnDelete = inflate.findViewById(R.id.btn_cleardrug);//清除按钮
        TextView tvId = inflate.findViewById(R.id.tv_id);
        TextView tvPrice = inflate.findViewById(R.id.tv_price);
        tvPrice.setText(drug.getShop_price());
        btnDelete.setOnClickListener(v -> {
            linearLayout.removeView(inflate);
            onTotalPriceChange();
            if (linearLayout.getChildCount() <= 0) {
                tvTopTitle.setText("选择药品");
            }
        });
        UsageWindow usageWindow = new UsageWindow(this);
        // Builds the usage text the same way as the portrait rows in initContinueView.
        usageWindow.btnOk.setOnClickListener(v -> {
            String s = ((RadioButton) usageWindow.rgNumOfDay.findViewById(usageWindow.rgNumOfDay.getCheckedRadioButtonId())).getText().toString() + "，一次" + usageWindow.tvShowNum.getText().toString() + "片/粒/瓶";

            etDrugUsage.setText(s);
            usageWindow.dismiss();
        });
        etDrugNum.addTextChangedListener(new TextWatcher() {//监听处方数量
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onTotalPriceChange();
            }
        });
        etDrugName.setText(drugName);
        etDrugSize.setText(drugSize);
        tvId.setText(tvid);
    }

    /**
     * 判断空并转为json字符串
     *
     * @return
     */
    private boolean printData() {
        // Checks every landscape row in order and stops at the first one with empty usage or
        // quantity, showing a toast and returning false; the rows that pass become Pharmacy items
        // serialized to JSON in drug.
        View childAt;
        TextView applyName, applySize;
        EditText etDrugUsage, etDrugNum;
        TextView tvId, tvDanwei;
        List<Pharmacy> list = new ArrayList<>();
        for (int i = 0; i < llAddViewLandscape.getChildCount(); i++) {
            childAt = llAddViewLandscape.getChildAt(i);
            if (childAt.getId() != R.id.ll_add_drug) {
                applyName = childAt.findViewById(R.id.tv_drug_name);
                applySize = childAt.findViewById(R.id.tv_drug_size);
                etDrugUsage = childAt.findViewById(R.id.et_drug_usage);
                etDrugNum = childAt.findViewById(R.id.et_drug_num);
                tvId = childAt.findViewById(R.id.tv_id);
                tvDanwei = childAt.findViewById(R.id.tv_danwei);
                Log.e("----------------", i + "药品名称: " + applyName.getText().toString());
                if (TextUtils.isEmpty(etDrugUsage.getText())) {
                    Toast.makeText(this, "请编辑药品用法用量", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (TextUtils.isEmpty(etDrugNum.getText())) {
                    Toast.makeText(this, "请编辑药品数量", Toast.LENGTH_SHORT).show();
                    return false;
                }
                list.add(new Pharmacy(applyName.getText().toString(), applySize.getText().toString(),
                        etDrugUsage.getText().toString(), etDrugNum.getText().toString(),
                        tvId.getText().toString(), tvDanwei.getText().toString()));
            }
        }
        Gson gson = new Gson();
        // drug and doctorAdvice are updated before the diagnosis check, so a failure caused by an
        // empty diagnosis still leaves them holding the new values.
        drug = gson.toJson(list);
        doctorAdvice = etDoctorAdvice.getText().toString();

        diagnosis = etDiagnosisLandscape.getText().toString();
        if (TextUtils.isEmpty(diagnosis)) {
            Toast.makeText(this, "请填写诊断", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    /**
     * 搜索药品
     */
    private void seek() {
        // hotDrugs is cleared at once, before the reply, so a list refreshed in between shows no
        // results; the keyword is trimmed and sent in the form body, with the doctor id in the
        // query string.
        hotDrugs.clear();
        String url = "https://api.clinic.example/app_api/prescription.php?act=search&doctorId=" + doctor_id;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("hex", "onResponse = " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // A 200 reply without data shows the no-data label; a parse error does the
                        // same, and a network error changes nothing.
                        if (!jsonObject.has("data")) {
                            seekDrugsWindow.tvNoData.setVisibility(View.VISIBLE);
                            choiceDrugAdapter.notifyDataSetChanged();
                            return;
                        }
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            hotDrug = gson.fromJson(o.toString(), HotDrug.class);
                            hotDrugs.add(hotDrug);
                        }
                        if (!hotDrugs.isEmpty())
                            Log.e("-----------", hotDrugs.get(0).toString());
                        seekDrugsWindow.tvNoData.setVisibility(View.GONE);
                        choiceDrugAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    seekDrugsWindow.tvNoData.setVisibility(View.VISIBLE);
                    choiceDrugAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                String seek = seekDrugsWindow.etSeek.getText().toString().trim();
                Map<String, String> map = new HashMap<>();
                map.put("keyword", seek);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 获取药品列表
     */
    private void getDrugsListData(RequestCallBack callBack) {
        // Loads the whole catalogue for this doctor, patient and hospital as a single page of up
        // to 10000 items; the callback runs only after a 200 reply has been parsed into hotDrugs.
        hotDrugs.clear();
        String url = "https://api.clinic.example/app_api/prescription.php?act=yaoGoods&doctorId=" + doctor_id + "&userId=" + patientId + "&yaopinType=1" + "&hospitalId=" +
                hosiptalId + "&page=1&pageLimit=10000";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    Log.e("medical==", data.toString());
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.getJSONObject(i);
                        hotDrug = gson.fromJson(o.toString(), HotDrug.class);
                        hotDrugs.add(hotDrug);
                    }
                    if (callBack != null)
                        callBack.onReuslt(hotDrugs);
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }, error -> {

        });
        requestQueue.add(stringRequest);
    }

    /**
     * One-method callback that getDrugsListData calls with the refilled hotDrugs list; it is used
     * as a raw type.
     */
    interface RequestCallBack<T> {
        void onReuslt(T t);
    }

    /**
     * 设置药品listview_adapter
     */
    private void setAdapter() {
        // The adapter is given hotDrugs and checkedDrugs; this class changes those lists and then
        // calls notifyDataSetChanged.
        choiceDrugAdapter = new ChoiceDrugAdapter(seekDrugsWindow.mcontext, hotDrugs, checkedDrugs);
        seekDrugsWindow.lvSeekDrug.setAdapter(choiceDrugAdapter);
    }

    /**
     * 设置控件
     */
    private void setViews() {
        ((QMUIRelativeLayout) findViewById(R.id.root_view)).setRadius(QMUIDisplayHelper.dpToPx(10));
        // Binds the portrait views and the landscape views; both sets are looked up in the same
        // activity_prescribe layout.
        ivBack = this.findViewById(R.id.iv_back);
        tvTopTitle = this.findViewById(R.id.tv_top_title);
        tvPrescription = this.findViewById(R.id.tv_prescription);
        tvHospital = this.findViewById(R.id.tv_hospital);
        tvPatientName = this.findViewById(R.id.tv_patient_name);
        tvAge = this.findViewById(R.id.tv_age);
        tvTime = this.findViewById(R.id.tv_time);
        etDiagnosis = this.findViewById(R.id.et_diagnosis);
        etDoctorAdvice = this.findViewById(R.id.et_doctor_advice);
        tvDoctorName = this.findViewById(R.id.tv_doctor_name);
        tvSubmitRecipe = this.findViewById(R.id.tv_submit_recipe);
        ivAddView = this.findViewById(R.id.iv_add_view);
        etTotalPrice = this.findViewById(R.id.et_total_price);
        ivRotation = this.findViewById(R.id.iv_rotation);
        linearLayout = this.findViewById(R.id.ll_addView);
        ivBackSign = this.findViewById(R.id.iv_back_sign);
        tvPrescriptionLandscape = this.findViewById(R.id.tv_prescription_landscape);
        tvPatientNameLandscape = this.findViewById(R.id.tv_patient_name_landscape);
        tvSexLandscape = this.findViewById(R.id.tv_sex_landscape);
        tvAgeLandscape = this.findViewById(R.id.tv_age_landscape);
        tvTimeLandscape = this.findViewById(R.id.tv_time_landscape);
        etDiagnosisLandscape = this.findViewById(R.id.et_diagnosis_landscape);
        llAddViewLandscape = this.findViewById(R.id.ll_addView_landscape);
        tvDoctorNameLandscape = this.findViewById(R.id.tv_doctor_name_landscape);
        tvTotalLandscape = this.findViewById(R.id.tv_total_landscape);
        llTopTitle = this.findViewById(R.id.ll_top_title);
        svPrescribe = this.findViewById(R.id.sv_prescribe);
        llLandscape = this.findViewById(R.id.ll_landscape);
        llSign = this.findViewById(R.id.ll_sign);
        tvHospitalLandscape = this.findViewById(R.id.tv_hospital_landscape);
        tvChufangTypeLandscape = this.findViewById(R.id.tv_chufang_type_landscape);
        tvDoctorSignLandscape = this.findViewById(R.id.tv_doctor_sign_landscape);
        tvDoctorSignLandscape.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvSignClear = this.findViewById(R.id.tv_sign_clear);
        tvSignOk = this.findViewById(R.id.tv_sign_ok);
        paintView = this.findViewById(R.id.paint_view);
        ivSign = this.findViewById(R.id.iv_sign);
        rlBottom = this.findViewById(R.id.rl_bottom);
        btnAdd = this.findViewById(R.id.btn_add);
        btnSend = this.findViewById(R.id.btn_send);
        rlSign = this.findViewById(R.id.rl_sign);
        tvViewRecord = this.findViewById(R.id.tv_view_record);
        tvViewRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvCfRecord = this.findViewById(R.id.tv_cf_record);
        tvCfRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The add row is inflated once and reused; it is added to the landscape container only
        // when there is no pending order.
        llAddDrug = View.inflate(this, R.layout.item_add_drug, null);
        llAddDrug.setVisibility(View.GONE);
        if (TextUtils.isEmpty(orderId))
            addDrugAddView();
    }

    /**
     * 设置签名面板
     */
    private void initSign() {
        // init is posted so that it runs after layout, when the measured width and height are no
        // longer zero; the pen settings are static PenConfig values.
        paintView.setBackgroundColor(Color.WHITE);
        paintView.setStepCallback(this);
        paintView.post(() -> paintView.init(paintView.getMeasuredWidth(), paintView.getMeasuredHeight(), ""));
        PenConfig.PAINT_SIZE_LEVEL = 0;
        PenConfig.PAINT_COLOR = PenConfig.getPaintColor(this);
    }

    private void setListeners() {
        ivBack.setOnClickListener(v -> onBackPressedSupport());
        // The submit text goes straight to submitPrescription, while btnSend first checks the
        // diagnosis and that a signature exists.
        tvSubmitRecipe.setOnClickListener(v -> submitPrescription());
        ivAddView.setOnClickListener(this);
        ivRotation.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        ivBackSign.setOnClickListener(this);
        tvSignClear.setOnClickListener(this);
        tvSignOk.setOnClickListener(this);
        // Diagnosis typed in the portrait field is copied into the landscape field, which is the
        // one printData and submit read.
        etDiagnosis.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                etDiagnosisLandscape.setText(s.toString());
            }
        });
        llAddDrug.setOnClickListener(this);
        tvDoctorSignLandscape.setOnClickListener(this);
        // Checks the landscape diagnosis and the signature before submitting; the diagnosis check
        // is repeated in printData.
        btnSend.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick())
                return;
            diagnosis = etDiagnosisLandscape.getText().toString();
            if (TextUtils.isEmpty(diagnosis)) {
                ToastUtil.toastLongMessage("请输入诊断");
                return;
            }
            if (signBitMap == null) {
                ToastUtil.toastLongMessage("签名不能为空");
                return;
            }
            onPrescribe();
        });
        tvViewRecord.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick())
                return;
            Intent intent = new Intent(this, MedicalRecordsActivity.class);
            intent.putExtra("patient_id", patientId);
            startActivity(intent);
        });
        tvCfRecord.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick())
                return;

            Intent intent = new Intent(this, PrescriptionRecordsActivity.class);
            intent.putExtra("patient_id", patientId);
            intent.putExtra("act", "chufang_list");
            startActivity(intent);
        });
    }

    private String time(String time2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Long times = Long.parseLong(time2);
        return format.format(new Date(times * 1000L));
    }


    @Override
    public void onOperateStatusChanged() {

    }

    @Override
    protected void onDestroy() {
        // Cancels the two RxNet requests registered in getDanwei and getSign and stops the Volley
        // queue created in onCreate.
        super.onDestroy();
        cancelDispose(getDanweiObj);
        cancelDispose(getSignObj);
        requestQueue.stop();
    }
}
