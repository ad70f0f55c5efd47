/*
 * Inflates the drug-picking layout into a full-screen, focusable popup and exposes its views as
 * public fields. The constructor attaches only the given TextWatcher and sets the size, animation
 * and background. The caller must fill lvSeekDrug, set the click listeners on ivBack, tvOk and the
 * rows, and show the window, because none of that happens here.
 */
package com.obvatro.controller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvatro.R;

/**
 * Bottom popup for picking drugs: a search field, the drug list and an OK button. The caller
 * fills the list, attaches the listeners and reacts to typing through the given TextWatcher.
 */
public class SeekDrugsWindow extends PopupWindow {

    public Context mcontext;
    public View mMenuView;
    public ListView lvSeekDrug;
    public ImageView ivBack;
    public TextView tvOk;
    public TextView tvNoData;
    public EditText etSeek;

    public SeekDrugsWindow(Context mcontext, TextWatcher textWatcher) {
        super(mcontext);
        this.mcontext = mcontext;

        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout_ size attributes are ignored; the window's
        // own MATCH_PARENT size applies.
        mMenuView = inflater.inflate(R.layout.window_seek_drugs, null);
        lvSeekDrug = mMenuView.findViewById(R.id.lv_seek_drug);
        ivBack = mMenuView.findViewById(R.id.iv_back);
        tvOk = mMenuView.findViewById(R.id.tv_ok);
        tvNoData = mMenuView.findViewById(R.id.tv_no_data);
        etSeek = mMenuView.findViewById(R.id.et_seek);
        // Every change of the search text goes to the caller, which runs the search.
        etSeek.addTextChangedListener(textWatcher);

        this.setContentView(mMenuView);
        // Width and height both MATCH_PARENT make the popup cover the whole screen.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the search field takes the keyboard and the back key closes the popup.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        // Opaque white, so the screen underneath does not show through.
        this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }
}
