/*
 * Lets the doctor tick or untick drugs in the shared drug list App.tcmStateLists, shown as a grid
 * of check boxes. It can also open a bottom search dialog that queries the server on every edit of
 * its text. Drugs ticked in the dialog wait in guodutcmStateLists until OK, then are applied to
 * the grid list by goods_id. getInfo must have fetched the hospital id that seek sends with each
 * search. Leaving by the back icon, the submit text or the Back key writes the list to
 * App.tcmStateLists, reopens the sheet chosen by chufangType with the received extras, and
 * finishes this screen.
 */
package com.obvatro.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.app.App;
import com.obvatro.entity.Prescription;
import com.obvatro.entity.TcmStateList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ModifySelectedTcmActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.gv_label)
    private GridView gvLabel;
    @ViewInject(R.id.iv_lable_back)
    private ImageView ivLableBack;
    @ViewInject(R.id.tv_submit_recipe)
    private TextView tvLabelSubmit;
    @ViewInject(R.id.et_search_tcm)
    private EditText etSearchTcm;


    /**
     * Holds the list object App.tcmStateLists referred to when the activity was built, so state
     * changes made through the adapters land in that object directly.
     */
    private List<TcmStateList> tcmStateLists = App.tcmStateLists;
    /**
     * Results for the current keyword, refilled by seek and shown by SearchLabelAdapter; the list
     * object is also the tag of seek's requests.
     */
    private List<TcmStateList>  searchtcmStateLists=new ArrayList<>();
    /**
     * Drugs ticked in the open search dialog, kept apart from the grid list until OK is pressed.
     */
    private List<TcmStateList>  guodutcmStateLists=new ArrayList<>();

    private LabelAdapter labelAdapter;
    /**
     * The extras are only carried through and passed back unchanged when leaving; doctor_id comes
     * from the "login" preferences and is null if never stored.
     */
    private String patient_id, diagnosis, doctorAdvice, drugUsage, money, drugNum, doctor_id;
    /**
     * "3" when opened from the decoction sheet (TCMDrinkPrescriptionActivity), else herbal: picks
     * the sheet to return to and the catalogue searched.
     */
    private String chufangType;

    private Dialog dialog;
    private View inflate;
    private TextView tvOk;
    private EditText etDialogSearchTcm;
    private GridView gvSearchTcm;
    private SearchLabelAdapter searchLabelAdapter;
    private RequestQueue requestQueue;
    private TcmStateList tcmStateList;
    private Gson gson;
    /**
     * Set only when getInfo's response has code 200; network failures, other codes and bad JSON
     * leave it as it was.
     */
    private String hospitalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_management);
        x.view().inject(this);
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        doctor_id = sp.getString("doctor_id", null);
        Intent intent = getIntent();
        patient_id = intent.getStringExtra("patient_id");
        doctorAdvice = intent.getStringExtra("doctor_advice");
        diagnosis = intent.getStringExtra("diagnosis");
        drugUsage = intent.getStringExtra("drug_usage");
        money = intent.getStringExtra("money");
        drugNum = intent.getStringExtra("drug_num");
        chufangType = intent.getStringExtra("chufangType");
        // One queue serves both getInfo and seek; seek relies on it to cancel its older requests
        // by tag.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        // getInfo only enqueues a request, so the hospital id arrives later; the grid adapter is
        // set up before any click can use labelAdapter.
        getInfo();
        setListener();
        setAdapter();
    }

    private void getInfo() {
        // The answer's data is parsed into a Prescription, and only the doctor's hospital id is
        // kept from it.
        String url = "https://api.clinic-app.example/app_api/prescription.php?act=getInfo&userId=" + patient_id
                + "&doctorId=" + doctor_id;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        Prescription prescription = gson.fromJson(jsonObject.getString("data"), Prescription.class);
                        hospitalId = prescription.getDoctorInfo().getHospital_id();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        requestQueue.add(stringRequest);
    }

    private void setAdapter() {
        // The adapter wraps the same list, so ticking a row changes the state of the drug objects
        // in tcmStateLists itself.
        labelAdapter = new LabelAdapter(this, tcmStateLists);
        gvLabel.setAdapter(labelAdapter);
    }

    private void setListener() {
        ivLableBack.setOnClickListener(this);
        tvLabelSubmit.setOnClickListener(this);
        // A click on the search field opens the search dialog.
        etSearchTcm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search_tcm:
                // Each opening starts with no picks: those of an earlier one were confirmed or
                // dropped then, and must not tick again drugs unticked since.
                guodutcmStateLists.clear();
                // A new dialog and view are built on each click, and the fields for the earlier
                // ones are replaced.
                dialog = new Dialog(ModifySelectedTcmActivity.this, R.style.ActionSheetDialogStyle);
                inflate = LayoutInflater.from(ModifySelectedTcmActivity.this).inflate(R.layout.layout_dialog_tcm_search, null);
                etDialogSearchTcm = inflate.findViewById(R.id.et_dialog_search_tcm);
                tvOk = inflate.findViewById(R.id.tv_ok);
                tvOk.setOnClickListener(v1 -> {
                    // Search results are separate objects parsed from the server, so they are
                    // matched to the grid list by goods_id. For example, a pick with id "17" sets
                    // state 1 on the grid drug with id "17". A pick whose id is not in the grid
                    // list changes nothing, because no drug is added.
                    for (int i = 0; i < guodutcmStateLists.size(); i++) {
                        for (int j = 0; j < tcmStateLists.size(); j++) {
                            if(guodutcmStateLists.get(i).getGoods_id().equals(tcmStateLists.get(j).getGoods_id())){
                                tcmStateLists.get(j).setState(1);
                            }
                        }
                    }
                    // Rebinds the grid so the newly ticked drugs show as checked before the dialog
                    // closes.
                    labelAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                });
                gvSearchTcm = inflate.findViewById(R.id.gv_search_tcm);
                etDialogSearchTcm.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Runs on every edit, including one that empties the field; the empty text
                        // then becomes the keyword.
                        String name = ModifySelectedTcmActivity.this.etDialogSearchTcm.getText().toString();
                        seek(name);
                        // Gives the cleared result list a fresh adapter right away; seek's answer
                        // later fills the list and notifies whichever adapter searchLabelAdapter
                        // names at that moment.
                        setSearchAdapter();
                    }
                });

                dialog.setContentView(inflate);
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // With bottom gravity, y moves the dialog 20 pixels up from the bottom edge.
                lp.y = 20;
                dialogWindow.setAttributes(lp);
                dialog.show();
                break;
            case R.id.iv_lable_back:
            case R.id.tv_submit_recipe:
                // Stores the edited list back, then opens the sheet with the received extras;
                // finish removes this screen so Back from the sheet does not return here.
                App.tcmStateLists = tcmStateLists;
                Intent intent = new Intent(ModifySelectedTcmActivity.this, sheetClass());
                intent.putExtra("patient_id", patient_id);
                intent.putExtra("doctor_advice", doctorAdvice);
                intent.putExtra("diagnosis", diagnosis);
                intent.putExtra("drug_usage", drugUsage);
                intent.putExtra("money", money);
                intent.putExtra("drug_num", drugNum);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Only chufangType "3" leads to the decoction sheet; any other value, null included, leads to
     * TCMPrescriptionActivity.
     */
    private Class<?> sheetClass() {
        return "3".equals(chufangType) ? TCMDrinkPrescriptionActivity.class : TCMPrescriptionActivity.class;
    }

    private void setSearchAdapter() {
        searchLabelAdapter=new SearchLabelAdapter(this,searchtcmStateLists);
        gvSearchTcm.setAdapter(searchLabelAdapter);

    }


    private void seek(String drugName) {
        searchtcmStateLists.clear();
        // Uses the same "3" test as sheetClass, so the catalogue searched matches the sheet being
        // edited: "3" for decoction, "2" otherwise.
        String yaopinType = "3".equals(chufangType) ? "3" : "2";
        String page="1";
        // Page 1 with a limit of 10000 asks for all matches in one response.
        String pageLimit="10000";
        // Only the keyword is passed through Uri.encode, so spaces and Chinese text reach the
        // server intact; the other values are added as they are.
        String url = "https://api.clinic-app.example/app_api/prescription.php?act=ypSearch&doctorId=" + doctor_id
                + "&hospitalId=" + hospitalId + "&yaopinType=" + yaopinType + "&page=" + page
                + "&pageLimit=" + pageLimit + "&keyword=" + Uri.encode(drugName);
        // The method is POST, but every parameter travels in the URL query, since no body
        // parameters are supplied.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            // Each array element becomes a TcmStateList and is appended to the
                            // result list, then the dialog grid is refreshed once.
                            tcmStateList = gson.fromJson(data.getJSONObject(i).toString(), TcmStateList.class);
                            searchtcmStateLists.add(tcmStateList);
                        }
                        searchLabelAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Only the latest keyword's answer fills the list: an older one still on its way is dropped.
        requestQueue.cancelAll(searchtcmStateLists);
        // The tag is the result list, the same object cancelAll is given above, which is how the
        // next call finds this request.
        stringRequest.setTag(searchtcmStateLists);
        requestQueue.add(stringRequest);
    }

    /**
     * Binds the grid list; map records which positions are shown checked.
     */
    public class LabelAdapter extends BaseAdapter {

        private List<TcmStateList> tcmStateLists;
        private Context context;
        private Map<Integer, Boolean> map = new HashMap<>();

        public LabelAdapter(Context context, List<TcmStateList> tcmStateLists) {
            this.context = context;
            this.tcmStateLists = tcmStateLists;
        }

        @Override
        public int getCount() {
            return tcmStateLists.size();
        }

        @Override
        public TcmStateList getItem(int i) {
            return tcmStateLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(context, R.layout.item_label, null);
                holder = new ViewHolder();
                holder.ckLabel = (CheckBox) view.findViewById(R.id.label);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final TcmStateList tcmStateList = tcmStateLists.get(position);

            // The listener is attached before setChecked below, so those calls reach the listener
            // for this position's drug. That listener writes the same state back, rather than
            // changing the drug this recycled row showed before.
            holder.ckLabel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                    if (b == true) {
                        tcmStateList.setState(1);
                        map.put(position, true);
                    } else {
                        tcmStateList.setState(0);
                        map.remove(position);
                    }
                }
            });

            // The row text shows the name, price and getOtc value under the labels shown.
            String text = "药名：" + tcmStateList.getGoods_name() + "\n价格：" + tcmStateList.getShop_price() + "/元\n厂家：" + tcmStateList.getOtc();
            holder.ckLabel.setText(text);
            // After this branch, map holds the position exactly when the state is 1, so the map
            // test below gives the check box the same value again.
            if (tcmStateList.getState() == 1) {
                holder.ckLabel.setChecked(true);
                map.put(position, true);
            } else {
                holder.ckLabel.setChecked(false);
                map.remove(position);
            }
            if (map != null && map.containsKey(position)) {//根据map中是否包含该位置设置是否选中
                holder.ckLabel.setChecked(true);
            } else {
                holder.ckLabel.setChecked(false);
            }
            log("---------------" + map.toString());
            return view;
        }

        class ViewHolder {
            CheckBox ckLabel;
        }
    }


    /**
     * Binds search results; a row's tick means its drug is in guodutcmStateLists.
     */
    public class  SearchLabelAdapter extends BaseAdapter {

        private List<TcmStateList> tcmDrugs;
        private   Context context;

        public SearchLabelAdapter(Context context,List<TcmStateList> tcmDrugs) {
            this.context=context;
            this.tcmDrugs=tcmDrugs;
        }

        @Override
        public int getCount() {
            return tcmDrugs.size();
        }

        @Override
        public TcmStateList getItem(int position) {
            return tcmDrugs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_label, null);
                holder = new ViewHolder();
                holder.ckLabel = convertView.findViewById(R.id.label);
                convertView.setTag(holder);
            }

            // Read from the tag for both new and recycled rows, since a new row was tagged just
            // above.
            holder = (ViewHolder) convertView.getTag();
            final TcmStateList tcmDrug = tcmDrugs.get(position);

            String text = "药名：" + tcmDrug.getGoods_name() + "\n价格：" + tcmDrug.getShop_price() + "/元\n厂家：" + tcmDrug.getOtc();

            holder.ckLabel.setText(text);
            // A recycled row shows whether its own drug is picked, without calling the listener
            // that the row had for its earlier drug.
            holder.ckLabel.setOnCheckedChangeListener(null);
            // Membership uses List.contains, and so TcmStateList's equals.
            holder.ckLabel.setChecked(guodutcmStateLists.contains(tcmDrug));

            holder.ckLabel.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    // A tick adds the drug to the pending picks and an untick removes it; nothing
                    // reaches the grid list until OK.
                    guodutcmStateLists.add(tcmDrug);
                } else {
                    guodutcmStateLists.remove(tcmDrug);
                }
            });

            return convertView;

        }

        class ViewHolder {
            CheckBox ckLabel;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //keyCode返回的是int，返回4说明是Back退出键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Does the same as the back icon, but only on the key-down event; the key is still
            // passed to super after finish.
            App.tcmStateLists = tcmStateLists;
            Intent intent = new Intent(ModifySelectedTcmActivity.this, sheetClass());
            intent.putExtra("patient_id", patient_id);
            intent.putExtra("doctor_advice", doctorAdvice);
            intent.putExtra("diagnosis", diagnosis);
            intent.putExtra("drug_usage", drugUsage);
            intent.putExtra("money", money);
            intent.putExtra("drug_num", drugNum);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
