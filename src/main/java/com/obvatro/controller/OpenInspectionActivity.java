/*
 * Runs the picking step of a check order. Without a place flag it forwards to InspectionActivity
 * and closes. Otherwise it takes any passed picks into the static dataBeans, loads two
 * CheckFragments into one container and switches between them with the radio group. Picks arrive
 * on the bus as POST_CHECK_ITEM and searches go out as SEARCH_CHECK, so the fragments and the
 * activity share only the bus and the static list. The count and the total are recomputed after
 * each change; 检查单 passes a copy of the list on and finishes this screen.
 */
package com.obvatro.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.entity.NewCheckKindListEntity;
import com.obvatro.fragment.CheckFragment;
import com.obvatro.utils.ToastUtil;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 开检查：picks check items for one patient. Extras: "id" the patient id, "type" the place flag
 * ("0" near a hospital, "1" near home, chosen in InspectionActivity) and, when coming back from the
 * order sheet, "dataBeans" the items already on it. Two CheckFragment tabs (检查 type "1", 检验 type
 * "2") list the items; the search box posts SEARCH_CHECK to them and each item picked there arrives
 * on POST_CHECK_ITEM. 检查单 hands the picked items to CheckListDetailActivity.
 */
public class OpenInspectionActivity extends BaseActivity {
    /**
     * The items picked so far; CheckFragment marks these as already chosen. Replaced on every
     * start, so an earlier order never leaks into a new one.
     */
    public static List<NewCheckKindListEntity.DataBean> dataBeans = new ArrayList<>();

    /**
     * The patient id from the intent, passed to each fragment and to the next screens.
     */
    private String patientId;
    /**
     * Place flag "0" or "1"; null or empty means no place has been chosen yet.
     */
    private String type;
    private EditText etSearch;
    private TextView tvCount;
    private TextView tvPrice;
    private CheckFragment checkFragment;
    private CheckFragment checkValidFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        patientId = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        if (TextUtils.isEmpty(type)) {
            // Started straight from a conversation: the place is not chosen yet, so the choice
            // screen (with its own checks) comes first.
            Intent choose = new Intent(this, InspectionActivity.class);
            choose.putExtra("id", patientId);
            startActivity(choose);
            finish();
            return;
        }
        // An unchecked cast of the serialized extra; it is null on a first start.
        List<NewCheckKindListEntity.DataBean> picked = (List<NewCheckKindListEntity.DataBean>) intent.getSerializableExtra("dataBeans");
        dataBeans = picked != null ? picked : new ArrayList<>();
        setContentView(R.layout.activity_open_inspection_layout);
        initView();
        initFragments();
        initListener();
        refreshSelected();
        // Observed with this activity as the lifecycle owner, so picks stop arriving once it is
        // destroyed. Items are appended without a duplicate check, so one item posted twice counts
        // twice.
        LiveEventBus.get("POST_CHECK_ITEM", NewCheckKindListEntity.DataBean.class).observe(this, item -> {
            dataBeans.add(item);
            refreshSelected();
        });
    }

    private void initView() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        QMUITopBarLayout topbar = findViewById(R.id.topbar);
        // Any flag other than "1" is titled as a hospital order.
        topbar.setTitle(TextUtils.equals(type, "1") ? "开检查（居家）" : "开检查（医院）");
        topbar.addLeftBackImageButton().setOnClickListener(v -> onBackPressedSupport());
        etSearch = findViewById(R.id.et_search);
        tvCount = findViewById(R.id.tv_count);
        tvPrice = findViewById(R.id.tv_price);
    }

    private void initFragments() {
        checkFragment = newCheckFragment("1");
        checkValidFragment = newCheckFragment("2");
        // Index 0 shows the 检查 tab first; the 检验 fragment is loaded hidden.
        loadMultipleRootFragment(R.id.fl_content, 0, checkFragment, checkValidFragment);
    }

    /**
     * @param kind the category sent as "type"; the place flag goes as "TYPE".
     */
    private CheckFragment newCheckFragment(String kind) {
        CheckFragment fragment = new CheckFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", kind);
        bundle.putString("TYPE", type);
        bundle.putString("patientId", patientId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initListener() {
        RadioGroup rgType = findViewById(R.id.rg_type);
        rgType.setOnCheckedChangeListener((group, checkedId) -> {
            // showHideFragment shows its first argument and hides the second.
            if (checkedId == R.id.rb_check) {
                showHideFragment(checkFragment, checkValidFragment);
            } else {
                showHideFragment(checkValidFragment, checkFragment);
            }
        });

        QMUIRoundButton btnSearch = findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(v -> search());
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search key is taken here; other actions go on to the default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box shows the whole list again.
                if (TextUtils.isEmpty(s)) {
                    LiveEventBus.get("SEARCH_CHECK", String.class).post("");
                }
            }
        });

        QMUIRoundButton btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(v -> {
            // Ignores a quick double tap, which would otherwise open the sheet twice.
            if (DoubleUtils.isFastDoubleClick()) return;
            if (dataBeans.isEmpty()) {
                ToastUtil.toastShortMessage("请先选择检查项目");
                return;
            }
            Intent intent = new Intent(this, CheckListDetailActivity.class);
            intent.putExtra("id", patientId);
            intent.putExtra("type", type);
            // Copied into an ArrayList, which is Serializable whatever list type dataBeans holds.
            intent.putExtra("dataBeans", (Serializable) new ArrayList<>(dataBeans));
            startActivity(intent);
            // The sheet owns the list from here; its 继续添加 opens a fresh picker with it.
            finish();
        });
    }

    private void search() {
        // Hides the keyboard, then posts the trimmed text to both fragments.
        QMUIKeyboardHelper.hideKeyboard(etSearch);
        LiveEventBus.get("SEARCH_CHECK", String.class).post(etSearch.getText().toString().trim());
    }

    private void refreshSelected() {
        double price = 0.0;
        for (int i = 0; i < dataBeans.size(); i++) {
            // Prices are summed as doubles; 30.5 and 12 give ￥42.50.
            price += dataBeans.get(i).getPrice();
        }
        tvCount.setText("已选" + dataBeans.size() + "项");
        // %.2f formats with the device's default locale.
        tvPrice.setText(String.format("￥%.2f", price));
    }
}
