/*
 * Last intro page: it fades its root layout fg3 through slide, with alpha between 0 and 1, and its
 * tv_jinru text opens LoginActivity and finishes the host activity, so pressing back does not
 * return to the intro.
 */
package com.obvatro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.controller.LoginActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Fragment03 extends Fragment {
    private RelativeLayout fg3;
    /**
     * Filled by xUtils during inject, not by findViewById.
     */
    @ViewInject(R.id.tv_jinru)
    private TextView textview;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment03, null);
        fg3 = (RelativeLayout) view.findViewById(R.id.fg3);
        //在fragment中注入子view的方法
        x.view().inject(this,view);
        // Must come after inject, since textview is null until then.
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        return view;
    }
    public void slide(float position){
        fg3.setAlpha(position);
    }
}
