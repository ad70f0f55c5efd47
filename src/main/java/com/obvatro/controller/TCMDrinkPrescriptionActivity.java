/*
 * A prescription screen for herbal drug rows: it loads the doctor and patient header, then fills
 * the row list from a stored record, a template or a pending order, and posts the finished
 * prescription. The rows live in the static list App.tcmStateLists, which this screen shares with
 * the drug picker and other screens; the detail adapter, the price sums and the submit step all
 * read it. Each edit to a row, to the dose count (drugNum) or to the fee goes through
 * onTotalPriceChange1, which refreshes the drug total and then the grand total. The header request
 * has to finish first, because its response sets prescription, code, time and hosiptalId, and only
 * then starts the record and template requests. A signature bitmap, loaded from the server or
 * drawn on the PaintView, is needed before submit.
 */
package com.obvatro.controller;

import android.app.Activity;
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
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.TcmDetailAdapter;
import com.obvatro.adapter.TcmDrugAdapter;
import com.obvatro.app.App;
import com.obvatro.entity.HotDrug;
import com.obvatro.entity.Pharmacy;
import com.obvatro.entity.Prescription;
import com.obvatro.entity.PrescriptionInfo;
import com.obvatro.entity.SignEntity;
import com.obvatro.entity.TcmStateList;
import com.obvatro.entity.TemplateInfo;
import com.obvatro.entity.UnitEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.ExceptionHandle;
import com.obvatro.http.HttpURl;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.MyListView;
import com.obvatro.utils.ToastUtil;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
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

public class TCMDrinkPrescriptionActivity extends BaseActivity implements TcmDrugAdapter.ModifyCountInterface, PaintView.StepCallback {
    private ImageView ivBack;
    private TextView tvPrescription;
    private TextView tvHospital;
    private TextView tvPatientName;
    private TextView tvAge;
    private TextView tvTime;
    private EditText etDiagnosis;
    private EditText etUsage;
    private EditText etMoney;
    private TextView tvDoctorName;
    private QMUIRoundButton tvSubmitRecipe;
    private MyListView lvSelectDrug;
    private TextView tvModifyTcm;
    private LinearLayout llSelectDrug;
    private TextView etTotalPrice;
    private TextView etTotalMoney;
    private ImageView ivRotation;
    private RecyclerView rvMedical;
    private TextView etNum;
    private TextView tvBack;

    private TextView tvPrescriptionLandscape;
    private TextView tvPatientNameLandscape;
    private TextView tvAgeLandscape;
    private TextView tvTimeLandscape;
    private TextView tvDiagnosisLandscape;
    private LinearLayout llAddViewLandscape;
    private TextView tvDoctorNameLandscape;
    private TextView tvTotalLandscape;
    private LinearLayout llLandscape;
    private QMUIAlphaTextView tvViewRecord;
    private QMUIAlphaTextView tvCfRecord;
    private RelativeLayout rlSign;
    private ImageView ivSign;
    private TextView tvSign;
    private TextView tvSex;
    private ConstraintLayout clBottom;
    private LinearLayout llSign;
    private ImageView ivBackSign;
    private TextView tvSignClear;
    private TextView tvSignOk;
    private PaintView paintView;
    private LinearLayout llVertical;
    private QMUIRoundButton btnAdd;
    private QMUIAlphaImageButton btnUsage;
    private LinearLayout llZhenjin;
    private LinearLayout llTopTitle;
    private NestedScrollView svPrescribe;
    private String patient_id;
    private String doctor_id;
    private String orderId;
    /**
     * Scratch object for the submit click: a new Pharmacy is made for each detail row and added to
     * pharmacies.
     */
    private Pharmacy pharmacy;
    /**
     * Rebuilt from the detail adapter's rows on each submit click and serialized to JSON into
     * drug.
     */
    private List<Pharmacy> pharmacies=new ArrayList<>();
    /**
     * Holds the list that App.tcmStateLists refers to when the activity is built; later
     * assignments to App.tcmStateLists do not change this field.
     */
    private List<TcmStateList> tcmStateLists= App.tcmStateLists;
    private TcmDrugAdapter tcmDrugAdapter;
    /**
     * Request code for the drug picker; onActivityResult reloads the rows only for this code with
     * RESULT_OK.
     */
    private int reqCode=10;
    /**
     * Raw server time from the header response, sent as-is in the "time" parameter; the screen
     * shows only a formatted copy.
     */
    private String time;
    private String hosiptalId;
    private RequestQueue requestQueue;
    /**
     * Prescription code taken from the header response in setData and sent back as the "code"
     * parameter.
     */
    private String code;
    private Prescription prescription;
    private Gson gson;
    /**
     * JSON array of the rows as Pharmacy objects, built on the submit click; getParams replaces it
     * with its URL-encoded form.
     */
    private String drug;
    private String money;
    /**
     * Dose count, kept as text; onTotalPriceChange1 writes "1" into it when it is empty.
     */
    private String drugNum;
    private String drugUsage;
    private String diagnosis;
    private String doctorAdvice;
    private String hospital;
    /**
     * When true and a record id is given, handleContinueDrug hides the edit controls so the record
     * is view-only; it is also passed to the detail adapter.
     */
    private boolean gone;
    private TcmDetailAdapter tcmDetailAdapter;
    /**
     * The row under the last child click in the detail list.
     */
    private TcmStateList item;
    private String templateId;
    private String recordId;
    /**
     * Unit options for the usage dialog; mItems2 holds the term options.
     */
    private String[] mItems;
    private String[] mItems2;
    /**
     * Filled by getDanwei from the server; when it has values they replace the resource arrays in
     * showEditDialog. Each response adds to it and nothing clears it.
     */
    private List<String> drugUnit=new ArrayList<>();
    private List<String> drugTerm=new ArrayList<>();
    private List<String> drugFrequency=new ArrayList<>();
    /**
     * Keys under which addDispose stores the two Rx requests, so onDestroy can cancel each by the
     * same key.
     */
    private Object getDanweiObj=new Object();
    private Object getSignObj =new Object();
    /**
     * Running number for the landscape drug list, counting only the rows shown there.
     */
    private int serial=0;
    /**
     * Signature image; submit refuses to run while it is null.
     */
    private Bitmap signBitMap;

