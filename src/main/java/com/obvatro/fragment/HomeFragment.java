/*
 * Builds the home tab from five module tiles and a lower area that switches between a child
 * RecyclerViewFragment and a paged message list. onCreateView wires the grid and the list, adds
 * the child fragment only on a fresh start, and shows the consultations first. onResume then
 * refreshes both unread-count calls and reloads the messages from page 1. Requests go through
 * RxNet with one key object per request kind, and onDestroy cancels all four by those keys. The
 * modules list is shared: initModules fixes its order, and the count callbacks write into it by
 * the MODULE_ indexes.
 */
package com.obvatro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.adapter.HomeAdapter;
import com.obvatro.adapter.MsgAdapter;
import com.obvatro.controller.MsgDetailActivity;
import com.obvatro.controller.ReportListActivity;
import com.obvatro.controller.VideoInquiryActivity;
import com.obvatro.controller.VoiceInquiryActivity;
import com.obvatro.entity.HomeMessageEntity;
import com.obvatro.entity.HomeModuleEntity;
import com.obvatro.entity.MessageCountEntity;
import com.obvatro.entity.MsgEntity;
import com.obvatro.http.ApiManager;
import com.obvatro.http.RxNet;
import com.obvatro.http.RxNetCallBack;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home tab: a grid of modules with their unread counts, and below it either the picture
 * consultations (a RecyclerViewFragment of type "picture") or the doctor's messages. The phone,
 * video and report modules open their screens; the picture and message modules switch the list
 * below.
 */
