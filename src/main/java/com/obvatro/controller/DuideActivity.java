/*
 * Runs the guide screen: a ViewPager holds three fragments, each told through slide how far it is
 * in view while the pages move, and a privacy dialog opens on creation. Two key phrases in the
 * dialog's tips string are found by text search and made tappable: one opens UserAccortActivity,
 * the other opens QDWebExplorerActivity with a url taken from a string resource. Declining leaves
 * through onBackPressedSupport. Agreeing asks for storage read and write permission, after which
 * the isFirstIn flag in "first_pref" is stored as false.
 */
package com.obvatro.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.luck.picture.lib.permissions.RxPermissions;
import com.obvatro.R;
import com.obvatro.adapter.FragmentAdapter;
import com.obvatro.fragment.Fragment01;
import com.obvatro.fragment.Fragment02;
import com.obvatro.fragment.Fragment03;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DuideActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; the analytics calls in onResume and onPause use it.
     */
    private Context mContext;
    // ViewPager
    @ViewInject(R.id.vp_container)
    private ViewPager vpContainer;
    // 导航页Fragment
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mContext = this;
        // Fills the @ViewInject field vpContainer, so it must run before setAdapter uses that
        // field.
        x.view().inject(this);
        // 设置导航适配器
        setAdapter();
        //显示隐私政策弹框
        showPrivacyDialog();
    }

    //显示隐私政策弹框
    private void showPrivacyDialog() {
        final String tips = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // Both keys must occur in tips: indexOf returns -1 for a missing key, and the spans below
        // would then get a negative start.
        int start1 = tips.indexOf(key1);
        int start2 = tips.indexOf(key2);
        SpannableString spannableString = new SpannableString(tips);
        // The message is this SpannableString, but the spans are added only after the dialog is
        // built and shown; that is why the text is set on the body view again at the end.
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("用户协议与隐私政策")
                .setMessage(spannableString)
                .addAction(0, "不同意", QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    dialog.dismiss();
                    onBackPressedSupport();
                })
                .addAction(0, "同意并继续", QMUIDialogAction.ACTION_PROP_POSITIVE, (dialog, index) -> {
                    dialog.dismiss();
                    requestPermissions();
                });
        builder.create(R.style.DialogTheme2).show();
        QMUISpanTouchFixTextView bodyTextView = builder.getTextView();
        // The default movement method lets the touchable spans take taps inside the body text.
        bodyTextView.setMovementMethodDefault();
        bodyTextView.setNeedForceEventToParent(true);
        // 设置内容部分的部分文字响应点击事件
        spannableString.setSpan(new QMUITouchableSpan(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent, R.color.colorAccent) {
            @Override
            public void onSpanClick(View widget) {
                Intent intent = new Intent(DuideActivity.this, UserAccortActivity.class);
                startActivity(intent);
            }
        }, start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new QMUITouchableSpan(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent, R.color.colorAccent) {
            @Override
            public void onSpanClick(View widget) {
                Intent intent = new Intent(DuideActivity.this, QDWebExplorerActivity.class);
                intent.putExtra(QDWebExplorerActivity.EXTRA_URL, getString(R.string.web_law_search_url));
                intent.putExtra(QDWebExplorerActivity.EXTRA_TITLE, "隐私政策");
                startActivity(intent);
            }
        }, start2, start2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The color spans cover the same ranges as the touchable spans, each running from a key's
        // start to its start plus the key's length.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), start2, start2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), start2, start2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        bodyTextView.setText(spannableString);
    }

    //动态权限授权
    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    // This runs with each result, and the flag is written as false whether or not
                    // the permissions were granted.
                    SharedPreferences.Editor editor = getSharedPreferences("first_pref", MODE_PRIVATE).edit();
                    editor.putBoolean("isFirstIn", false);
                    //提交当前数据
                    editor.apply();
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent's resume and pause calls are paired with the activity's own.
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    //设置适配器
    private void setAdapter() {
        // The list order is fixed: onPageScrolled casts index 0, 1 and 2 to Fragment01, Fragment02
        // and Fragment03.
        fragments = new ArrayList<>();

        Fragment fragment1 = new Fragment01();
        Fragment fragment2 = new Fragment02();
        Fragment fragment3 = new Fragment03();

        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        vpContainer.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page's fragment created, so slide can reach
        // whichever neighbour is coming into view.
        vpContainer.setOffscreenPageLimit(3);

        // ViewPager滑动事件
        vpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Fragment01 fragment1 = (Fragment01) fragments.get(0);
                Fragment02 fragment2 = (Fragment02) fragments.get(1);
                Fragment03 fragment3 = (Fragment03) fragments.get(2);
                // position is the page at the left of the view, and positionOffset runs from 0 to
                // 1 toward the next page. Example: on page 0 at offset 0.3, the first fragment
                // gets slide(0.7) and the second gets slide(0.3), so the two values always add up
                // to 1.
                switch (position) {
                    case 0:
                        fragment1.slide(1 - positionOffset);
                        fragment2.slide(positionOffset);
                        break;
                    case 1:
                        fragment2.slide(1 - positionOffset);
                        fragment3.slide(positionOffset);
                        break;
                    // Page 2 is the last one, so its offset stays at 0: the third fragment gets
                    // slide(1) and the second gets slide(0).
                    case 2:
                        fragment3.slide(1 - positionOffset);
                        fragment2.slide(positionOffset);
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
