/*
 * Shows one drug's details. onCreate reads the goods_id extra, finds the views, then posts a
 * Volley request for that id. When the reply has code 1, Gson turns its data object into a
 * DrugDetails kept in a field, and setData copies that into the text views and loads the photo
 * with Glide. The views must be found before the request goes out, because the reply callback
 * writes into them. onDestroy stops the queue the request was put on.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.entity.DrugDetails;
import com.obvatro.http.HttpURl;
import com.obvatro.tool.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugDetailsActivity extends BaseActivity {

    /**
     * Only setData fills these, once details arrive; until then each keeps the content the layout
     * gives it.
     */
    private TextView tvAttention;
    private TextView tvTaboo;
    private TextView tvUntowardEffect;
    private TextView tvUsage;
    private TextView tvEffect;
    private TextView tvIndication;
    private TextView tvCharacter;
    private TextView tvElement;
    private TextView tvSize;
    private TextView tvModel;
    private TextView tvUnit;
    private TextView tvSuggestedPrice;
    private TextView tvCommonName;
    private TextView tvTradeName;
    private TextView tvSpecification;
    private TextView tvName;
    private ImageView ivPhoto;
    private ImageView ivBack;

    /**
     * This screen's own queue, made in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    private String goods_id;
    private Gson gson;
    /**
     * Stays null until a reply with code 1 is parsed; setData treats null as nothing to show.
     */
    private DrugDetails drugDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_details);

        RequestManager.initVolley(getApplicationContext());
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();

        Intent intent = getIntent();
        // Null if the caller set no such extra; it is passed into the url builder as it is.
        goods_id = intent.getStringExtra("goods_id");

        // The order matters: the views exist before getDrugDetails sends its request and before
        // setListener uses ivBack.
        initView();
        getDrugDetails();
        setListener();
    }

    private void setListener() {
        ivBack.setOnClickListener(view -> finish());
    }

    private void initView() {
        tvAttention = (TextView) findViewById(R.id.tv_drugdetails_attention);
        tvTaboo = (TextView) findViewById(R.id.tv_drugdetails_taboo);
        tvUntowardEffect = (TextView) findViewById(R.id.tv_drugdetails_untoward_effect);
        tvUsage = (TextView) findViewById(R.id.tv_drugdetails_usage);
        tvEffect = (TextView) findViewById(R.id.tv_drugdetails_effect);
        tvIndication = (TextView) findViewById(R.id.tv_drugdetails_indication);
        tvCharacter = (TextView) findViewById(R.id.tv_drugdetails_character);
        tvElement = (TextView) findViewById(R.id.tv_drugdetails_element);
        tvSize = (TextView) findViewById(R.id.tv_drugdetails_size);
        tvModel = (TextView) findViewById(R.id.tv_drugdetails_model);
        tvUnit = (TextView) findViewById(R.id.tv_drugdetails_unit);
        tvSuggestedPrice = (TextView) findViewById(R.id.tv_drugdetails_suggested_price);
        tvCommonName = (TextView) findViewById(R.id.tv_drugdetails_common_name);
        tvTradeName = (TextView) findViewById(R.id.tv_drugdetails_trade_name);
        tvSpecification = (TextView) findViewById(R.id.tv_drugdetails_specification);
        tvName = (TextView) findViewById(R.id.tv_drugdetails_name);
        ivPhoto = (ImageView) findViewById(R.id.iv_drugdetails_photo);
        ivBack = (ImageView) findViewById(R.id.iv_back);
    }

    private void getDrugDetails() {
        // The "goods_info" action and the id go to HttpURl.getDrugDetails to build the address;
        // this POST adds no body params of its own.
        String url = HttpURl.getDrugDetails("goods_info", goods_id);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getInt throws JSONException if "code" is missing or cannot be read as an
                    // int; the catch below then only logs it, and nothing is shown.
                    int code = jsonObject.getInt("code");
                    // Any other code leaves drugDetails as it was, so setData below returns
                    // without touching the views.
                    if (code == 1) {
                        drugDetails = gson.fromJson(jsonObject.getString("data"), DrugDetails.class);
                    }
                    setData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Volley hands the reply to the listener on the main thread, so the listener can write to
        // the views directly.
        requestQueue.add(stringRequest);
    }

    private void setData() {
        // nothing to show when the server returned no details
        if (drugDetails == null) {
            return;
        }
        // Some views share one source: tvSize and tvSpecification both show getGuige, the latter
        // with a label in front, and tvName and tvTradeName both show getGoods_name.
        tvAttention.setText(drugDetails.getZhuyishixiang());
        tvCharacter.setText(drugDetails.getXingzhuang());
        tvCommonName.setText(drugDetails.getTongyongmingchen());
        tvEffect.setText(drugDetails.getOtc());
        tvElement.setText(drugDetails.getChengfen());
        tvIndication.setText(drugDetails.getGoods_brief());
        tvModel.setText(drugDetails.getJixingcheng());
        tvName.setText(drugDetails.getGoods_name());
        tvSize.setText(drugDetails.getGuige());
        tvSpecification.setText("规格: " + drugDetails.getGuige());
        tvSuggestedPrice.setText(drugDetails.getShop_price());
        tvTaboo.setText(drugDetails.getJinji());
        tvTradeName.setText(drugDetails.getGoods_name());
        tvUnit.setText(drugDetails.getDanwei());
        tvUntowardEffect.setText(drugDetails.getBuliangfanying());
        tvUsage.setText(drugDetails.getHanyupinyin());

        //实例化:原型-》期望图像-》需要加载到的位置
        Glide.with(this)
                .load("https://img.clinic.example/"+drugDetails.getOriginal_img())//传入要加载的图片
                .error(R.drawable.icon_stub)
                .placeholder(R.drawable.icon_stub)
                .into(ivPhoto);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch once the screen is gone.
        requestQueue.stop();
    }
}
