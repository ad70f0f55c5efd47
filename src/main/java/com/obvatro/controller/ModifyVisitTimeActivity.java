/*
 * Shows every visit-time slot the server returns as a checkable list, and ticks in advance the
 * slots passed in the "visit_times" extra. The ids of ticked slots are kept in the set times:
 * filled from the extra at start, then toggled by row clicks through the adapter's
 * OnItemClickListener. Pressing tv_m_time posts doctor_id and the ids joined with commas. On code
 * 0 it goes to VisityTimeActivity; otherwise it shows a failure toast. The Back key returns to
 * VisityTimeActivity without posting.
 */
package com.obvatro.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obvatro.R;
import com.obvatro.entity.Visit_time;
import com.obvatro.entity.Visit_time_all;
import com.obvatro.http.HttpURl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ModifyVisitTimeActivity extends BaseActivity {

    private Gson gson;

    private RequestQueue queue;

    private Visit_time_all visit_time_all;

    /**
     * All slots from the server; the adapter wraps this same list, so filling it and calling
     * notify is enough to show them.
     */
    private List<Visit_time_all> visit_time_alls = new ArrayList<>();
    private String id;
    @ViewInject(R.id.rv_modify_visit)
    private RecyclerView rvModifyVisit;
    private LinearLayoutManager linearLayoutManager;
    private ModifyVisitimeAdapter modifyVisitimeAdapter;
    @ViewInject(R.id.tv_m_time)
    private TextView tvMTime;
    /**
     * Slot ids to submit. Ids passed in stay here even if the server list lacks them. HashSet
     * iteration has no set order, so neither does the joined string.
     */
    private HashSet times = new HashSet();

    /**
     * Slots passed in by the caller, used only to tick matching rows once the server list arrives.
     */
    private List<Visit_time> visitTimeAllsParent = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_visit_time);
        Intent intent = getIntent();
        if (null != intent) {
            // A missing or empty extra leaves both the set and visitTimeAllsParent empty, so
            // nothing starts ticked.
            List<Visit_time> visit_times = (List<Visit_time>) intent.getSerializableExtra("visit_times");
            if (null != visit_times && visit_times.size() > 0) {
                visitTimeAllsParent.addAll(visit_times);
                for (int i = 0; i < visit_times.size(); i++) {
                    times.add(visit_times.get(i).getId());
                }
            }

        }

        x.view().inject(this);
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        id = sp.getString("doctor_id", null);
        queue = Volley.newRequestQueue(getApplicationContext());
        gson = new Gson();
        // getAllVisit only enqueues a request, so the adapter starts empty. setListener runs after
        // setAdapter, so modifyVisitimeAdapter is non-null when the click listener is set.
        getAllVisit();
        setAdapter();
        setListener();
    }

    private void getAllVisit() {
        String url = HttpURl.getZongVisitTime();
        StringRequest stringRequest = new StringRequest(url, s -> {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                // Code 0 is success for this call; other codes and JSON errors leave the list
                // empty, and network errors are ignored.
                if (code == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String json = jsonArray.getJSONObject(i).toString();
                        visit_time_all = gson.fromJson(json, Visit_time_all.class);
                        visit_time_alls.add(visit_time_all);
                    }
                    // Ticks each loaded slot whose id equals a passed slot's id; TextUtils.equals
                    // also treats two null ids as equal. For example, passed ids {"2","5"} and
                    // loaded ids "1" to "7" tick the rows for "2" and "5".
                    if (!visitTimeAllsParent.isEmpty() && !visit_time_alls.isEmpty()) {
                        for (int i = 0; i < visitTimeAllsParent.size(); i++) {
                            for (int j = 0; j < visit_time_alls.size(); j++) {
                                Visit_time_all visit_time_all1 = visit_time_alls.get(j);
                                if (TextUtils.equals(visit_time_all1.getId(), visitTimeAllsParent.get(i).getId())) {
                                    visit_time_all1.setCheck(true);
                                }
                                Log.e("TAG", "onResponse: " + visit_time_all1.toString());
                            }
                        }
                    }
                    modifyVisitimeAdapter.notifyDataSetChanged();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, volleyError -> {

        });
        queue.add(stringRequest);
    }

    private void setAdapter() {
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        modifyVisitimeAdapter = new ModifyVisitimeAdapter(this, visit_time_alls);
        rvModifyVisit.setLayoutManager(linearLayoutManager);
        rvModifyVisit.setAdapter(modifyVisitimeAdapter);
    }

    private void setListener() {
        tvMTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("visitlog", "onClick");
                // The body comes from getParams below, which reads times at send time, so clicks
                // made before sending count.
                String url = HttpURl.modifyVisitTime();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            // Only code 0 leaves the screen; any other code, like a network error,
                            // keeps the choices so the doctor can send again.
                            if (code == 0) {
                                Toast.makeText(ModifyVisitTimeActivity.this, "修改出诊时间成功", Toast.LENGTH_SHORT).show();
                                Intent new_intent = new Intent(ModifyVisitTimeActivity.this, VisityTimeActivity.class);
                                startActivity(new_intent);
                                finish();
                            } else {
                                Toast.makeText(ModifyVisitTimeActivity.this, "修改出诊时间失败,请重新选择", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("visitlog", "onErrorResponse=" + volleyError);
                        Toast.makeText(ModifyVisitTimeActivity.this, "修改出诊时间失败,请重新选择", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        map.put("doctor_id", id);
                        Iterator iterator = times.iterator();

                        Log.e("visitlog", "id=" + id + ", time=" + times);
                        // Every id gets a trailing comma, and the last comma is cut off: ids "3"
                        // and "8" give "3,8," then "3,8". An empty set sends an empty string.
                        StringBuilder sb = new StringBuilder();
                        while (iterator.hasNext()) {
                            sb.append(iterator.next() + ",");
                        }
                        String str;
                        if (sb.toString().isEmpty()) {
                            str = "";
                        } else {
                            str = sb.toString().substring(0, sb.lastIndexOf(","));
                        }
                        Log.e("visitlog", "id=" + id + ", time=" + str);
                        map.put("visit_time", str);
                        return map;
                    }
                };
                queue.add(stringRequest);
            }
        });

        // Always true here, because setAdapter has already run.
        if (modifyVisitimeAdapter != null) {
            modifyVisitimeAdapter.setOnItemClickListener(new ModifyVisitimeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Visit_time_all visit_time_all = visit_time_alls.get(position);
                    // Flips the row's flag, then adds or removes its id; HashSet ignores an id
                    // added twice.
                    visit_time_all.setCheck(!visit_time_all.isCheck());
                    if (visit_time_all.isCheck()) {
                        times.add(visit_time_all.getId());
                        visit_time_all.setCheck(true);
                    } else {
                        times.remove(visit_time_all.getId());
                        visit_time_all.setCheck(false);
                    }
                }
            });
            modifyVisitimeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //keyCode返回的是int，返回4说明是Back退出键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(ModifyVisitTimeActivity.this, VisityTimeActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Binds slots to rows, showing each slot's check flag; a row click is passed to the activity
     * by position.
     */
    public static class ModifyVisitimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private OnItemClickListener listener;

        private Context mContext;

        private List<Visit_time_all> mDatas;

        public ModifyVisitimeAdapter(Context mContext, List<Visit_time_all> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.modify_visit_time, parent, false);
            return new NormalHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NormalHolder normalHolder = (NormalHolder) holder;

            // The row text is the slot's getSlot value.
            normalHolder.tvTime.setText(mDatas.get(position).getSlot());

            if (mDatas.get(position).isCheck()) {
                normalHolder.ck.setChecked(true);
            } else {
                normalHolder.ck.setChecked(false);
            }

            // The click handler keeps the position from binding time. After the activity toggles
            // the model, the handler sets the check box from the model directly, without a rebind.
            // For example, an unticked row that is clicked becomes isCheck true and is shown
            // checked.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a click changes neither the model nor the check box.
                    if (listener != null) {
                        listener.onItemClick(position);
                        if (mDatas.get(position).isCheck()) {
                            normalHolder.ck.setChecked(true);
                        } else {
                            normalHolder.ck.setChecked(false);
                        }
                    }
                }
            });

        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }


        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public class NormalHolder extends RecyclerView.ViewHolder {

            public TextView tvTime;
            private CheckBox ck;
            private RelativeLayout rlCheckAll;

            public NormalHolder(View itemView) {
                super(itemView);
                tvTime = itemView.findViewById(R.id.tv_modify_visit);
                ck = itemView.findViewById(R.id.ck);
                rlCheckAll = itemView.findViewById(R.id.rl_check_all);
            }
        }


    }


}
