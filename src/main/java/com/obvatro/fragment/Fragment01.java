/*
 * Intro page whose root layout fg1 can be faded: slide sets its alpha, which View expects between
 * 0 (transparent) and 1 (opaque). The layout is inflated without a parent and xUtils then injects
 * any annotated fields.
 */
package com.obvatro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvatro.R;

import org.xutils.x;

public class Fragment01 extends Fragment {
    private RelativeLayout fg1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment01, null);
        fg1 = (RelativeLayout) view.findViewById(R.id.fg1);
        //在fragment中注入子view的方法
        x.view().inject(this,view);
        return view;
    }
    public void slide(float position){
        fg1.setAlpha(position);
    }

}
