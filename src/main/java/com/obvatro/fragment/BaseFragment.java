/*
 * Base for the app's Fragmentation-based screens, supplying shared helpers: activity navigation
 * that can finish the current host, short toasts and log lines, JSON request bodies for OkHttp
 * calls, Rx subscription tracking keyed by a caller-chosen tag, and a loading dialog. Subclasses
 * register each request with addDispose under a tag and call cancelDispose with the same tag when
 * their view goes away. showProgressDialog and dismissProgressDialog share the single dialog
 * field.
 */
package com.obvatro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obvatro.http.RxDisposeManager;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import io.reactivex.disposables.Disposable;

import java.nio.charset.StandardCharsets;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class BaseFragment extends SupportFragment {
    /**
     * Latest loading dialog; stays null until the first showProgressDialog call and keeps its
     * reference after being dismissed.
     */
    private QMUITipDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //页面跳转控制
    public  void jumpTo(Class<?> cls, boolean needFinish){
        Intent intent = new Intent(getActivity(),cls);
        startActivity(intent);
        if (needFinish){
            getActivity().finish();//这里设置了true，就是页面跳转时，上一个页面进行销毁，false不进行销毁
        }
    }
    /**
     * Puts a single string extra under key before starting; use the Intent overload when more data
     * must travel.
     */
    public void jumpTo(Class<?> cls, boolean needFinish,String key,String value){
        Intent intent = new Intent(getActivity(),cls);
        intent.putExtra(key,value);
        startActivity(intent);
        if (needFinish){
            getActivity().finish();//这里设置了true，就是页面跳转时，上一个页面进行销毁，false不进行销毁
        }
    }
    public  void jumpTo(Intent intent, boolean needFinish){//有可能通过intent对象拿取数据，所以传递一个intent对象去跳转
        startActivity(intent);
        if (needFinish){
            getActivity().finish();//这里设置了true，就是页面跳转时，上一个页面进行销毁，false不进行销毁
        }
    }
    //一个土司
    public void toast(String msg){
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
    }
    //一个打印
    public void log(String msg){
        Log.i("TAG",msg);
    }
    //当参数太多，直接传递JSONObject即可，当传递的参数名改变时，就直接修改
    protected RequestBody getRequestBody(JSONObject jsonObject) {
        // Serializes the whole object with toString, so nested objects and arrays go out as one
        // JSON body labelled UTF-8.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }
    /**
     * The tag groups subscriptions in the shared manager so that a later cancelDispose with the
     * same tag can reach them.
     */
    protected void addDispose(Object tag, Disposable disposable) {
        RxDisposeManager.get().add(tag, disposable);//添加订阅请求，保证不会内存泄露
    }

    protected void cancelDispose(Object tag) {
        RxDisposeManager.get().cancel(tag);
    }

    /**
     * 创建dialog对象
     */
    protected void showProgressDialog(String msg) {
        // A dialog still showing is closed first, so that the field always holds the one on screen.
        dismissProgressDialog();
        mProgressDialog = new QMUITipDialog.Builder(requireContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(false);
        mProgressDialog.show();
    }

    /**
     * 关闭等待dialog
     */
    protected void dismissProgressDialog() {
        // The null check covers a dismiss before any dialog was shown; an already hidden dialog is
        // left alone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public String bytesToString( byte[] bytes){
        // Decodes as UTF-8; malformed byte sequences become replacement characters rather than
        // raising an exception.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