    /**
     * Reads the doctor id from the "login" preferences and the form values from the intent, then
     * builds the screen and starts the three requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcmdrink_prescription);
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        doctor_id = preferences.getString("doctor_id", null);
        Intent intent = getIntent();
        patient_id = intent.getStringExtra("patient_id");
        templateId=intent.getStringExtra("template_id");
        orderId=intent.getStringExtra("order_id");
        recordId=intent.getStringExtra("record_id");
        doctorAdvice=intent.getStringExtra("doctor_advice");
        diagnosis=intent.getStringExtra("diagnosis");
        drugUsage=intent.getStringExtra("drug_usage");
        money=intent.getStringExtra("money");
        drugNum=intent.getStringExtra("drug_num");
        gone=intent.getBooleanExtra("gone",false);
        // The Volley queue used by all of the screen's StringRequests; it is built before any
        // request is sent.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        // Order matters: setViews binds the views that the later steps use, and setAdapter creates
        // tcmDetailAdapter, which the header response path and onTotalPriceChange1 read.
        setViews();
        initSign();
        setAdapter();
        setListeners();
        getCommonInfo();
        getDanwei();
        getSign();
        // The listener is set on the list adapter so that its row buttons call doIncrease,
        // doDecrease and childDelete here.
        tcmDrugAdapter.setModifyCountInterface(this);
    }

    /**
     * 获取配置信息
     */
    private void getDanwei() {
        // The request body is an empty JSON object; the response carries the unit, term and
        // frequency option lists.
        JSONObject jsonObject=new JSONObject();
        Disposable disposable = RxNet.request(ApiManager.getInstance().getDanwei(getRequestBody(jsonObject)), new RxNetCallBack<UnitEntity.DataBean>() {
            @Override
            public void onSuccess(UnitEntity.DataBean data) {
                List<UnitEntity.DataBean.UnitBean> unitTcm = data.getUnitTcm();
                List<UnitEntity.DataBean.TermBean> term = data.getTerm();
                List<UnitEntity.DataBean.FrequencyBean> frequency = data.getFrequency();
                // Each list is read only when it is present and non-empty; an item's value is
                // added in server order.
                if (unitTcm!=null&&unitTcm.size()>0) {
                    for (int i = 0; i <unitTcm.size() ; i++) {
                        drugUnit.add(unitTcm.get(i).getValue());
                    }
                }
                if (term!=null&&term.size()>0) {
                    for (int i = 0; i <term.size() ; i++) {
                        drugTerm.add(term.get(i).getValue());
                    }
                }
                if (frequency!=null&&frequency.size()>0) {
                    for (int i = 0; i <frequency.size() ; i++) {
                        drugFrequency.add(frequency.get(i).getValue());
                    }
                }
            }

            // A failed request leaves the lists empty, so the usage dialog falls back to the
            // resource arrays.
            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
        // Registered under getDanweiObj so that onDestroy can cancel it.
        addDispose(getDanweiObj,disposable);
    }

    /**
     * Loads a stored prescription record and turns its drug entries into rows; it does nothing
     * without a record id.
     */
    private void handleContinueDrug() {
        if (TextUtils.isEmpty(recordId)) {
            return;
        }
        // View-only mode: submit, add, usage, both record links, the fee row and the signature
        // area are hidden, and the diagnosis, dose count and fee fields are disabled.
        if (gone) {
            tvSubmitRecipe.setVisibility(View.INVISIBLE);
            btnAdd.setVisibility(View.GONE);
            btnUsage.setVisibility(View.INVISIBLE);
            etDiagnosis.setEnabled(false);
            etNum.setEnabled(false);
            etMoney.setEnabled(false);
            tvViewRecord.setVisibility(View.INVISIBLE);
            tvCfRecord.setVisibility(View.INVISIBLE);
            llZhenjin.setVisibility(View.GONE);
            rlSign.setVisibility(View.GONE);
        }
        String url = "https://api.clinic.example/app_api/prescription.php?act=chufang_info&chufangId=" + recordId;

        Log.d("hex", "url：" + url);
        // A GET request; a response whose code is not 200 changes nothing, and an error response
        // is ignored.
        StringRequest stringRequest = new StringRequest(url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                Log.e("-", jsonObject.toString());
                if (code == 200) {
                    String data = jsonObject.getString("data");
                    PrescriptionInfo prescriptionInfo = gson.fromJson(data, PrescriptionInfo.class);
                    Log.d("hex", "prescriptionInfo:" + prescriptionInfo);
                    // The shared list is cleared first, so the record's drugs replace any rows
                    // left in it.
                    App.tcmStateLists.clear();
                    //列表
                    List<Pharmacy> drugs = prescriptionInfo.getData();
                    // Each drug from the record becomes a row with state 1, its id, name, dosage
                    // as guige, and dan_price as the unit price.
                    for (Pharmacy pharmacy : drugs) {
                        TcmStateList tcmStateList = new TcmStateList();
                        tcmStateList.setGoods_id(pharmacy.getId());
                        tcmStateList.setGoods_name(pharmacy.getName());
                        tcmStateList.setGuige(pharmacy.getDosage());
                        // getTotal() is taken as a whole number for num; a fractional one leaves
                        // num unchanged. The same string also becomes fuyongtianshu, the quantity
                        // the price sums multiply by.
                        try {
                            tcmStateList.setNum(Integer.parseInt(pharmacy.getTotal()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        tcmStateList.setFuyongtianshu(pharmacy.getTotal());
                        // The OTC value is left null.
                        tcmStateList.setOtc(null);
                        tcmStateList.setShop_price(pharmacy.getDan_price());
                        tcmStateList.setState(1);
                        App.tcmStateLists.add(tcmStateList);
                    }
                    // The header fields are filled before the list refresh, so drugNum is already
                    // the record's dose count when the totals are worked out.
                    setFieledData(prescriptionInfo);
                    tcmDetailAdapter.notifyDataSetChanged();
                    // Recomputes the totals from the new rows, times the record's dose count.
                    onTotalPriceChange1();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Overwrites header and form fields with the record's values, skipping each value that is
     * empty.
     */
    private void setFieledData(PrescriptionInfo info) {
        tvHospital.setText("示范诊所处方笺");
        String code = info.getCode();
        if (!TextUtils.isEmpty(code)) {
            tvPrescription.setText(code);
            tvPrescriptionLandscape.setText(code);
        }
        String time1 = info.getTime();
        if (!TextUtils.isEmpty(time1)) {
            tvTime.setText(time1);
            tvTimeLandscape.setText(time1);
        }
        String user_name = info.getUser_name();
        if (!TextUtils.isEmpty(user_name)) {
            tvPatientName.setText(user_name);
            tvPatientNameLandscape.setText(user_name);
        }
        // Sex comes from the header response held in prescription, not from the record;
        // getCommonInfo sets it before this runs.
        String userSex = prescription.getUserInfo().getUserSex();
        if (!TextUtils.isEmpty(userSex)) {
            tvSex.setText(userSex);
        }
        String age = info.getAge();
        if (!TextUtils.isEmpty(age)) {
            // Portrait age gets the 岁 suffix, landscape shows the number alone.
            tvAge.setText(age + "岁");
            tvAgeLandscape.setText(age);
        }
        String numNumber = info.getNum_number();
        if (!TextUtils.isEmpty(numNumber)) {
            // Sets the dose count text and keeps the number in drugNum; the usage is then added
            // after a comma, so "3" and a usage text give "3付," followed by the usage.
            etNum.setText(numNumber + "付");
            drugNum=numNumber;
        }
        String yongfaYongliang = info.getYongfa_yongliang();
        if (!TextUtils.isEmpty(yongfaYongliang)) {
            drugUsage=yongfaYongliang;
            String s = etNum.getText().toString();
            if (!TextUtils.isEmpty(s)) {
                etNum.setText(s+","+drugUsage);
            }
        }
        String diagnosis1 = info.getDiagnosis();
        if (!TextUtils.isEmpty(diagnosis1)) {
            etDiagnosis.setText(diagnosis1);
        }
        String zhenjin = info.getZhenjin();
        if (!TextUtils.isEmpty(zhenjin)) {
            etMoney.setText(zhenjin);
        }
    }
    /**
     * Loads the drug rows of a template or a pending order; the template id wins when both are
     * present, and with neither it returns at once.
     */
    private void handleTemplateInfo() {
        if (TextUtils.isEmpty(templateId)&&TextUtils.isEmpty(orderId)) {
            return;
        }
        String url="";
        if (!TextUtils.isEmpty(templateId)) {
            url = HttpURl.getTemplateInfo(patient_id,templateId);
        } else if (!TextUtils.isEmpty(orderId)) {
            url= HttpURl.getPendingChufangDetail(orderId);
        }
        Log.d("hex", "handleTemplateInfo:" + url);
        // A POST to the chosen URL, with form parameters from getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            try {
                Log.d("hex", "response:"+response);
                JSONObject jsonObject = new JSONObject(response);
                Log.e("===", jsonObject.toString());
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    String dataS = jsonObject.getString("data");
                    TemplateInfo templateInfo = gson.fromJson(dataS, TemplateInfo.class);
                    List<HotDrug> goodList = templateInfo.getGood_list();
                    // Rows are added only for a non-empty goods list, and sex and age are updated
                    // only in that case too.
                    if (goodList!=null&&goodList.size()>0) {
                        for (int i = 0; i <goodList.size() ; i++) {
                            TcmStateList tcmStateList = new TcmStateList();
                            tcmStateList.setGoods_id(goodList.get(i).getGoods_id());
                            tcmStateList.setGoods_name(goodList.get(i).getGoods_name());
                            tcmStateList.setGuige(goodList.get(i).getGuige());
                            tcmStateList.setShop_price(goodList.get(i).getShop_price());
                            tcmStateList.setFuyongtianshu(goodList.get(i).getFuyongtianshu());
                            // Rows are added to the shared list without clearing it, so they
                            // follow any rows the record request put there.
                            App.tcmStateLists.add(tcmStateList);
                        }
                        tcmDetailAdapter.notifyDataSetChanged();
                        onTotalPriceChange1();
                        String sex = templateInfo.getSex();
                        if (!TextUtils.isEmpty(sex)) {
                            tvSex.setText(sex);
                        }
                        String age = templateInfo.getAge();
                        if (!TextUtils.isEmpty(age)) {
                            tvAge.setText(age + "岁");
                            tvAgeLandscape.setText(age);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    // The act value is chosen the same way as the URL: template first, then order.
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        map.put("act", (!TextUtils.isEmpty(templateId)) ? "moban_info"
                                : (!TextUtils.isEmpty(orderId)) ? "dai_chufang_detail" : "");
                        if (!TextUtils.isEmpty(templateId))
                        {
                            map.put("moban_id" ,templateId);
                        }
                        if (!TextUtils.isEmpty(patient_id))
                        {
                            map.put("user_id",patient_id);
                        }
                        if (!TextUtils.isEmpty(orderId)) {
                            map.put("order_id", orderId);
                        }
                        return map;
                    }
                };
                requestQueue.add(stringRequest);

    }

    /**
     * Builds rows from the doctor's whole drug catalogue and marks the ones in the record's drug
     * list, then fills the form from the record.
     */
    private void handleContinueTcmStateLists(PrescriptionInfo info) {
        tcmStateLists.clear();
        // The page size of 10000 is there to get the whole catalogue in one page; the hospital id
        // comes from setData.
        String url="https://api.clinic.example/app_api/prescription.php?act=yaoGoods&doctorId="+doctor_id +"&hospitalId=" +hosiptalId+"&yaopinType=3&page=1&pageLimit=10000";
        StringRequest stringRequest = new StringRequest(url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                Log.e("--", jsonObject.toString());
                if (code == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        TcmStateList tcmStateList = gson.fromJson(object.toString(), TcmStateList.class);
                        List<Pharmacy> data = info.getData();
                        for (Pharmacy p:data) {
                            // A catalogue row matching a record drug by id gets state 1 and the
                            // record's total as its count; a total that is not a whole number
                            // leaves the count unchanged.
                            if (TextUtils.equals(tcmStateList.getGoods_id(),p.getId())) {
                                tcmStateList.setState(1);
                                try {
                                    tcmStateList.setNum(Integer.valueOf(p.getTotal()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        tcmStateLists.add(tcmStateList);
                    }
                    // The filled list becomes the shared list, so other screens see the marked
                    // catalogue.
                    App.tcmStateLists=tcmStateLists;
                    String numNumber = info.getNum_number();
                    if (!TextUtils.isEmpty(numNumber)) {
                        etNum.setText(numNumber+"付");
                        drugNum=numNumber;
                    }
                    String diagnosis = info.getDiagnosis();
                    if (!TextUtils.isEmpty(diagnosis)) {
                        etDiagnosis.setText(diagnosis);
                    }
                    String yongfaYongliang = info.getYongfa_yongliang();
                    if (!TextUtils.isEmpty(yongfaYongliang)) {
                        drugUsage=yongfaYongliang;
                        String s = etNum.getText().toString();
                        if (!TextUtils.isEmpty(s)) {
                            etNum.setText(s+","+drugUsage);
                        }
                    }
                    // The fee is set even when it is empty.
                    etMoney.setText(info.getZhenjin());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Rebuilds the cart rows in llSelectDrug from tcmStateLists, one inflated view per row, and
     * adds a numbered line to the landscape list for each row shown.
     */
    private void initDrugView() {
        llSelectDrug.removeAllViews();
        // Numbering starts again at 1 each time the rows are rebuilt.
        serial=0;
        // With no rows, only the totals are refreshed.
        if (tcmStateLists==null||tcmStateLists.size()<=0) {
            onTotalPriceChange();
            return;
        }
        for (int i = 0; i <tcmStateLists.size() ; i++) {
            final TcmStateList tcmStateList = tcmStateLists.get(i);
            View view = View.inflate(this, R.layout.item_tcm_shopping_cart, null);
            llSelectDrug.addView(view);//添加一个view
            TextView ivSub = view.findViewById(R.id.iv_sub);
            TextView ivAdd = view.findViewById(R.id.iv_add);
            TextView tv_tcm_name = view.findViewById(R.id.tv_tcm_name);
            TextView tv_tcm_size = view.findViewById(R.id.tv_tcm_size);
            TextView tv_tcm_id = view.findViewById(R.id.tv_tcm_id);
            TextView tv_tcm_show_num = view.findViewById(R.id.tv_tcm_show_num);
            QMUIAlphaImageButton ivDelete = view.findViewById(R.id.iv_tcm_delete);
            RelativeLayout rlTcm = view.findViewById(R.id.rl_tcm);
            // Rows with state 1 are shown and also listed in landscape; rows with state 0 stay in
            // the list but are hidden.
            if (tcmStateList.getState()==1) {//state判断是否显示在购物车上
                rlTcm.setVisibility(View.VISIBLE);
                tv_tcm_name.setText(tcmStateList.getGoods_name());
                tv_tcm_size.setText(tcmStateList.getGuige());
                tv_tcm_id.setText(tcmStateList.getGoods_id());
                tv_tcm_show_num.setText(tcmStateList.getNum()+"");
                View view1 = View.inflate(this, R.layout.item_drug_evaluate_landscape, null);
                llAddViewLandscape.addView(view1);
                TextView tvDrugNumber = view1.findViewById(R.id.tv_drug_num);
                TextView tvDrugName = view1.findViewById(R.id.tv_drug_name);
                TextView tvDrugSize = view1.findViewById(R.id.tv_drug_size);
                // The number counts shown rows only: with states 1, 0, 1 the landscape list reads
                // 1. and 2.
                serial++;
                tvDrugNumber.setText(serial+".");
                tvDrugName.setText(tcmStateList.getGoods_name());
                tvDrugSize.setText(tcmStateList.getGuige());
            } else if (tcmStateList.getState()==0) {
                rlTcm.setVisibility(View.GONE);
            }
            // The row index is captured so each button acts on its own row in tcmStateLists.
            final int position=i;
            ivAdd.setOnClickListener(v -> doIncrease(position,tv_tcm_show_num));
            ivSub.setOnClickListener(v -> doDecrease(position,tv_tcm_show_num));
            ivDelete.setOnClickListener(v -> {
                childDelete(position);
            });
        }
        onTotalPriceChange();
    }

    /**
     * Total for the landscape view: the sheet's drug total from onTotalPriceChange1 (every row,
     * times the dose count), copied to the landscape text, so the value submitted stays the same.
     */
    private void onTotalPriceChange() {
        onTotalPriceChange1();
        // The landscape label may be missing from the layout, hence the null check.
        if (tvTotalLandscape!=null) {
            tvTotalLandscape.setText(etTotalPrice.getText().toString());
        }
    }

    /**
     * Grand total = drug total text + consultation fee, and an empty field counts as 0; for
     * example 45.50 + 10 gives 55.50. It reads etTotalPrice's text, so it has to run after that
     * text is set. The fee field takes digits and one point, so a lone "." (a fee being typed)
     * is the only text in it that is not a number, and it counts as 0 too.
     */
    private void onTotalMoneyChange() {
        String totalPrice = etTotalPrice.getText().toString();
        if (TextUtils.isEmpty(totalPrice)) {
            totalPrice="0";

        }
        // The label text was written by onTotalPriceChange1 with two decimals, so it parses as a
        // BigDecimal.
        BigDecimal tTotalPrice=new BigDecimal(totalPrice);
        String s = etMoney.getText().toString();
        if (TextUtils.isEmpty(s) || ".".equals(s)) {
            s="0";
        }
        BigDecimal tZhengjin=new BigDecimal(s);
        BigDecimal totalMoney = tTotalPrice.add(tZhengjin);
        Log.d("hex", "totalMoney:" + totalMoney);
        if (etTotalMoney!=null) {
            // Rounded down to two places: 12.345 shows as 12.34.
            etTotalMoney.setText(totalMoney.setScale(2, BigDecimal.ROUND_FLOOR).toString());
        }
    }

    /**
     * Two lists are wired here: the ListView adapter over tcmStateLists, and the RecyclerView
     * detail adapter over App.tcmStateLists, which the totals and submit read.
     */
    private void setAdapter() {
        tcmDrugAdapter = new TcmDrugAdapter(this, tcmStateLists);
        lvSelectDrug.setAdapter(tcmDrugAdapter);
        // Sets the ListView height to fit all its rows.
        setListViewHeightBasedOnChildren(lvSelectDrug);
        // Vertical scrolling is turned off in the layout manager, so the recycler does not scroll
        // by itself.
        LinearLayoutManager manager = new LinearLayoutManager(TCMDrinkPrescriptionActivity.this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvMedical.setLayoutManager(manager);
        // The gone flag is passed on so the adapter can follow the view-only mode.
        tcmDetailAdapter = new TcmDetailAdapter(R.layout.item_tcm_shopping_cart, App.tcmStateLists,gone);
        rvMedical.setAdapter(tcmDetailAdapter);
        // Shows the totals for whatever rows the shared list already holds when the screen opens.
        onTotalPriceChange1();
        tcmDetailAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            item= tcmDetailAdapter.getItem(position);
            if (item==null) {
                return;
            }
            // fuyongtianshu is the row quantity used in the price sums; a stored record's may be
            // fractional, such as "1.5", which the buttons step by 1 as well.
            BigDecimal oldNum = new BigDecimal(item.getFuyongtianshu());
            int id = view.getId();
            if (id == R.id.iv_add) {
                BigDecimal newNum = oldNum.add(BigDecimal.ONE);
                // num and fuyongtianshu are always set to the same value (num without the
                // fraction), so the count and the price stay in step.
                item.setNum(newNum.intValue());
                item.setFuyongtianshu(newNum.toPlainString());
                tcmDetailAdapter.notifyDataSetChanged();
                onTotalPriceChange1();
            } else if (id == R.id.iv_sub) {
                // A count of 1 or less does not go down; 2.5 steps to 1.5 and then 0.5, after
                // which taps stop.
                if (oldNum.compareTo(BigDecimal.ONE)<=0) {
                    return;
                }
                BigDecimal newNum = oldNum.subtract(BigDecimal.ONE);
                item.setNum(newNum.intValue());
                item.setFuyongtianshu(newNum.toPlainString());
                tcmDetailAdapter.notifyDataSetChanged();
                onTotalPriceChange1();
            } else if (id == R.id.iv_tcm_delete) {
                // Delete removes the row object from the shared list, unlike childDelete, which
                // only hides a row.
                App.tcmStateLists.remove(item);
                tcmDetailAdapter.notifyDataSetChanged();
                onTotalPriceChange1();
            }
        });
    }

    /**
     * Drug total: the sum of unit price times quantity over the detail rows, times the dose count.
     * For example 12.5 × 2 plus 3 × 1 is 28, and a dose count of "3" gives 84.00. Each price and
     * quantity has to be numeric text.
     */
    private void onTotalPriceChange1() {
        BigDecimal decimal=new BigDecimal("0");
        List<TcmStateList> datas = tcmDetailAdapter.getData();
        if (datas.size()>0) {
            for (int i = 0; i <datas.size() ; i++) {
                TcmStateList tcmStateList = datas.get(i);
                decimal=decimal.add(new BigDecimal(tcmStateList.getShop_price()).multiply(new BigDecimal(tcmStateList.getFuyongtianshu())));
            }
        }
        // An empty dose count is stored as "1", so later reads of drugNum see "1".
        if (TextUtils.isEmpty(drugNum)) {
            drugNum="1";
        }
        BigDecimal bigDecimal = new BigDecimal(drugNum);
        // A dose count under 1 counts as 1: "0" or "0.5" both multiply by 1.
        BigDecimal doseCount = bigDecimal.doubleValue() < 1.0d ? new BigDecimal("1") : bigDecimal;
        decimal=decimal.multiply(doseCount);
        if (etTotalPrice!=null) {
            // Rounded down to two places before it is shown, and the grand total reads this text.
            etTotalPrice.setText(decimal.setScale(2,BigDecimal.ROUND_FLOOR).toString());
        }
        onTotalMoneyChange();
    }
    /**
     * Loads the doctor, patient, code and time header; only a code 200 response goes on to fill
     * the screen.
     */
    private void getCommonInfo() {
        String commonInfoUrl= "https://api.clinic.example/app_api/prescription.php?act=getInfo&userId=" +patient_id +"&doctorId="+doctor_id;
        StringRequest stringRequest = new StringRequest(commonInfoUrl, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                Log.e("commonInfo:", jsonObject.toString());
                if (jsonObject.getInt("code") == 200) {
                    String data = jsonObject.getString("data");
                    // The parsed header is kept in prescription; setFieledData later reads the sex
                    // from it.
                    prescription = gson.fromJson(data, Prescription.class);
                    // setData runs first so that code, time and hosiptalId are set; then the
                    // record and the template requests start, and both run when both ids are
                    // present.
                    setData();
                    handleContinueDrug();
                    handleTemplateInfo();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The header did not load: say so, as a failed submit does (a VolleyError may
                        // have no message, and a toast needs a text).
                        ToastUtil.toastLongMessage(ExceptionHandle.handleException(error.getCause()));
                    }
                });
        requestQueue.add(stringRequest);
    }

    /**
     * Checks the form in order (diagnosis, row counts, usage, dose count, fee, signature), shows
     * the first failure as a toast and stops there, otherwise posts the prescription.
     */
    private void submitPrescription() {
        diagnosis = etDiagnosis.getText().toString();
        money = etMoney.getText().toString();
        String totalPrice = etTotalPrice.getText().toString();
        String totalMoney = etTotalMoney.getText().toString();
        // The doctor advice sent is always this fixed text, whatever was passed in the intent.
        doctorAdvice = "遵医嘱";
        if (TextUtils.isEmpty(diagnosis)) {
            ToastUtil.toastShortMessage("请填写诊断");
            return;
        }
        // A row is refused when its quantity text equals "0".
        List<TcmStateList> data = tcmDetailAdapter.getData();
        if (!data.isEmpty()) {
            for (TcmStateList tcm:data) {
                if (TextUtils.equals(tcm.getFuyongtianshu(), "0")) {
                    ToastUtil.toastShortMessage("请选择药品数量");
                    return;
                }
            }
        }
        // Usage and dose count are set together by the usage dialog, and each gets the same
        // message.
        if (TextUtils.isEmpty(drugUsage)) {
            ToastUtil.toastShortMessage("请选择付数及其用法用量");
            return;
        }
        if (TextUtils.isEmpty(drugNum)) {
            ToastUtil.toastShortMessage("请选择付数及其用法用量");
            return;
        }
        // The drug total is read back from its label, which onTotalPriceChange1 has set since
        // setAdapter.
        double total = Double.parseDouble(totalPrice);
        if (TextUtils.isEmpty(money) || ".".equals(money)) {
            money="0";
        }
        // The consultation fee may not exceed the drug total; an empty fee, or a lone ".", counts
        // as 0.
        if (Double.parseDouble(money) > total) {
            ToastUtil.toastShortMessage("诊金不能大于药品总价");
            return;
        }
        // A signature is needed, either loaded from the server in showSavedSign or drawn and
        // confirmed in saveSign.
        if (signBitMap == null) {
            ToastUtil.toastShortMessage("签名不能为空");
            return;
        }
        Log.d("hex", "drug = " + drug);
        // Form POST; on code 200 the screen closes and the shared list is cleared so the next
        // prescription starts empty.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.clinic.example/app_api/prescription.php?act=kaiChufang", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                String message = jsonObject.getString("message");
                if (code == 200) {
                    ToastUtil.toastShortMessage("开方成功");
                    finish();
                    App.tcmStateLists.clear();
                } else {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String goodsId = dataObject.getString("goods_id");
                    ToastUtil.toastLongMessage(message);
                    for (int i = 0; i < App.tcmStateLists.size(); i++) {
                        if (TextUtils.equals(App.tcmStateLists.get(i).getGoods_id(),goodsId)) {
                            App.tcmStateLists.remove(App.tcmStateLists.get(i));
                            // Stepping back after a remove keeps the next row from being skipped:
                            // with ids A, X, X and X refused, both X rows go.
                            i--;
                        }
                    }
                    tcmDetailAdapter.notifyDataSetChanged();
                    onTotalPriceChange1();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // A network error is turned into a message by ExceptionHandle and shown for a long
            // time.
            ToastUtil.toastLongMessage(ExceptionHandle.handleException(error.getCause()));
        }) {
                    // Volley calls this when it builds the request body; chufangType "3" matches
                    // the value this screen passes to the modify screen.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        map.put("act" ,"kaiChufang");
                        map.put("code",code);
                        map.put("userId",patient_id);
                        map.put("doctorId",doctor_id);
                        map.put("hospitalId",hosiptalId);
                        map.put("type","4");
                        map.put("chufangType", "3");
                        map.put("doctorAdvice",doctorAdvice);
                        map.put("diagnosis",diagnosis);
                        try {
                            // drug is URL-encoded in place, so the field holds the encoded text
                            // after this call.
                            drug = URLEncoder.encode(drug, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        map.put("data",drug);
                        map.put("only", "2");
                        // Raw time from the header, not the formatted date shown on screen.
                        map.put("time",time);
                        map.put("zhenJin", money);
                        map.put("yongfaYongliang",drugUsage);
                        map.put("numNumber",drugNum);
                        // priceAll is the grand total label with the fee, yaopinPrice the drug
                        // total label.
                        map.put("priceAll",totalMoney);
                        map.put("yaopinPrice",totalPrice);
                        return map;
                    }
                };
        requestQueue.add(stringRequest);
    }
    /**
     * Asks for the doctor's saved signature by doctor id; a failure is ignored, leaving the drawn
     * signature as the only way to submit.
     */
    private void getSign() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("doctorId", doctor_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getSign(getRequestBody(jsonObject)), new RxNetCallBack<SignEntity.DataBean>() {
            @Override
            public void onSuccess(SignEntity.DataBean data) {
                showSavedSign(data);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
            }
        });
        // Registered under getSignObj so that onDestroy can cancel it.
        addDispose(getSignObj,disposable);
    }
    /**
     * Sets up the drawing pad; init is posted so it runs after layout, when the pad's measured
     * size is known.
     */
    private void initSign() {
        paintView.setBackgroundColor(Color.WHITE);
        paintView.setStepCallback(this);
        paintView.post(() -> {
            paintView.init(paintView.getMeasuredWidth(), paintView.getMeasuredHeight(), "");
        });
        // PenConfig values are static, so they apply to every PaintView in the app.
        PenConfig.PAINT_SIZE_LEVEL = 0;
        PenConfig.PAINT_COLOR = PenConfig.getPaintColor(this);
    }

    /**
     * Shows a server signature; a null entry, empty text or text that does not decode to an image
     * leaves the screen as it was.
     */
    private void showSavedSign(SignEntity.DataBean data) {
        if (data == null) {
            return;
        }
        String s = data.getSignImg();
        if (TextUtils.isEmpty(s)) {
            return;
        }
        signBitMap = stringToBitmap(s);
        if (signBitMap == null) {
            return;
        }
        // The image replaces the sign prompt, and the drawing panel is hidden.
        rlSign.setVisibility(View.VISIBLE);
        ivSign.setVisibility(View.VISIBLE);
        tvSign.setVisibility(View.GONE);
        llSign.setVisibility(View.INVISIBLE);
        ivSign.setImageBitmap(signBitMap);
    }

    /**
     * Base64 text to a Bitmap: decodeByteArray gives null for bytes that are not an image, and bad
     * Base64 throws, which is caught, so both give null.
     */
    private Bitmap stringToBitmap(String string) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Copies the header response into both the portrait and landscape views, and stores code, time
     * and hosiptalId for the submit request.
     */
    private void setData() {
        code = prescription.getCode();
        // A missing code shows as empty text in both views.
        if (code==null||code.equals("")) {
            tvPrescription.setText("");
            tvPrescriptionLandscape.setText("");
        } else {
            tvPrescription.setText(code);
            tvPrescriptionLandscape.setText(code);
        }
        tvDoctorName.setText("医生姓名: " + prescription.getDoctorInfo().getDoctorName());
        tvDoctorNameLandscape.setText("医生姓名: " + prescription.getDoctorInfo().getDoctorName());
        tvPatientName.setText(prescription.getUserInfo().getUserName());
        tvPatientNameLandscape.setText(prescription.getUserInfo().getUserName());
        tvSex.setText(prescription.getUserInfo().getUserSex());
        String userBirthday = prescription.getUserInfo().getUserBirthday();
        if (!TextUtils.isEmpty(userBirthday)) {
            // Age is worked out from the birthday; an empty birthday leaves the age text as it is.
            tvAge.setText(String.valueOf(getAgeByBirthday(userBirthday)) + "岁");
        }
        // The header time is seconds since the epoch; time() formats it, and a text that is not a
        // number throws there.
        time=prescription.getTime();
        tvTime.setText(time(prescription.getTime()));
        tvTimeLandscape.setText(time(prescription.getTime()));
        hosiptalId=prescription.getDoctorInfo().getHospital_id();
        // Form values from the launching intent are put back in the fields, each only when
        // non-empty.
        if (!TextUtils.isEmpty(diagnosis)) {
            etDiagnosis.setText(diagnosis);
        }
        if (!TextUtils.isEmpty(money)) {
            etMoney.setText(money);
        }
        // Dose count and usage are joined as in setFieledData: "3付," followed by the usage.
        if (!TextUtils.isEmpty(drugNum)) {
            etNum.setText(drugNum + "付");
        }
        if (!TextUtils.isEmpty(drugUsage)) {
            String s = etNum.getText().toString();
            if (!TextUtils.isEmpty(s)) {
                etNum.setText(s+","+drugUsage);
            }
        }
    }

    /**
     * Age in whole years from a "yyyy-MM-dd" string: the year difference, less one if this year's
     * month, or day within the same month, has not yet come. For example, a birthday on month 8
     * day 15 checked on month 8 day 10, 34 years later, gives 33. An unknown birthday (empty or
     * "0000-00-00") gives 0, shown as 0岁 as on the app's other screens.
     */
    public static int getAgeByBirthday(String birthday) {
        int age = 0;
        // The null check comes after the equals call, which is safe because "".equals(null) is
        // false.
        if (!"".equals(birthday) && birthday != null && !TextUtils.equals(birthday, "0000-00-00")) {
            // Today is formatted with the same pattern, so its parts line up with the birthday's
            // parts.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String curTime = simpleDateFormat.format(new Date());
            String[] curs = curTime.split("-");
            String[] births = birthday.split("-");
            age = Integer.parseInt(curs[0]) - Integer.parseInt(births[0]);
            if (births.length >= 2) {
                // Months are read at fixed characters 5 and 6, so the birthday needs a two-digit
                // month.
                int month = Integer.parseInt(curTime.substring(5, 7));
                int birthMonth = Integer.parseInt(birthday.substring(5, 7));
                // birthday not yet reached this year
                if (month < birthMonth) {
                    age--;
                }
                if (births.length >= 3) {
                    if (month == birthMonth) {
                        if (Integer.parseInt(curs[2]) < Integer.parseInt(births[2])) {
                            age--;
                        }
                    }
                }
            }
        }
        return age;
    }

    /**
     * Binds every view the screen uses; it has to run before any method that touches them.
     */
    private void setViews() {
        ivBack = findViewById(R.id.iv_back);
        tvPrescription = findViewById(R.id.tv_prescription);
        tvHospital = findViewById(R.id.tv_hospital);
        tvPatientName = findViewById(R.id.tv_patient_name);
        tvAge = findViewById(R.id.tv_age);
        tvTime = findViewById(R.id.tv_time);
        etDiagnosis = findViewById(R.id.et_diagnosis);
        etUsage = findViewById(R.id.et_usage);
        etMoney = findViewById(R.id.et_money);
        tvDoctorName = findViewById(R.id.tv_doctor_name);
        tvSubmitRecipe = findViewById(R.id.tv_submit_recipe);
        lvSelectDrug = findViewById(R.id.lv_select_drug);
        tvModifyTcm = findViewById(R.id.tv_modify_tcm);
        llSelectDrug = findViewById(R.id.ll_select_drug);
        etTotalPrice = findViewById(R.id.et_total_price);
        etTotalMoney = findViewById(R.id.et_total_money);
        ivRotation = findViewById(R.id.iv_rotation);
        rvMedical = findViewById(R.id.rv_medical);
        etNum = findViewById(R.id.et_drug_num);
        tvBack = findViewById(R.id.tv_back);

        tvPrescriptionLandscape = findViewById(R.id.tv_prescription_landscape);
        tvPatientNameLandscape = findViewById(R.id.tv_patient_name_landscape);
        tvAgeLandscape = findViewById(R.id.tv_age_landscape);
        tvTimeLandscape = findViewById(R.id.tv_time_landscape);
        tvDiagnosisLandscape = findViewById(R.id.tv_diagnosis_landscape);
        llAddViewLandscape = findViewById(R.id.ll_addView_landscape);
        tvDoctorNameLandscape = findViewById(R.id.tv_doctor_name_landscape);
        tvTotalLandscape = findViewById(R.id.tv_total_landscape);
        // The sex field is bound to the landscape sex view.
        tvSex = findViewById(R.id.tv_sex_landscape);
        llTopTitle = findViewById(R.id.ll_top_title);
        svPrescribe = findViewById(R.id.sv_prescribe);
        llLandscape = findViewById(R.id.ll_landscape);
        tvViewRecord = findViewById(R.id.tv_view_record);
        // Both record links are drawn underlined.
        tvViewRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        tvCfRecord = findViewById(R.id.tv_cf_record);
        tvCfRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        QMUILinearLayout llRoot = findViewById(R.id.ll_root);
        // Rounds the corners of the root layout by 10 dp.
        llRoot.setRadius(QMUIDisplayHelper.dpToPx(10));

        rlSign = findViewById(R.id.rl_sign);
        ivSign = findViewById(R.id.iv_sign);
        tvSign = findViewById(R.id.tv_doctor_sign);
        clBottom = findViewById(R.id.cl_bottom);
        llSign = findViewById(R.id.ll_sign);
        ivBackSign = findViewById(R.id.iv_back_sign);
        paintView = findViewById(R.id.paint_view);
        tvSignClear = findViewById(R.id.tv_sign_clear);
        tvSignOk = findViewById(R.id.tv_sign_ok);
        llVertical = findViewById(R.id.ll_vertical);
        btnAdd = findViewById(R.id.btn_add);
        btnUsage = findViewById(R.id.btn_usage);
        llZhenjin = findViewById(R.id.ll_zhenjin);
        initTopbar();
    }

    /**
     * Makes the status bar translucent with dark icons and sets the title; the top bar's back
     * button calls onBackPressedSupport.
     */
    private void initTopbar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        topbar.setTitle("中药饮片详情");
        topbar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
    }

    /**
     * Wires every click and text listener; each guarded with DoubleUtils ignores a second tap that
     * comes too soon.
     */
    private void setListeners() {
        findViewById(R.id.btn_add).setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // Opens the drug picker for a result; onActivityResult reloads the rows when it
            // returns OK.
            Intent intent = new Intent(TCMDrinkPrescriptionActivity.this, TcmDrinkMedicalActivity.class);
            intent.putExtra("patient_id",patient_id);
            intent.putExtra("isFinish",true);
            startActivityForResult(intent,reqCode);
        });
        ivBack.setOnClickListener(v -> {
            finish();
        });
        // Turns each detail row into a Pharmacy with its id, name, guige as dosage, quantity as
        // total and unit, then serializes the list and submits.
        tvSubmitRecipe.setOnClickListener(v -> {
            pharmacies.clear();
            int size = tcmDetailAdapter.getData().size();
            for (int i = 0; i < size; i++) {
                TcmStateList item = tcmDetailAdapter.getItem(i);
                if (item==null) {
                    continue;
                }
                pharmacy=new Pharmacy();
                pharmacy.setId(item.getGoods_id());
                pharmacy.setName(item.getGoods_name());
                pharmacy.setDosage(item.getGuige());
                pharmacy.setTotal(item.getFuyongtianshu());
                pharmacy.setDanwei(item.getDanwei());
                pharmacies.add(pharmacy);
            }
            Gson gson = new Gson();
            drug = gson.toJson(pharmacies);
            if (drug.length()<=0) {
                return;
            }
            submitPrescription();
        });
        // Hands the form values to the modify screen through the intent and closes this one; the
        // rows go through App.tcmStateLists.
        tvModifyTcm.setOnClickListener(v -> {
            App.tcmStateLists=tcmStateLists;
            Intent intent = new Intent(TCMDrinkPrescriptionActivity.this, ModifySelectedTcmActivity.class);
            intent.putExtra("patient_id",patient_id);
            diagnosis = etDiagnosis.getText().toString();
            money = etMoney.getText().toString();
            intent.putExtra("doctor_advice", doctorAdvice);
            intent.putExtra("diagnosis", diagnosis);
            intent.putExtra("drug_usage", drugUsage);
            intent.putExtra("money", money);
            intent.putExtra("drug_num", drugNum);
            intent.putExtra("chufangType", "3");
            startActivity(intent);
            finish();
        });
        // Hides the portrait form, locks landscape and refreshes the totals before showing the
        // landscape sheet.
        ivRotation.setOnClickListener(v -> {
            llTopTitle.setVisibility(View.GONE);
            svPrescribe.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            onTotalPriceChange();
            llLandscape.setVisibility(View.VISIBLE);
        });
        // Going back lets the device choose the orientation again and shows the portrait form.
        tvBack.setOnClickListener(v -> {
            llLandscape.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            llTopTitle.setVisibility(View.VISIBLE);
            svPrescribe.setVisibility(View.VISIBLE);
        });
        // Mirrors the diagnosis into the landscape sheet as it is typed.
        etDiagnosis.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvDiagnosisLandscape.setText(s.toString());
            }
        });
        // Each fee change recomputes only the grand total; the drug total stays as it is.
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onTotalMoneyChange();
            }
        });
        // Tapping the dose count text and the usage button both open the same usage dialog.
        etNum.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showEditDialog();
        });
        findViewById(R.id.btn_usage).setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showEditDialog();
        });
        tvViewRecord.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            Intent intent = new Intent(TCMDrinkPrescriptionActivity.this, MedicalRecordsActivity.class);
            intent.putExtra("patient_id",patient_id);
            startActivity(intent);
        });
        tvCfRecord.setOnClickListener(v -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            Intent intent = new Intent(TCMDrinkPrescriptionActivity.this, PrescriptionRecordsActivity.class);
            intent.putExtra("patient_id",patient_id);
            intent.putExtra("act", "chufang_list");
            startActivity(intent);
        });
        // Signing hides the bottom bar and the form and shows the drawing panel; the back arrow
        // undoes this.
        tvSign.setOnClickListener(v -> {
            clBottom.setVisibility(View.GONE);
            llVertical.setVisibility(View.GONE);
            llSign.setVisibility(View.VISIBLE);
        });
        ivBackSign.setOnClickListener(v -> {
            clBottom.setVisibility(View.VISIBLE);
            llVertical.setVisibility(View.VISIBLE);
            llSign.setVisibility(View.GONE);
        });
        // Clears the strokes on the pad.
        tvSignClear.setOnClickListener(v -> paintView.reset());
        tvSignOk.setOnClickListener(v -> {
            saveSign();
        });
    }

    /**
     * Keeps the drawn area as the signature and goes back to the form; if building the bitmap
     * throws, the panel stays open and signBitMap keeps its old value.
     */
    private void saveSign() {
        try {
            signBitMap = paintView.buildAreaBitmap(false);
            llSign.setVisibility(View.GONE);
            llVertical.setVisibility(View.VISIBLE);
            clBottom.setVisibility(View.VISIBLE);
            tvSign.setVisibility(View.GONE);
            ivSign.setVisibility(View.VISIBLE);
            // A null bitmap leaves the signature image as it was, and submit will still refuse
            // without one.
            if (signBitMap != null) {
                ivSign.setImageBitmap(signBitMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seconds since the epoch to yyyy-MM-dd in the device time zone; "86400" is 1970-01-02 in UTC.
     */
    private String time(String date) {
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(Long.parseLong(date) * 1000L));
    }

    /**
     * Adds one to a cart row's count, shows it in the row's count view and refreshes the totals.
     */
    @Override
    public void doIncrease(int position, View countView) {
        TcmStateList tcmStateList = tcmStateLists.get(position);
        int num = tcmStateList.getNum();
        num++;
        tcmStateList.setNum(num);
        TextView textView = (TextView) countView;
        textView.setText(num + "");
        tcmDrugAdapter.notifyDataSetChanged();
        onTotalPriceChange();
    }

    /**
     * The count does not go below 1.
     */
    @Override
    public void doDecrease(int position, View countView) {
        TcmStateList tcmStateList = tcmStateLists.get(position);
        int num = tcmStateList.getNum();
        if (num == 1) {//等于1  不能再减了
            return;
        }
        num--;
        tcmStateList.setNum(num);
        TextView textView = (TextView) countView;
        textView.setText(num + "");
        tcmDrugAdapter.notifyDataSetChanged();
        onTotalPriceChange();
    }

    /**
     * Sets the row's state to 0, which hides it without removing it, so the positions held by the
     * other rows' buttons stay valid.
     */
    @Override
    public void childDelete(int position) {
        TcmStateList tcmStateList = tcmStateLists.get(position);
        tcmStateList.setState(0);
        tcmDrugAdapter.notifyDataSetChanged();
    }

    /**
     * Sets a ListView's height to the sum of its rows plus the dividers so it shows every row:
     * three rows of 40 px with a 2 px divider give 124 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the height is left as it is.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Measuring with 0, 0 gives each row its natural, unconstrained size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
    /**
     * The back key clears the shared rows and closes the screen, so the next prescription starts
     * with an empty list.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            App.tcmStateLists.clear();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * After the picker returns OK, the adapter is bound to whatever list App.tcmStateLists now
     * holds and the totals are redone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==reqCode&&resultCode== Activity.RESULT_OK) {
            tcmDetailAdapter.setNewData(App.tcmStateLists);
            onTotalPriceChange1();
        }
    }
    /**
     * Bottom-sheet dialog for the dose count and usage, as wide as the screen; Save writes drugNum
     * and drugUsage and recomputes the totals.
     */
    private void showEditDialog() {
        final Dialog dialog = new Dialog(this, R.style.QMUI_Dialog);
        dialog.setCanceledOnTouchOutside(true);
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_tcm_medical_edit_layout, null);
        dialog.setContentView(customView);
        ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        layoutParams.width = displayMetrics.widthPixels;
        customView.setLayoutParams(layoutParams);
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();

        QMUIRoundButton btnDelete = dialog.findViewById(R.id.btn_delete);
        TextView tvMedicalName = dialog.findViewById(R.id.tv_medical_name);
        TextView tvGuige = dialog.findViewById(R.id.tv_guige);
        TextView tvDanwei = dialog.findViewById(R.id.tv_danwei);
        QMUIAlphaImageButton btnNumSub = dialog.findViewById(R.id.btn_num_sub);
        QMUIAlphaImageButton btnNumAdd = dialog.findViewById(R.id.btn_num_add);
        QMUIAlphaImageButton btnSub1 = dialog.findViewById(R.id.btn_sub1);
        QMUIAlphaImageButton btnAdd1 = dialog.findViewById(R.id.btn_add1);
        QMUIAlphaImageButton btnSub2 = dialog.findViewById(R.id.btn_sub2);
        QMUIAlphaImageButton btnAdd2 = dialog.findViewById(R.id.btn_add2);
        QMUIAlphaImageButton btnSub3 = dialog.findViewById(R.id.btn_sub3);
        QMUIAlphaImageButton btnAdd3 = dialog.findViewById(R.id.btn_add3);
        QMUIAlphaImageButton btnSub4 = dialog.findViewById(R.id.btn_sub4);
        QMUIAlphaImageButton btnAdd4 = dialog.findViewById(R.id.btn_add4);
        TextView tvShowNum = dialog.findViewById(R.id.tv_show_num);
        QMUIRoundButton btnSave = dialog.findViewById(R.id.btn_save);
        TextView tvUnit = dialog.findViewById(R.id.tv_unit);
        TextView tvTime = dialog.findViewById(R.id.tv_time);
        TextView tvFrequency = dialog.findViewById(R.id.tv_frequency);
        TextView tvFrequency1 = dialog.findViewById(R.id.tv_frequency1);
        TextView tvDay = dialog.findViewById(R.id.tv_day);
        TextView tvTimeValue1 = dialog.findViewById(R.id.tv_time_value1);
        TextView tvTimeValue = dialog.findViewById(R.id.tv_time_value);
        TextView tvUnitValue = dialog.findViewById(R.id.tv_unit_value);
        //填补数据

        if (!TextUtils.isEmpty(drugNum)){
            tvShowNum.setText(drugNum);
        }

        // Unit and term options come from the resource arrays unless getDanwei has loaded server
        // values, and the first option is shown.
        mItems = getResources().getStringArray(R.array.drug_unit);
        if (this.drugUnit!=null&&this.drugUnit.size()>0) {
            mItems = this.drugUnit.toArray(new String[0]);
        }
        tvUnit.setText(mItems[0]);
        mItems2 = getResources().getStringArray(R.array.drug_term);
        if (this.drugTerm!=null&&this.drugTerm.size()>0) {
            mItems2 = this.drugTerm.toArray(new String[0]);
        }
        tvTime.setText(mItems2[0]);
        //操作事件

        btnNumSub.setOnClickListener(v -> {
            Integer num = Integer.valueOf(tvShowNum.getText().toString());
            if (num == 1) {//等于1  不能再减了
                return;
            }
            num--;
            tvShowNum.setText(String.valueOf(num));
        });
        btnNumAdd.setOnClickListener(v -> {
            Integer num = Integer.valueOf(tvShowNum.getText().toString());
            num++;
            tvShowNum.setText(String.valueOf(num));
        });
        btnAdd1.setOnClickListener(v -> {
            Integer num = Integer.valueOf(tvDay.getText().toString());
            num++;
            tvDay.setText(String.valueOf(num));
        });
        btnSub1.setOnClickListener(v -> {
            Integer num = Integer.valueOf(tvDay.getText().toString());
            if (num == 1) {//等于1  不能再减了
                return;
            }
            num--;
            tvDay.setText(String.valueOf(num));
        });
        btnAdd2.setOnClickListener(v -> {
            Integer num = Integer.valueOf(tvTimeValue1.getText().toString());
            num++;
            tvTimeValue1.setText(String.valueOf(num));
        });
        btnSub2.setOnClickListener(v -> {
            Integer num = Integer.valueOf(tvTimeValue1.getText().toString());
            if (num == 1) {//等于1  不能再减了
                return;
            }
            num--;
            tvTimeValue1.setText(String.valueOf(num));
        });
        btnAdd3.setOnClickListener(v -> {
            Integer num = Integer.valueOf(tvTimeValue.getText().toString());
            num++;
            tvTimeValue.setText(String.valueOf(num));
        });
        btnSub3.setOnClickListener(v -> {
            Integer num = Integer.valueOf(tvTimeValue.getText().toString());
            if (num == 1) {//等于1  不能再减了
                return;
            }
            num--;
            tvTimeValue.setText(String.valueOf(num));
        });
        btnAdd4.setOnClickListener(v -> {
            Integer num = Integer.valueOf(tvUnitValue.getText().toString());
            num++;
            tvUnitValue.setText(String.valueOf(num));
        });
        btnSub4.setOnClickListener(v -> {
            Integer num = Integer.valueOf(tvUnitValue.getText().toString());
            if (num == 1) {//等于1  不能再减了
                return;
            }
            num--;
            tvUnitValue.setText(String.valueOf(num));
        });
        btnDelete.setVisibility(View.GONE);
        // Save joins the dialog's texts in a fixed order: day, term, first count and its label, a
        // comma, second count and its label, then amount and unit.
        btnSave.setOnClickListener(v -> {
            dialog.dismiss();
            // Parsing as an integer and back drops leading zeros, so "03" is stored as "3".
            drugNum = String.valueOf(Integer.valueOf(tvShowNum.getText().toString()));
            drugUsage=tvDay.getText().toString() +tvTime.getText().toString()
                    +tvTimeValue1.getText().toString()+ tvFrequency1.getText().toString()+
                    "," +tvTimeValue.getText().toString()+tvFrequency.getText().toString()+
                    tvUnitValue.getText().toString()+tvUnit.getText().toString();
            // The dose count line reads as the count, 付, a comma, then the usage text.
            etNum.setText(drugNum+"付,"+drugUsage);
            onTotalPriceChange1();
        });

        // The term and unit texts each open a single-choice list of their options.
        tvTime.setOnClickListener(v -> {
            showSingleChoiceDialog(mItems2,tvTime);
        });
        tvUnit.setOnClickListener(v -> {
            showSingleChoiceDialog(mItems,tvUnit);
        });
    }

    /**
     * Single-choice list whose pick replaces the text of the given view; the first item is always
     * marked when it opens, whatever the view shows.
     */
    private void showSingleChoiceDialog(String[] items,TextView view) {
        new QMUIDialog.CheckableDialogBuilder(this)
                .setCheckedIndex(0)
                .addItems(items, (dialog, which) -> {
                    view.setText(items[which]);
                    dialog.dismiss();
                })
                .create(R.style.QMUI_Dialog).show();
    }
    @Override
    public void onOperateStatusChanged() {
    }

    /**
     * Cancels the two Rx requests by their keys when the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDispose(getDanweiObj);
        cancelDispose(getSignObj);
    }
}
