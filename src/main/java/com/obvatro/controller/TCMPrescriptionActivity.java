/*
 * Runs a prescription screen for one patient. It loads the doctor and patient header, can preload
 * drug rows from a stored record, a template or a pending order, and lets the doctor edit rows,
 * the dose count, the usage text, the fee and a handwritten signature before posting the result.
 * Drug rows live in the shared list App.tcmStateLists, which both adapters display and which other
 * screens fill before returning here, so the list is cleared when a prescription is sent or
 * abandoned with the back key. Every row or count change passes through onTotalPriceChange1, which
 * rebuilds the drug total and then the grand total with the fee. getCommonInfo must succeed first,
 * because setData fills the code, time and hospital id that submission sends; only then are the
 * record and template requests started.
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
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state of one prescription being written. It receives row count changes from
 * TcmDrugAdapter through ModifyCountInterface, and it is PaintView's step callback, whose method
 * does nothing here.
 */
public class TCMPrescriptionActivity extends BaseActivity implements
        TcmDrugAdapter.ModifyCountInterface, PaintView.StepCallback {
    private ImageView ivBack;
    private TextView tvPrescription;
    private TextView tvHospital;
    private TextView tvSex;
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

    /**
     * Header data from getCommonInfo. It stays null until that request succeeds, and setFieledData
     * reads its user info, which is why the record request is only started from that callback.
     */
    private Prescription prescription;
    /**
     * Ids from the intent; when both are set, a non-empty templateId takes precedence over orderId
     * in handleTemplateInfo.
     */
    private String patient_id, templateId = "";
    private String hosiptalId, orderId;
    /**
     * Prescription code from the header, sent back unchanged as the code parameter on submit.
     */
    private String code;
    private String diagnosis, recordId;
    private String drugUsage;
    /**
     * Fee text. submitPrescription replaces an empty or lone "." value with "0" before it is
     * compared and sent as zhenJin.
     */
    private String money;
    /**
     * Raw header time in seconds, sent as it is on submit; only its displayed form goes through
     * time().
     */
    private String time;
    private String doctor_id;
    private String doctorAdvice;
    /**
     * JSON array of the cart rows, built by the submit button and URL-encoded in place inside
     * getParams.
     */
    private String drug;
    private Gson gson;
    private int type;
    private RequestQueue requestQueue;
    private Pharmacy pharmacy;
    /**
     * Reused by each submit click: cleared and refilled from the adapter rows before it is
     * serialised.
     */
    private List<Pharmacy> pharmacies = new ArrayList<>();
    private String hospital;

    /**
     * 1表示选择中药，0表示未选择
     */
    private List<TcmStateList> tcmStateLists = App.tcmStateLists;
    private TcmDrugAdapter tcmDrugAdapter;
    /**
     * Request code for the drug picker; onActivityResult reloads the rows only for this code
     * together with RESULT_OK.
     */
    private int reqCode = 10;
    private TcmDetailAdapter tcmDetailAdapter;
    private RecyclerView rvMedical;
    private TextView etNum;

    private LinearLayout llLandscape;
    private TextView tvBack;

    private TextView tvPrescriptionLandscape;
    private TextView tvPatientNameLandscape;
    private TextView tvAgeLandscape;
    private TextView tvTimeLandscape;
    private TextView tvDiagnosisLandscape;
    private LinearLayout llAddViewLandscape;
    private TextView tvDoctorNameLandscape;
    private TextView tvTotalLandscape;

    private LinearLayout llTopTitle;
    private NestedScrollView svPrescribe;
    /**
     * Number of doses as text. onTotalPriceChange1 sets it to "1" when it is empty, and the drug
     * total is multiplied by it.
     */
    private String drugNum;
    private QMUIAlphaTextView tvViewRecord;
    private QMUIAlphaTextView tvCfRecord;


    private String[] mItems;
    private String[] mItems2;
    /**
     * The cart row last tapped, set by the child click listener before any change is made to it.
     */
    private TcmStateList item;
    private RelativeLayout rlSign;
    private ImageView ivSign;
    private ConstraintLayout clBottom;
    private LinearLayout llSign;
    private TextView tvSign;
    private ImageView ivBackSign;
    private PaintView paintView;
    private TextView tvSignClear;

    private TextView tvSignOk;
    private LinearLayout llVertical;
    private QMUIRoundButton btnAdd;
    private QMUIAlphaImageButton btnUsage;

    private int typeActivity;
    /**
     * When true and a record id is given, the screen becomes read-only: editing controls are
     * hidden or disabled. The flag is also passed to TcmDetailAdapter.
     */
    private boolean gone;
    private LinearLayout llZhenjin;
    /**
     * Option lists filled by getDanwei. When non-empty they replace the resource arrays in the
     * usage dialog.
     */
    private List<String> drugUnit = new ArrayList<>();
    private List<String> drugTerm = new ArrayList<>();
    private List<String> drugFrequency = new ArrayList<>();
    /**
     * Signature image from the server or the drawing pad; submission is refused while it is null.
     */
    private Bitmap signBitMap;
    /**
     * Keys under which the two Rx requests are registered, so onDestroy can cancel each one.
     */
    private Object getDanweiObj = new Object();
    private Object getSignObj = new Object();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcm_prescription);

        // The doctor id stored at login under "doctor_id"; every request below is made for this
        // doctor.
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        doctor_id = sp.getString("doctor_id", null);

        Intent intent = getIntent();
        patient_id = intent.getStringExtra("patient_id");
        templateId = intent.getStringExtra("template_id");
        orderId = intent.getStringExtra("order_id");

        recordId = intent.getStringExtra("record_id");
        doctorAdvice = intent.getStringExtra("doctor_advice");
        diagnosis = intent.getStringExtra("diagnosis");
        drugUsage = intent.getStringExtra("drug_usage");
        money = intent.getStringExtra("money");
        drugNum = intent.getStringExtra("drug_num");

        type = intent.getIntExtra("type", 0);
        typeActivity = intent.getIntExtra("typeActivity", 0);
        gone = intent.getBooleanExtra("gone", false);
        // One Volley queue carries the plain string requests of this screen; the signature and
        // option requests go through RxNet instead.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();

        // Views must be bound before initSign, the listeners and any callback touch them.
        setViews();

        initSign();

        setListeners();

        // The requests run asynchronously. Volley delivers getCommonInfo's response on the main
        // thread after onCreate returns, by which time setAdapter below has created
        // tcmDetailAdapter, which that callback's follow-up requests use.
        getCommonInfo();

        getDanwei();

        getSign();

        // Builds both adapters on tcmStateLists and computes the first totals; the count listener
        // can only be set once tcmDrugAdapter exists.
        setAdapter();
        tcmDrugAdapter.setModifyCountInterface(this);

    }

    /**
     * Asks the server for this doctor's saved signature. On success showSavedSign decodes and
     * shows it; on failure nothing happens, so the doctor must draw a signature before submitting.
     */
    private void getSign() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("doctorId", doctor_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getSign(getRequestBody(jsonObject)),
                new RxNetCallBack<SignEntity.DataBean>() {
                    @Override
                    public void onSuccess(SignEntity.DataBean model) {
                        showSavedSign(model);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }
                });
        // Registered under getSignObj so onDestroy cancels it if the screen closes first.
        addDispose(getSignObj, disposable);
    }

    /**
     * Loads the option lists for the usage dialog, sending an empty JSON body. Each non-null list
     * is appended value by value to drugUnit, drugTerm and drugFrequency. A failed request leaves
     * them empty, so the dialog keeps its resource arrays.
     */
    private void getDanwei() {
        JSONObject jsonObject = new JSONObject();
        Disposable disposable = RxNet.request(ApiManager.getInstance().getDanwei(getRequestBody(jsonObject)),
                new RxNetCallBack<UnitEntity.DataBean>() {
                    @Override
                    public void onSuccess(UnitEntity.DataBean model) {
                        List<UnitEntity.DataBean.UnitBean> unitTcm = model.getUnitTcm();
                        List<UnitEntity.DataBean.TermBean> term = model.getTerm();
                        List<UnitEntity.DataBean.FrequencyBean> frequency = model.getFrequency();
                        if (unitTcm != null && unitTcm.size() > 0) {
                            for (int i = 0; i < unitTcm.size(); i++) {
                                drugUnit.add(unitTcm.get(i).getValue());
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

        // Registered under getDanweiObj so onDestroy can cancel it.
        addDispose(getDanweiObj, disposable);
    }


    /**
     * 处理继续开药
     */
    private void handleContinueDrug() {
        // Only a stored record id starts this path; without one the screen begins from the shared
        // list or a template.
        if (TextUtils.isEmpty(recordId)) return;
        // In read-only mode submit, adding, usage editing, the fee row, the sign area and both
        // record links are hidden. The diagnosis, dose count and fee fields are disabled before
        // the record data even arrives.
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

        // GET request for the record by its id; any network error is ignored.
        String url = "https://api.example/app_api/prescription.php?act=chufang_info&chufangId=" + recordId;
        Log.d("hex", "url：" + url);
        StringRequest stringRequest = new StringRequest(url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                Log.e("-", jsonObject.toString());
                // Only code 200 rebuilds the rows; any other code leaves the current list
                // untouched.
                if (code == 200) {
                    PrescriptionInfo prescriptionInfo = gson.fromJson(jsonObject.getString("data"), PrescriptionInfo.class);
                    Log.d("hex", "prescriptionInfo:" + prescriptionInfo);
                    // The record replaces the shared list rather than extending it, so rows chosen
                    // earlier disappear.
                    App.tcmStateLists.clear();
                    for (Pharmacy pharmacy : prescriptionInfo.getData()) {
                        TcmStateList tcmStateList = new TcmStateList();
                        tcmStateList.setGoods_id(pharmacy.getId());
                        tcmStateList.setGoods_name(pharmacy.getName());
                        tcmStateList.setGuige(pharmacy.getDosage());
                        try {
                            tcmStateList.setNum(Integer.parseInt(pharmacy.getTotal()));
                        } catch (NumberFormatException e) {
                            // a fractional quantity leaves num unchanged; fuyongtianshu keeps it
                            e.printStackTrace();
                        }
                        // The raw total, fractional or not, is the value that prices and submits
                        // the row.
                        tcmStateList.setFuyongtianshu(pharmacy.getTotal());
                        tcmStateList.setOtc(null);
                        tcmStateList.setShop_price(pharmacy.getDan_price());
                        // State 1 marks the row as selected.
                        tcmStateList.setState(1);
                        App.tcmStateLists.add(tcmStateList);
                    }
                    // setFieledData also overwrites drugNum, which the total computed next is
                    // multiplied by.
                    setFieledData(prescriptionInfo);

                    tcmDetailAdapter.notifyDataSetChanged();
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
     * Copies record fields onto both sheets and leaves any view whose value is empty as it was.
     * Sex alone is read from the header prescription, so prescription must already be loaded.
     */
    private void setFieledData(PrescriptionInfo prescriptionInfo) {
        // The hospital title is a fixed string, not a value taken from the record.
        tvHospital.setText("示例诊所处方笺");

        String prescriptionInfoCode = prescriptionInfo.getCode();
        if (!TextUtils.isEmpty(prescriptionInfoCode)) {
            tvPrescription.setText(prescriptionInfoCode);
            tvPrescriptionLandscape.setText(prescriptionInfoCode);
        }

        String time = prescriptionInfo.getTime();
        if (!TextUtils.isEmpty(time)) {
            tvTime.setText(time);
            tvTimeLandscape.setText(time);
        }

        String user_name = prescriptionInfo.getUser_name();
        if (!TextUtils.isEmpty(user_name)) {
            tvPatientName.setText(user_name);
            tvPatientNameLandscape.setText(user_name);
        }

        String userSex = prescription.getUserInfo().getUserSex();
        if (!TextUtils.isEmpty(userSex)) {
            tvSex.setText(userSex);
        }

        String age = prescriptionInfo.getAge();
        if (!TextUtils.isEmpty(age)) {
            tvAge.setText(age + "岁");
            tvAgeLandscape.setText(age);
        }

        String numNumber = prescriptionInfo.getNum_number();
        if (!TextUtils.isEmpty(numNumber)) {
            // etNum shows "<n>付" and, once usage is known, ",<usage>" is appended; for example "3"
            // with usage text U gives "3付,U".
            etNum.setText(numNumber + "付");
            drugNum = numNumber;
        }

        String yongfaYongliang = prescriptionInfo.getYongfa_yongliang();
        if (!TextUtils.isEmpty(yongfaYongliang)) {
            // drugUsage and drugNum are updated as well, because the submit checks and parameters
            // read these fields, not the text view.
            drugUsage = yongfaYongliang;
            String text = etNum.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                etNum.setText(text + "," + drugUsage);
            }
        }

        String diagnosis = prescriptionInfo.getDiagnosis();
        if (!TextUtils.isEmpty(diagnosis)) {
            etDiagnosis.setText(diagnosis);
        }

        String zhenjin = prescriptionInfo.getZhenjin();
        if (!TextUtils.isEmpty(zhenjin)) {
            etMoney.setText(zhenjin);
        }
    }

    /**
     * Loads drug rows from a template when templateId is set, otherwise from a pending order when
     * orderId is set, and does nothing when both are empty. The URL and the act parameter follow
     * the same precedence, so a template id always wins. Rows are appended to the shared list
     * rather than replacing it, and age and sex are shown only when at least one row came back.
     */
    private void handleTemplateInfo() {
        if (TextUtils.isEmpty(templateId) && TextUtils.isEmpty(orderId)) return;
        String url = "";
        if (!TextUtils.isEmpty(templateId)) {
            url = HttpURl.getTemplateInfo(patient_id, templateId);
        } else if (!TextUtils.isEmpty(orderId)) {
            url = HttpURl.getPendingChufangDetail(orderId);
        }
        Log.d("hex", "handleTemplateInfo:" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        Log.d("hex", "response:" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("===", jsonObject.toString());
                        if (jsonObject.getInt("code") == 200) {
                            TemplateInfo templateInfo = gson.fromJson
                                    (jsonObject.getString("data"), TemplateInfo.class);
                            List<HotDrug> drugList = templateInfo.getGood_list();
                            if (drugList != null && drugList.size() > 0) {
                                for (int i = 0; i < drugList.size(); i++) {
                                    HotDrug hotDrug = drugList.get(i);
                                    TcmStateList tcmStateList = new TcmStateList();
                                    tcmStateList.setGoods_id(hotDrug.getGoods_id());
                                    tcmStateList.setGoods_name(hotDrug.getGoods_name());
                                    tcmStateList.setGuige(hotDrug.getGuige());
                                    tcmStateList.setShop_price(hotDrug.getShop_price());
                                    tcmStateList.setFuyongtianshu(hotDrug.getFuyongtianshu());
                                    // Appended without a duplicate check, so a goods id already in
                                    // the list appears twice.
                                    App.tcmStateLists.add(tcmStateList);
                                }

                                tcmDetailAdapter.notifyDataSetChanged();
                                onTotalPriceChange1();

                                String age = templateInfo.getAge();
                                if (!TextUtils.isEmpty(age)) {
                                    tvAge.setText(age + "岁");
                                    tvAgeLandscape.setText(age);
                                }
                                String sex = templateInfo.getSex();
                                if (!TextUtils.isEmpty(sex)) {
                                    tvSex.setText(sex);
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
            // Volley calls getParams when it builds the POST body, so the fields are read at that
            // moment.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String act = "";
                if (!TextUtils.isEmpty(templateId)) {
                    act = "moban_info";
                } else if (!TextUtils.isEmpty(orderId)) {
                    act = "dai_chufang_detail";
                }
                params.put("act", act);
                if (!TextUtils.isEmpty(templateId)) {
                    params.put("moban_id", templateId);
                }

                if (!TextUtils.isEmpty(patient_id)) {
                    params.put("user_id", patient_id);
                }

                if (!TextUtils.isEmpty(orderId)) {
                    params.put("order_id", orderId);
                }

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * 横屏总的价格变化时调用的方法: the landscape total is the sheet's drug total (every row, times
     * 付数), so the value submitted stays the same.
     */
    private void onTotalPriceChange() {
        // Both totals are recomputed first, so the landscape copy receives the fresh drug total.
        onTotalPriceChange1();
        if (tvTotalLandscape != null)
            tvTotalLandscape.setText(etTotalPrice.getText().toString());
    }

    /**
     * Derives the grand total as drug total plus fee, with an empty drug total counted as 0. For
     * example, a drug total of 28.50 and a fee of 5 give 33.50, while a fee of "" or "." gives
     * 28.50. The sum is floored to two decimals, so 1.005 shows as 1.00.
     */
    private void onTotalMoneyChange() {
        final String priceStr = etTotalPrice.getText().toString();
        final String price = TextUtils.isEmpty(priceStr) ? "0" : priceStr;
        BigDecimal bigPriceDecimal = new BigDecimal(price);

        final String money = etMoney.getText().toString();
        // A lone "." (a fee being typed) counts as 0, as an empty fee does.
        final String moneyStr = TextUtils.isEmpty(money) || ".".equals(money) ? "0" : money;
        bigPriceDecimal = bigPriceDecimal.add(new BigDecimal(moneyStr));

        Log.d("hex", "totalMoney:" + bigPriceDecimal);

        if (etTotalMoney != null)
            etTotalMoney.setText(bigPriceDecimal.setScale(2, BigDecimal.ROUND_FLOOR).toString());
    }

    /**
     * Binds the same tcmStateLists to the list adapter and to the cart adapter, then computes the
     * totals once so the fields never start blank.
     */
    private void setAdapter() {
        tcmDrugAdapter = new TcmDrugAdapter(this, tcmStateLists);
        lvSelectDrug.setAdapter(tcmDrugAdapter);
        // The list sits inside a scrolling sheet, so its height is fixed to the sum of its rows.
        setListViewHeightBasedOnChildren(lvSelectDrug);

        // Vertical scrolling is turned off so the enclosing NestedScrollView scrolls the whole
        // sheet instead of the cart list.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvMedical.setLayoutManager(manager);
        tcmDetailAdapter = new TcmDetailAdapter(R.layout.item_tcm_shopping_cart, tcmStateLists, gone);
        rvMedical.setAdapter(tcmDetailAdapter);

        onTotalPriceChange1();

        // Handles the plus, minus and delete buttons of a cart row. Every branch ends with
        // onTotalPriceChange1 so the totals follow the row.
        tcmDetailAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            item = tcmDetailAdapter.getItem(position);
            if (item == null) return;
            // A stored record's quantity may be fractional, such as "1.5": it steps by 1 as well.
            BigDecimal oldNum = new BigDecimal(item.getFuyongtianshu());
            // A null or non-numeric fuyongtianshu makes the BigDecimal above throw before any
            // branch runs.
            switch (view.getId()) {
                case R.id.iv_add:
                    BigDecimal count = oldNum.add(BigDecimal.ONE);
                    // num keeps the integer part while fuyongtianshu keeps the exact value; for
                    // example 1.5 becomes 2.5 with num 2.
                    item.setNum(count.intValue());
                    item.setFuyongtianshu(count.toPlainString());
                    tcmDetailAdapter.notifyDataSetChanged();
                    onTotalPriceChange1();
                    break;

                case R.id.iv_sub:
                    // Decreasing stops once the quantity is 1 or less, yet 1.5 still steps down to
                    // 0.5, after which further taps do nothing.
                    if (oldNum.compareTo(BigDecimal.ONE) <= 0) return;
                    count = oldNum.subtract(BigDecimal.ONE);
                    item.setNum(count.intValue());
                    item.setFuyongtianshu(count.toPlainString());
                    tcmDetailAdapter.notifyDataSetChanged();
                    onTotalPriceChange1();
                    break;

                case R.id.iv_tcm_delete:
                    // Removal is from App.tcmStateLists. The adapter's list is that same object as
                    // long as App has not been given a new list.
                    App.tcmStateLists.remove(item);
                    tcmDetailAdapter.notifyDataSetChanged();
                    onTotalPriceChange1();
                    break;

            }
        });
    }

    /**
     * Computes the drug total: the sum of shop_price × fuyongtianshu over the cart rows,
     * multiplied by drugNum (taken as 1 when empty or below 1), floored to two decimals; it then
     * refreshes the grand total. For example, rows 0.35 × 10 and 1.2 × 5 give 9.5, and with
     * drugNum "3" the field shows 28.50.
     */
    private void onTotalPriceChange1() {
        BigDecimal bigDecimalPrice = new BigDecimal("0");
        List<TcmStateList> data = tcmDetailAdapter.getData();
        // A row whose price or quantity does not parse ends the loop; the rows already added stay
        // in the sum.
        try {
            if (data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    TcmStateList tcmStateList = data.get(i);
                    bigDecimalPrice = bigDecimalPrice.add(new BigDecimal(tcmStateList.getShop_price())
                            .multiply(new BigDecimal(tcmStateList.getFuyongtianshu())));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(drugNum)) {
            // The field itself is set, not a local, so an empty drugNum also becomes "1" for
            // submission.
            drugNum = "1";
        }

        // A non-numeric drugNum throws NumberFormatException here, outside the try above.
        BigDecimal bigDecimal = new BigDecimal(drugNum);

        // Values below 1, including 0, count as one dose.
        if (bigDecimal.doubleValue() < 1.0) {
            bigDecimal = new BigDecimal("1");
        }
        bigDecimalPrice = bigDecimalPrice.multiply(bigDecimal);

        if (etTotalPrice != null) {
            etTotalPrice.setText(bigDecimalPrice.setScale(2, BigDecimal.ROUND_FLOOR).toString());
        }

        onTotalMoneyChange();
    }

    /**
     * Loads the header for this patient and doctor with a GET request. On code 200 it fills
     * prescription and the header views, then starts the record and template loads, which both
     * depend on it. Network errors show a toast built by ExceptionHandle.
     */
    private void getCommonInfo() {
        String url = "https://api.example/app_api/prescription.php?act=getInfo&userId=" + patient_id
                + "&doctorId=" + doctor_id;
        StringRequest stringRequest = new StringRequest(url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("commonInfo:", jsonObject.toString());
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            String data = jsonObject.getString("data");
                            prescription = gson.fromJson(data, Prescription.class);
                            // setData must run first: it sets code, time and hosiptalId used on
                            // submit, and setFieledData reads prescription.
                            setData();
                            handleContinueDrug();
                            handleTemplateInfo();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.toastLongMessage(ExceptionHandle.handleException(error.getCause()));
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * 提交处方
     */
    private void submitPrescription() {
        // Reads the form back into the member fields that getParams sends; doctorAdvice is always
        // replaced by a fixed text.
        diagnosis = etDiagnosis.getText().toString();
        money = etMoney.getText().toString();
        String totalPrice = etTotalPrice.getText().toString();
        String totalMoney = etTotalMoney.getText().toString();
        doctorAdvice = "遵医嘱";
        // The checks run in order, and each stops at its failure with a toast: diagnosis, no row
        // with quantity exactly "0", usage, dose count, fee not above the drug total, then a
        // signature.
        if (TextUtils.isEmpty(diagnosis)) {
            ToastUtil.toastShortMessage("请填写诊断");
            return;
        }

        List<TcmStateList> data = tcmDetailAdapter.getData();
        if (!data.isEmpty()) {
            for (TcmStateList tsl : data) {
                // Only the literal text "0" is caught here; an empty quantity passes.
                if (TextUtils.equals(tsl.getFuyongtianshu(), "0")) {
                    ToastUtil.toastShortMessage("请选择药品数量");
                    return;
                }
            }
        }

        if (TextUtils.isEmpty(drugUsage)) {
            ToastUtil.toastShortMessage("请选择付数及其用法用量");
            return;
        }
        if (TextUtils.isEmpty(drugNum)) {
            ToastUtil.toastShortMessage("请选择付数及其用法用量");
            return;
        }

        // The fee is compared with the drug total, not the grand total. For example, a drug total
        // of 20.00 with a fee of 25 is refused, while a fee of 20 passes.
        final double aDouble = Double.parseDouble(totalPrice);
        if (TextUtils.isEmpty(money) || ".".equals(money)) {
            money = "0";
        }
        if (Double.parseDouble(money) > aDouble) {
            ToastUtil.toastShortMessage("诊金不能大于药品总价");
            return;
        }

        if (signBitMap == null) {
            ToastUtil.toastShortMessage("签名不能为空");
            return;
        }

        Log.d("hex", "drug = " + drug);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/app_api/prescription.php?act=kaiChufang",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("message");

                        // Success closes the screen and empties the shared list, so the next
                        // prescription starts with no rows.
                        if (code == 200) {
                            ToastUtil.toastShortMessage("开方成功");
                            finish();
                            App.tcmStateLists.clear();
                        } else {
                            // Any other code names one goods_id in data. If data or goods_id is
                            // missing, a JSONException is caught and neither the toast nor the
                            // removal happens.
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String goodsId = dataObject.getString("goods_id");

                            ToastUtil.toastLongMessage(message);
                            // Every row with that goods id is removed; i-- re-checks the same
                            // index after the list shifts, so matches at 1 and 2 are both removed.
                            for (int i = 0; i < App.tcmStateLists.size(); i++) {
                                String rowGoodsId = App.tcmStateLists.get(i).getGoods_id();
                                if (TextUtils.equals(rowGoodsId, goodsId)) {
                                    App.tcmStateLists.remove(App.tcmStateLists.get(i));
                                    i--;
                                }
                            }

                            tcmDetailAdapter.notifyDataSetChanged();
                            onTotalPriceChange1();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> ToastUtil.toastLongMessage(ExceptionHandle.handleException(error.getCause()))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();

                map.put("act", "kaiChufang");
                map.put("code", code);
                map.put("userId", patient_id);
                map.put("doctorId", doctor_id);
                map.put("hospitalId", hosiptalId);
                map.put("type", "4");

                map.put("chufangType", "2");
                map.put("doctorAdvice", doctorAdvice);
                map.put("diagnosis", diagnosis);
                try {
                    // The encoded JSON replaces the drug field itself.
                    drug = URLEncoder.encode(drug, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                map.put("data", drug);
                map.put("only", "2");
                map.put("time", time);
                // The fee sent is the normalised value: "0" for an empty or "." entry.
                map.put("zhenJin", TCMPrescriptionActivity.this.money);
                map.put("yongfaYongliang", drugUsage);
                map.put("numNumber", drugNum);
                // priceAll is the grand total and yaopinPrice the drug total, each as the text
                // shown on screen.
                map.put("priceAll", totalMoney);
                map.put("yaopinPrice", totalPrice);

                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Prepares the drawing pad. PaintView.init is posted so it runs after layout, when the
     * measured width and height are known rather than 0. The PenConfig values are static, so they
     * apply to every pad in the process.
     */
    private void initSign() {
        paintView.setBackgroundColor(Color.WHITE);
        paintView.setStepCallback(this);
        paintView.post(() -> paintView.init(paintView.getMeasuredWidth(), paintView.getMeasuredHeight(), ""));
        PenConfig.PAINT_SIZE_LEVEL = 0;
        PenConfig.PAINT_COLOR = PenConfig.getPaintColor(this);
    }

    private void showSavedSign(SignEntity.DataBean model) {
        // A null model or an empty signImg returns early. A string that does not decode sets
        // signBitMap to null and leaves the views unchanged.
        if (model == null) return;
        String signImg = model.getSignImg();
        if (TextUtils.isEmpty(signImg)) {
            return;
        }
        signBitMap = stringToBitmap(signImg);
        if (signBitMap != null) {
            // The sign area shows the image and hides the prompt; llSign is made INVISIBLE rather
            // than GONE.
            rlSign.setVisibility(View.VISIBLE);
            ivSign.setVisibility(View.VISIBLE);
            tvSign.setVisibility(View.GONE);
            llSign.setVisibility(View.INVISIBLE);
            ivSign.setImageBitmap(signBitMap);
        }

    }

    // 将字符串转换成Bitmap类型
    private Bitmap stringToBitmap(String string) {
        // Base64-decodes the text, then decodes the bytes as an image. Bad Base64 is caught and
        // yields null, and BitmapFactory itself returns null for bytes that are not an image.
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


    private void setData() {
        // Fills the header on both sheets from prescription and restores the form values passed in
        // through the intent extras. A null or empty code shows blank text.
        code = prescription.getCode();
        if (code == null || code.equals("")) {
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
        String birthday = prescription.getUserInfo().getUserBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            // The age is computed from the birthday; setFieledData may later overwrite it with the
            // record's age.
            tvAge.setText(String.valueOf(getAgeByBirthday(birthday)) + "岁");
        }

        time = prescription.getTime();
        // The time is in seconds and shown as a date; the raw value is kept in time for
        // submission.
        tvTime.setText(time(prescription.getTime()));
        tvTimeLandscape.setText(time(prescription.getTime()));

        // Sent as hospitalId on submit.
        hosiptalId = prescription.getDoctorInfo().getHospital_id();

        if (!TextUtils.isEmpty(diagnosis)) {
            etDiagnosis.setText(diagnosis);
        }

        if (!TextUtils.isEmpty(money)) {
            etMoney.setText(money);
        }

        if (!TextUtils.isEmpty(drugNum)) {
            // Uses the same "<n>付,<usage>" format as setFieledData and the dialog's save button.
            etNum.setText(drugNum + "付");
        }

        if (!TextUtils.isEmpty(drugUsage)) {
            String text = etNum.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                etNum.setText(text + "," + drugUsage);
            }
        }
    }

    /**
     * 根据年月日得到年龄
     *
     * @param birthDay 生日
     * @return 整型年龄；生日未知（空或0000-00-00）时为0岁，与其他页面相同
     */
    public static int getAgeByBirthday(String birthDay) {
        if ("".equals(birthDay) || birthDay == null || TextUtils.equals(birthDay, "0000-00-00")) {
            return 0;
        }
        String dtNow = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String[] split1 = dtNow.split("-");
        String[] split2 = birthDay.split("-");
        // Starts from the year difference and subtracts one when this year's birthday has not come
        // yet: a later birth month, or the same month with a later birth day. For example, years
        // that differ by 30 with the birth month still ahead give 29.
        int age = Integer.parseInt(split1[0]) - Integer.parseInt(split2[0]);
        if (split2.length >= 2) {
            // Months are cut from characters 5–6 of each string, so the birthday month must be two
            // digits; a one-digit month puts a dash in the slice and Integer.parseInt throws.
            int month1 = Integer.parseInt(dtNow.substring(5, 7));
            int month2 = Integer.parseInt(birthDay.substring(5, 7));
            if (month1 < month2) {
                age = age - 1;
            }
            if (split2.length >= 3) {
                if (month1 == month2) {
                    // Days come from the split parts, so they need no zero padding.
                    int day1 = Integer.parseInt(split1[2]);
                    int day2 = Integer.parseInt(split2[2]);
                    if (day1 < day2) {
                        age = age - 1;
                    }
                }
            }
        }
        return age;
    }


    private void setViews() {
        // Binds every view once; all later methods assume these fields are set.
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvPrescription = (TextView) findViewById(R.id.tv_prescription);
        tvHospital = (TextView) findViewById(R.id.tv_hospital);
        tvPatientName = (TextView) findViewById(R.id.tv_patient_name);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvTime = (TextView) findViewById(R.id.tv_time);
        etDiagnosis = (EditText) findViewById(R.id.et_diagnosis);
        etUsage = (EditText) findViewById(R.id.et_usage);
        etMoney = (EditText) findViewById(R.id.et_money);
        tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        tvSubmitRecipe = (QMUIRoundButton) findViewById(R.id.tv_submit_recipe);
        lvSelectDrug = (MyListView) findViewById(R.id.lv_select_drug);
        tvModifyTcm = (TextView) findViewById(R.id.tv_modify_tcm);
        llSelectDrug = (LinearLayout) findViewById(R.id.ll_select_drug);
        etTotalPrice = (TextView) findViewById(R.id.et_total_price);
        etTotalMoney = (TextView) findViewById(R.id.et_total_money);
        ivRotation = (ImageView) findViewById(R.id.iv_rotation);
        rvMedical = (RecyclerView) findViewById(R.id.rv_medical);
        etNum = (TextView) findViewById(R.id.et_drug_num);

        tvBack = (TextView) findViewById(R.id.tv_back);
        tvPrescriptionLandscape = (TextView) findViewById(R.id.tv_prescription_landscape);
        tvPatientNameLandscape = (TextView) findViewById(R.id.tv_patient_name_landscape);
        tvAgeLandscape = (TextView) findViewById(R.id.tv_age_landscape);
        tvTimeLandscape = (TextView) findViewById(R.id.tv_time_landscape);
        tvDiagnosisLandscape = (TextView) findViewById(R.id.tv_diagnosis_landscape);

        llAddViewLandscape = (LinearLayout) findViewById(R.id.ll_addView_landscape);
        tvDoctorNameLandscape = (TextView) findViewById(R.id.tv_doctor_name_landscape);
        tvTotalLandscape = (TextView) findViewById(R.id.tv_total_landscape);
        // tvSex is bound to the landscape sex view, so sex appears only on the landscape sheet.
        tvSex = (TextView) findViewById(R.id.tv_sex_landscape);

        llTopTitle = (LinearLayout) findViewById(R.id.ll_top_title);
        svPrescribe = (NestedScrollView) findViewById(R.id.sv_prescribe);
        llLandscape = (LinearLayout) findViewById(R.id.ll_landscape);

        tvViewRecord = findViewById(R.id.tv_view_record);
        tvViewRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        tvCfRecord = findViewById(R.id.tv_cf_record);
        tvCfRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        final QMUILinearLayout qmuiRootLayout = findViewById(R.id.ll_root); // 设置圆角
        qmuiRootLayout.setRadius(QMUIDisplayHelper.dpToPx(10));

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

        // initTopbar also looks up views, so it needs the content view set in onCreate.
        initTopbar();
    }

    private void initTopbar() {
        // Makes the status bar translucent with dark icons. A click on the back button does not
        // pass through onKeyDown below.
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topBar = findViewById(R.id.topbar);
        topBar.setTitle("中药处方详情");
        topBar.addLeftBackImageButton().setOnClickListener(view -> onBackPressedSupport());
    }


    private void setListeners() {
        // Opens the drug picker, whose result onActivityResult handles under reqCode. The fast
        // double-click check keeps two pickers from opening.
        findViewById(R.id.btn_add).setOnClickListener(view -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            Intent intent_tcmMedical = new Intent(TCMPrescriptionActivity.this, TcmMedicalActivity.class);
            intent_tcmMedical.putExtra("patient_id", patient_id); //用户id
            intent_tcmMedical.putExtra("isFinish", true);
            startActivityForResult(intent_tcmMedical, reqCode);
        });

        ivBack.setOnClickListener(view -> finish());

        // Builds one Pharmacy per cart row, carrying goods id, name, guige, fuyongtianshu as total
        // and danwei. It serialises them into drug, then validates and sends.
        tvSubmitRecipe.setOnClickListener(view -> {

            pharmacies.clear();
            final List<TcmStateList> data = tcmDetailAdapter.getData();
            for (int i = 0; i < data.size(); i++) {
                final TcmStateList tcmStateList = tcmDetailAdapter.getItem(i);
                if (tcmStateList == null) continue;
                pharmacy = new Pharmacy();
                pharmacy.setId(tcmStateList.getGoods_id());
                pharmacy.setName(tcmStateList.getGoods_name());
                pharmacy.setDosage(tcmStateList.getGuige());
                pharmacy.setTotal(tcmStateList.getFuyongtianshu());
                pharmacy.setDanwei(tcmStateList.getDanwei());
                pharmacies.add(pharmacy);
            }

            drug = new Gson().toJson(pharmacies);
            if (drug.length() <= 0) return;
            submitPrescription();
        });


        tvModifyTcm.setOnClickListener(view -> {
            // Reassigns App's list to this screen's list so the next screen sees the same rows. It
            // then passes the form fields as extras and closes this screen.
            App.tcmStateLists = tcmStateLists; //把数据再赋值给App
            Intent intent = new Intent(TCMPrescriptionActivity.this, ModifySelectedTcmActivity.class);
            intent.putExtra("patient_id", patient_id);
            diagnosis = etDiagnosis.getText().toString();
            money = etMoney.getText().toString();
            intent.putExtra("doctor_advice", doctorAdvice);
            intent.putExtra("diagnosis", diagnosis);
            intent.putExtra("drug_usage", drugUsage);
            intent.putExtra("money", money);
            intent.putExtra("drug_num", drugNum);
            startActivity(intent);
            finish();
        });

        // Switches to the landscape sheet: hides the portrait views, requests landscape, refreshes
        // the landscape total, then shows the landscape layout.
        ivRotation.setOnClickListener(view -> {
            llTopTitle.setVisibility(View.GONE);
            svPrescribe.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            onTotalPriceChange();
            llLandscape.setVisibility(View.VISIBLE);

        });

        // Returns to the portrait sheet; UNSPECIFIED lets the system pick the orientation again.
        tvBack.setOnClickListener(view -> {
            llLandscape.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            llTopTitle.setVisibility(View.VISIBLE);
            svPrescribe.setVisibility(View.VISIBLE);
        });

        etDiagnosis.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the diagnosis into the landscape sheet on every edit.
                tvDiagnosisLandscape.setText(editable.toString());
            }
        });

        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each fee edit recomputes the grand total; the drug total does not change.
                onTotalMoneyChange();
            }
        });

        // The dose-count field and the usage button open the same dialog.
        etNum.setOnClickListener(view -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showEditDialog();
        });

        findViewById(R.id.btn_usage).setOnClickListener(view -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            showEditDialog();
        });

        tvViewRecord.setOnClickListener(view -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            Intent intent = new Intent(TCMPrescriptionActivity.this, MedicalRecordsActivity.class);
            intent.putExtra("patient_id", patient_id);
            startActivity(intent);
        });

        tvCfRecord.setOnClickListener(view -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            Intent intent = new Intent(this, PrescriptionRecordsActivity.class);
            intent.putExtra("patient_id", patient_id);
            intent.putExtra("act", "chufang_list");
            startActivity(intent);
        });

        // Opens the drawing pad and hides the bottom bar and the sheet. The back arrow closes the
        // pad without saving, and clear only wipes the strokes.
        tvSign.setOnClickListener(view -> {
            clBottom.setVisibility(View.GONE);
            llVertical.setVisibility(View.GONE);
            llSign.setVisibility(View.VISIBLE);
        });

        ivBackSign.setOnClickListener(view -> {
            clBottom.setVisibility(View.VISIBLE);
            llVertical.setVisibility(View.VISIBLE);
            llSign.setVisibility(View.GONE);
        });

        tvSignClear.setOnClickListener(view -> paintView.reset());

        tvSignOk.setOnClickListener(view -> saveSign());

    }

    private void saveSign() {
        try {
            // Takes the drawn area as the signature and returns to the sheet. An exception from
            // PaintView leaves the pad open and signBitMap unchanged. A null result still closes
            // the pad, but submission then refuses for lack of a signature.
            signBitMap = paintView.buildAreaBitmap(false);
            llSign.setVisibility(View.GONE);
            llVertical.setVisibility(View.VISIBLE);
            clBottom.setVisibility(View.VISIBLE);
            tvSign.setVisibility(View.GONE);
            ivSign.setVisibility(View.VISIBLE);
            if (signBitMap != null)
                ivSign.setImageBitmap(signBitMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private String time(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");  //小写的mm表示的是分钟
        // The value is in seconds and is multiplied into milliseconds, so 86400 becomes 86400000,
        // one day after the epoch. The date is formatted in the device's default time zone, and a
        // non-numeric value throws NumberFormatException.
        return simpleDateFormat.format(new Date(Long.parseLong(time) * 1000));
    }


    @Override
    public void onOperateStatusChanged() {

    }

    @Override
    public void doIncrease(int position, View showCountView) {
        // Callback from TcmDrugAdapter. It raises the row's integer num and writes it into the
        // count view directly. The totals are recomputed from shop_price and fuyongtianshu, which
        // this callback does not change.
        TcmStateList tcmStateList = tcmStateLists.get(position);
        int count = tcmStateList.getNum();
        count++;
        tcmStateList.setNum(count);
        TextView textView = (TextView) showCountView;
        textView.setText(count + "");

        tcmDrugAdapter.notifyDataSetChanged();

        onTotalPriceChange();

    }

    @Override
    public void doDecrease(int position, View showCountView) {
        TcmStateList cartProInfo = tcmStateLists.get(position);
        int count = cartProInfo.getNum();
        // num never goes below 1 through this path.
        if (count == 1) {
            return;
        }
        count--;
        cartProInfo.setNum(count);
        TextView textView = (TextView) showCountView;
        textView.setText(count + "");

        tcmDrugAdapter.notifyDataSetChanged();

        onTotalPriceChange();
    }

    @Override
    public void childDelete(int position) {
        TcmStateList cartProInfo = tcmStateLists.get(position);
        // Deselects rather than removes: state 0 marks the row as not chosen, and the row stays in
        // the list that the cart adapter shows.
        cartProInfo.setState(0);
        tcmDrugAdapter.notifyDataSetChanged();
    }


    /**
     * 按所有子项的总高度设置ListView的高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; for example, three rows of 40 px with a 2 px
        // divider give 124 px.
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key discards the rows in the shared list before closing, so they do not
        // reappear next time.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            App.tcmStateLists.clear();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker edits App.tcmStateLists. On RESULT_OK the cart adapter is pointed at that
        // list and the totals are recomputed; other results leave the rows as they were.
        if (requestCode == reqCode) {
            if (resultCode == RESULT_OK) {
                tcmDetailAdapter.setNewData(App.tcmStateLists);
                onTotalPriceChange1();
            }
        }
    }

    private void showEditDialog() {
        // Builds a bottom sheet for the dose count and usage: a full-width dialog that slides up
        // from the bottom. Its counters start from the layout's text, except the dose count, which
        // starts from drugNum when that is set.
        Dialog dialog = new Dialog(this, R.style.QMUI_Dialog);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_tcm_medical_edit_layout, null);
        dialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        Window window = dialog.getWindow();
        Objects.requireNonNull(window).setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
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
        TextView tvTerm = dialog.findViewById(R.id.tv_time);
        TextView tvFrequency = dialog.findViewById(R.id.tv_frequency);
        TextView tvFrequency1 = dialog.findViewById(R.id.tv_frequency1);
        TextView tvDay = dialog.findViewById(R.id.tv_day);
        TextView tvTermValue1 = dialog.findViewById(R.id.tv_time_value1);
        TextView tvTermValue = dialog.findViewById(R.id.tv_time_value);
        TextView tvUnitValue = dialog.findViewById(R.id.tv_unit_value);

        if (!TextUtils.isEmpty(drugNum)) {
            tvShowNum.setText(drugNum);
        }

        // The resource arrays are the fallback; the server lists from getDanwei replace them once
        // loaded. Each choice view starts at the first item.
        mItems = getResources().getStringArray(R.array.drug_unit);
        if (drugUnit != null && drugUnit.size() > 0) {
            mItems = drugUnit.toArray(new String[0]);
        }
        tvUnit.setText(mItems[0]);

        mItems2 = getResources().getStringArray(R.array.drug_term);
        if (drugTerm != null && drugTerm.size() > 0) {
            mItems2 = drugTerm.toArray(new String[0]);
        }
        tvTerm.setText(mItems2[0]);

        // Each minus button stops at 1 and each plus button has no upper limit. The counters parse
        // their own text, so they rely on it being an integer.
        btnNumSub.setOnClickListener(view1 -> {
            Integer integer = Integer.valueOf(tvShowNum.getText().toString());
            if (integer == 1) return;
            integer = integer - 1;
            tvShowNum.setText(String.valueOf(integer));
        });

        btnNumAdd.setOnClickListener(view1 -> {
            Integer integer = Integer.valueOf(tvShowNum.getText().toString());
            integer = integer + 1;
            tvShowNum.setText(String.valueOf(integer));
        });

        btnAdd1.setOnClickListener(view1 -> {
            Integer integer = Integer.valueOf(tvDay.getText().toString());
            integer = integer + 1;
            tvDay.setText(String.valueOf(integer));
        });

        btnSub1.setOnClickListener(view1 -> {
            Integer integer = Integer.valueOf(tvDay.getText().toString());
            if (integer == 1) return;
            integer = integer - 1;
            tvDay.setText(String.valueOf(integer));
        });

        btnAdd2.setOnClickListener(view1 -> {
            Integer integer = Integer.valueOf(tvTermValue1.getText().toString());
            integer = integer + 1;
            tvTermValue1.setText(String.valueOf(integer));
        });

        btnSub2.setOnClickListener(view1 -> {
            Integer integer = Integer.valueOf(tvTermValue1.getText().toString());
            if (integer == 1) return;
            integer = integer - 1;
            tvTermValue1.setText(String.valueOf(integer));
        });

        btnAdd3.setOnClickListener(view1 -> {
            Integer integer = Integer.valueOf(tvTermValue.getText().toString());
            integer = integer + 1;
            tvTermValue.setText(String.valueOf(integer));
        });

        btnSub3.setOnClickListener(view1 -> {
            Integer integer = Integer.valueOf(tvTermValue.getText().toString());
            if (integer == 1) return;
            integer = integer - 1;
            tvTermValue.setText(String.valueOf(integer));
        });

        btnAdd4.setOnClickListener(view1 -> {
            Integer integer = Integer.valueOf(tvUnitValue.getText().toString());
            integer = integer + 1;
            tvUnitValue.setText(String.valueOf(integer));
        });

        btnSub4.setOnClickListener(view1 -> {
            Integer integer = Integer.valueOf(tvUnitValue.getText().toString());
            if (integer == 1) return;
            integer = integer - 1;
            tvUnitValue.setText(String.valueOf(integer));
        });

        btnDelete.setVisibility(View.GONE);

        // Saving stores the count and the assembled usage string: day, term, value1, frequency1, a
        // comma, value, frequency, unit value, unit. Integer.valueOf normalises the count, so "03"
        // becomes "3". The totals are recomputed because drugNum multiplies the drug total.
        btnSave.setOnClickListener(view12 -> {
            dialog.dismiss();
            drugNum = String.valueOf(Integer.valueOf(tvShowNum.getText().toString()));
            drugUsage = tvDay.getText().toString() + tvTerm.getText().toString() + tvTermValue1.getText().toString() +
                    tvFrequency1.getText().toString() + "," + tvTermValue.getText().toString() +
                    tvFrequency.getText().toString() + tvUnitValue.getText().toString()
                    + tvUnit.getText().toString();
            etNum.setText(drugNum + "付" + "," + drugUsage);
            onTotalPriceChange1();
        });

        // Tapping a choice view opens a single-choice list of its current options.
        tvTerm.setOnClickListener(view1 -> showSingleChoiceDialog(mItems2, tvTerm));

        tvUnit.setOnClickListener(view1 -> showSingleChoiceDialog(mItems, tvUnit));
    }

    /**
     * 单选列表对话框
     */
    private void showSingleChoiceDialog(String[] items, TextView textView) {
        // The first item is always shown checked, whatever the view currently holds. Picking an
        // item writes it into textView and closes the list.
        new QMUIDialog.CheckableDialogBuilder(this)
                .setCheckedIndex(0)
                .addItems(items, (dialog, which) -> {
                    textView.setText(items[which]);
                    dialog.dismiss();
                })
                .create(R.style.QMUI_Dialog).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the two Rx requests so their callbacks do not touch views after the screen is
        // gone.
        cancelDispose(getDanweiObj);
        cancelDispose(getSignObj);
    }
}
