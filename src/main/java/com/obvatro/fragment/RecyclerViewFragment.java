/*
 * Shows one paged list of consultations, filtered by the "type" argument and an optional "status"
 * argument read in onCreate. onResume restarts at page 1, and getData posts doctorId, type, status
 * and the paging fields to getAdmissionList. refreshAdapter then replaces or appends rows and
 * moves page on. Every successful reply is also posted whole on POST_ADMISSION_NUM. Opening a
 * picture row posts that row on CLEAR_UNREAD_COUNT. Every instance observes that event; those
 * whose type matches mark the row read and reload from page 1.
 */
package com.obvatro.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.InquiryAdapter;
import com.obvatro.controller.AVInquiryActivity;
import com.obvatro.controller.ConversationActivity;
import com.obvatro.entity.InquiryEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.Utils;

import io.reactivex.disposables.Disposable;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One list of consultations of one type ("picture", "voice" or "video") and, when given, one
 * status, page by page from /admission/query. Each load posts the counts on POST_ADMISSION_NUM
 * for the tab badges. A picture row opens the chat with the patient, the others the consultation
 * sheet.
 */
public class RecyclerViewFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Page length sent to the server; a shorter page means there is no more data.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Null when no arguments are given. JSONObject.put with a null value then leaves "type" out of
     * the query, and the CLEAR_UNREAD_COUNT filter matches only items whose type is also null.
     */
    private String type;
    /**
     * -1 when the host gives no "status": then every status of the type is listed.
     */
    private int status = -1;
    /**
     * Next page to request; 1 means the reply replaces the rows.
     */
    private int page = 1;
    private InquiryAdapter inquiryAdapter;
    /**
     * Used only as keys for addDispose and cancelDispose, one per request kind, and both are
     * cancelled in onDestroy.
     */
    private Object getAdmissionListObj = new Object();
    private Object readFlagObj = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            // getInt returns -1 when the key is absent, which matches the field's default.
            status = bundle.getInt("status", -1);
        }
        // Registered once per fragment (its view may be built again in a pager). The chat opened
        // from a row here or from PicDetailInquiryActivity posts its consultation: its unread mark
        // is cleared on the server, and the list shows that on its next load.
        LiveEventBus.get("CLEAR_UNREAD_COUNT", InquiryEntity.DataBean.ListBean.class).observe(this, item -> {
            // Every observing instance receives the same event, so this check leaves an item to
            // the lists of its own type. Each such list then sends its own readFlag for it.
            if (item == null || !TextUtils.equals(item.getType(), type)) {
                return;
            }
            readFlag(item);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_layout, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Starts empty; the first load from onResume fills it.
        inquiryAdapter = new InquiryAdapter(R.layout.item_inquiry_layout, null);
        // A load-more scroll calls onLoadMoreRequested, which requests the current value of page.
        inquiryAdapter.setOnLoadMoreListener(this, recyclerView);
        recyclerView.setAdapter(inquiryAdapter);
        View emptyView = inflater.inflate(R.layout.empty_view_layout, null, false);
        inquiryAdapter.setEmptyView(emptyView);
        initEvent();
        return view;
    }

    private void initEvent() {
        inquiryAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            InquiryEntity.DataBean.ListBean item = inquiryAdapter.getItem(position);
            if (item == null) {
                return;
            }
            // Rows are routed by the item's own type, not by the fragment's type.
            if (TextUtils.equals(item.getType(), "picture")) {
                openChat(item);
            } else {
                // Any type other than picture goes to AVInquiryActivity, with the row passed as
                // the "item" extra.
                Intent intent = new Intent(getActivity(), AVInquiryActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the chat the way RongIM does (the conversation Uri) and hands over the consultation,
     * so that ConversationActivity accepts it and shows its sheet.
     */
    private void openChat(InquiryEntity.DataBean.ListBean item) {
        Uri uri = Uri.parse("rong://" + requireActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", item.getPatientId())
                .appendQueryParameter("title", item.getAlias())
                .build();
        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        intent.setData(uri);
        intent.putExtra("item", item);
        startActivity(intent);
        // Posted after startActivity, so every list of the same type, this one included, sends
        // readFlag for this item.
        LiveEventBus.get("CLEAR_UNREAD_COUNT", InquiryEntity.DataBean.ListBean.class).post(item);
    }

    /**
     * Reloads from page 1 on every resume, so a consultation changed on the screens opened from
     * here shows under its new status on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels what getData and readFlag registered under their keys.
        cancelDispose(getAdmissionListObj);
        cancelDispose(readFlagObj);
    }

    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("doctorId", Utils.getUserId(requireContext()));
            jsonObject.put("type", type);
            // With status -1 the key is left out entirely rather than sent as -1.
            if (status != -1) {
                jsonObject.put("status", status);
            }
            jsonObject.put("pageIndex", page);
            jsonObject.put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getAdmissionList(getRequestBody(jsonObject)), new RxNetCallBack<InquiryEntity.DataBean>() {
            @Override
            public void onSuccess(InquiryEntity.DataBean data) {
                refreshAdapter(data);
                // Posted after the adapter update, on every successful page (later pages too), and
                // even when data is null.
                LiveEventBus.get("POST_ADMISSION_NUM", InquiryEntity.DataBean.class).post(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // page is not advanced, so the footer's retry asks for the same page again.
                // Nothing is posted on POST_ADMISSION_NUM after a failure.
                inquiryAdapter.loadMoreFail();
            }
        });
        addDispose(getAdmissionListObj, disposable);
    }

    /**
     * Page 1 replaces the rows and later pages append; the page advances only after a success,
     * so a failed load-more asks for the same page again.
     */
    private void refreshAdapter(InquiryEntity.DataBean data) {
        List<InquiryEntity.DataBean.ListBean> list = data == null ? null : data.getList();
        if (page == 1) {
            inquiryAdapter.setNewData(list);
        } else if (list != null) {
            inquiryAdapter.addData(list);
        }
        // With PAGE_SIZE 10, a page 1 reply of 10 rows keeps load-more on, and page becomes 2. A
        // reply of 4 rows, or null, ends load-more and hides the footer.
        if (list == null || list.size() < PAGE_SIZE) {
            inquiryAdapter.loadMoreEnd(true);
        } else {
            inquiryAdapter.loadMoreComplete();
        }
        page++;
    }

    @Override
    public void onLoadMoreRequested() {
        getData();
    }

    /**
     * Marks the messages of one picture consultation read (/message/read), then reloads the list
     * so its unread badge goes.
     */
    private void readFlag(InquiryEntity.DataBean.ListBean item) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Utils.getUserId(requireContext()));
            // The consultation id goes under "orderId", whereas HomeFragment sends a message id
            // under "id".
            jsonObject.put("orderId", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().readFlag(getRequestBody(jsonObject)), new RxNetCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // Reloading from page 1 replaces all rows, so rows loaded past the first page are
                // gone until they are scrolled to again.
                page = 1;
                getData();
            }

            // On failure nothing reloads, and the badge stays until the next resume.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
        addDispose(readFlagObj, disposable);
    }
}