public class HomeFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Page length sent to the server; a shorter page means there is no more data.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Module positions in the grid.
     */
    private static final int MODULE_PICTURE = 0;
    private static final int MODULE_VOICE = 1;
    private static final int MODULE_VIDEO = 2;
    private static final int MODULE_REPORT = 3;
    private static final int MODULE_MSG = 4;

    /**
     * Filled once in initModules and changed in place by the count callbacks. Its order must match
     * the MODULE_ constants, because both the click switch and setNum use them as list indexes.
     */
    private final List<HomeModuleEntity> modules = new ArrayList<>();
    private HomeAdapter homeAdapter;
    private MsgAdapter msgAdapter;
    private TextView tvListTitle;
    private FrameLayout flInquiry;
    private RecyclerView rvMsg;
    /**
     * Next message page to request. It is reset to 1 on resume and advanced by one after each
     * successful load.
     */
    private int msgPage = 1;
    /**
     * Used only as keys for addDispose and cancelDispose. Each request kind has its own key, and
     * onDestroy cancels all four.
     */
    private Object getMessageObj = new Object();
    private Object getUnreadCountObj = new Object();
    private Object getMsgListObj = new Object();
    private Object readFlagObj = new Object();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_layout, container, false);
        QMUITopBarLayout topbar = view.findViewById(R.id.topbar);
        topbar.setTitle("首页");
        tvListTitle = view.findViewById(R.id.tv_list_title);
        flInquiry = view.findViewById(R.id.fl_inquiry);
        rvMsg = view.findViewById(R.id.rv_msg);
        initModules(view);
        initMsgList(inflater);
        // Only on a fresh start. After a restore, the child FragmentManager brings the picture
        // fragment back itself, and adding it again would place a second one in the container.
        if (savedInstanceState == null) {
            RecyclerViewFragment pictureFragment = new RecyclerViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "picture");
            pictureFragment.setArguments(bundle);
            // The child reads "type" in its onCreate and sends it as the consultation type in
            // every query.
            getChildFragmentManager().beginTransaction().replace(R.id.fl_inquiry, pictureFragment).commit();
        }
        // Starts with the consultations showing and the message list gone.
        showMsgList(false);
        return view;
    }

    private void initModules(View view) {
        // Same order as the MODULE_ positions.
        modules.add(new HomeModuleEntity(R.drawable.icon_service_pic, "图文问诊", 0));
        modules.add(new HomeModuleEntity(R.drawable.icon_service_voice, "电话问诊", 0));
        modules.add(new HomeModuleEntity(R.drawable.icon_service_video, "视频问诊", 0));
        modules.add(new HomeModuleEntity(R.drawable.icon_check_small, "检查报告", 0));
        modules.add(new HomeModuleEntity(R.drawable.icon_system_logo, "消息通知", 0));
        RecyclerView rvModule = view.findViewById(R.id.rv_module);
        // One span per module, so all five tiles sit in a single row.
        rvModule.setLayoutManager(new GridLayoutManager(getActivity(), modules.size()));
        homeAdapter = new HomeAdapter(R.layout.item_home_module_layout, modules);
        rvModule.setAdapter(homeAdapter);
        homeAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            // A tap that DoubleUtils reports as a fast repeat is dropped, so one tap opens a
            // screen only once.
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // position is the index in modules, so the cases depend on the order set above. For
            // example, a tap on the fifth tile (position 4) shows the messages.
            switch (position) {
                case MODULE_PICTURE:
                    showMsgList(false);
                    break;
                case MODULE_VOICE:
                    openList(VoiceInquiryActivity.class, "电话问诊");
                    break;
                case MODULE_VIDEO:
                    openList(VideoInquiryActivity.class, "视频问诊");
                    break;
                case MODULE_REPORT:
                    openList(ReportListActivity.class, "检查报告");
                    break;
                case MODULE_MSG:
                    showMsgList(true);
                    break;
            }
        });
    }

    private void openList(Class<?> cls, String title) {
        // The target activity receives the tile's label under the "title" extra.
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void initMsgList(LayoutInflater inflater) {
        rvMsg.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Starts with no rows; the first successful getMsgData fills it through setNewData.
        msgAdapter = new MsgAdapter(R.layout.item_msg_layout, null);
        // A load-more scroll calls onLoadMoreRequested, which fetches the page that msgPage holds.
        msgAdapter.setOnLoadMoreListener(this, rvMsg);
        rvMsg.setAdapter(msgAdapter);
        msgAdapter.setEmptyView(inflater.inflate(R.layout.empty_view_layout, null, false));
        // Row taps and child-view taps take the same path. openMsg returns early on a null item.
        msgAdapter.setOnItemClickListener((adapter, itemView, position) -> openMsg(msgAdapter.getItem(position)));
        msgAdapter.setOnItemChildClickListener((adapter, itemView, position) -> openMsg(msgAdapter.getItem(position)));
    }

    /**
     * Shows the messages (true) or the picture consultations (false) below the modules.
     */
    private void showMsgList(boolean showMsg) {
        // Only visibility changes. Both lists keep their data and the child fragment stays
        // attached, so switching back shows them without a reload.
        tvListTitle.setText(showMsg ? "消息通知" : "图文问诊");
        rvMsg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
        flInquiry.setVisibility(showMsg ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens a message's detail; an unread one is marked read first.
     */
    private void openMsg(MsgEntity.DataBean.ListBean item) {
        if (item == null || DoubleUtils.isFastDoubleClick()) {
            return;
        }
        // readFlag is fired without waiting for its result, and the detail screen opens at once.
        // The tile's unread count changes only through getUnreadCount on the next resume.
        if (!item.isReadFlag()) {
            readFlag(item);
        }
        Intent intent = new Intent(getActivity(), MsgDetailActivity.class);
        intent.putExtra("item", item);
        startActivity(intent);
    }

    /**
     * Counts and messages are loaded again on every resume, so what was read or handled on the
     * screens opened from here shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        getModuleCount();
        getUnreadCount();
        // Reset before the load so that the reply replaces the rows instead of being appended.
        msgPage = 1;
        getMsgData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels what each request method registered under its key.
        cancelDispose(getMessageObj);
        cancelDispose(getUnreadCountObj);
        cancelDispose(getMsgListObj);
        cancelDispose(readFlagObj);
    }

    /**
     * Returns a new object on every call, so requests never share fields. Callers add their own
     * keys to the returned object.
     */
    private JSONObject userObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Utils.getUserId(requireContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The unread counts of the consultation and report modules.
     */
    private void getModuleCount() {
        // This reply carries counts for four tiles; the fifth tile (messages) is filled by
        // getUnreadCount.
        Disposable disposable = RxNet.request(ApiManager.getInstance().getMessage(getRequestBody(userObject())), new RxNetCallBack<HomeMessageEntity.DataBean>() {
            @Override
            public void onSuccess(HomeMessageEntity.DataBean data) {
                // A null payload leaves the tiles showing their previous counts.
                if (data == null) {
                    return;
                }
                modules.get(MODULE_PICTURE).setNum(data.getPictureCount());
                modules.get(MODULE_VOICE).setNum(data.getVoiceCount());
                modules.get(MODULE_VIDEO).setNum(data.getVideoCount());
                modules.get(MODULE_REPORT).setNum(data.getReportCount());
                // Refreshes the whole grid, because up to four tiles can change at once.
                homeAdapter.notifyDataSetChanged();
            }

            // On failure the tiles keep their last counts.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
        addDispose(getMessageObj, disposable);
    }

    /**
     * The unread count of the message module.
     */
    private void getUnreadCount() {
        Disposable disposable = RxNet.request(ApiManager.getInstance().getMessageUnreadCount(getRequestBody(userObject())), new RxNetCallBack<MessageCountEntity.DataBean>() {
            @Override
            public void onSuccess(MessageCountEntity.DataBean data) {
                if (data == null) {
                    return;
                }
                // Sets only the message tile (index 4); the other four are set by getModuleCount.
                modules.get(MODULE_MSG).setNum(data.getCount());
                homeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        addDispose(getUnreadCountObj, disposable);
    }

    /**
     * Posts user_id, pageIndex and pageSize to getPayOrder, and fills the message list from the
     * reply.
     */
    private void getMsgData() {
        JSONObject jsonObject = userObject();
        try {
            jsonObject.put("pageIndex", msgPage);
            jsonObject.put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().getPayOrder(getRequestBody(jsonObject)), new RxNetCallBack<MsgEntity.DataBean>() {
            @Override
            public void onSuccess(MsgEntity.DataBean data) {
                List<MsgEntity.DataBean.ListBean> list = data == null ? null : data.getList();
                // Page 1 replaces the rows; a null list then leaves the list empty and brings up
                // the empty view. Later pages append, and a null list on a later page adds
                // nothing.
                if (msgPage == 1) {
                    msgAdapter.setNewData(list);
                } else if (list != null) {
                    msgAdapter.addData(list);
                }
                // For example, a reply of 10 rows keeps load-more on. A reply of 7 rows, or none,
                // ends it, and loadMoreEnd(true) hides the end footer.
                if (list == null || list.size() < PAGE_SIZE) {
                    msgAdapter.loadMoreEnd(true);
                } else {
                    msgAdapter.loadMoreComplete();
                }
                // The page advances only after a success, so a failed load-more asks for the
                // same page again.
                msgPage++;
            }

            @Override
            public void onFailure(int code, String msg) {
                // Shows the adapter's load-failed footer; the rows already shown stay.
                msgAdapter.loadMoreFail();
            }
        });
        addDispose(getMsgListObj, disposable);
    }

    @Override
    public void onLoadMoreRequested() {
        // Loads msgPage, which already points one past the last page received.
        getMsgData();
    }

    /**
     * Marks one message read (/message/read).
     */
    private void readFlag(MsgEntity.DataBean.ListBean item) {
        // Sends user_id and the message id. The reply is ignored either way, so the row's read
        // state on screen changes only after a later reload.
        JSONObject jsonObject = userObject();
        try {
            jsonObject.put("id", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Disposable disposable = RxNet.request(ApiManager.getInstance().readFlag(getRequestBody(jsonObject)), new RxNetCallBack<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        addDispose(readFlagObj, disposable);
    }
}
