/*
 * Adds a chat-panel plugin that, when tapped, slides up a bottom dialog offering voice, video or
 * cancel. Choosing voice builds an RCustomMessage from the current user's id and cached name and
 * sends it to the conversation's target through RongIM. Choosing video only shows a short toast,
 * and cancel just closes the dialog. Icon and title are fixed, and onActivityResult does nothing
 * because no activity is started.
 */
package com.obvatro.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvatro.R;
import com.obvatro.widget.RCustomMessage;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Objects;

/**
 * 1)实现`IPluginModule`标准的`onClick`接口,如果在点击后需要做一系列操作，可以在`onActivityResult`方法中编写。
 * 2)此类提供自定义图标，自定义`Title`，以及点击事件处理的功能
 */
public class ConsultationServicePlugin implements IPluginModule {
    public ConsultationServicePlugin() {
    }

    /**
     * 自定义插件图标
     */
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_files_normal);
    }

    /**
     * 点击后的事件
     */
    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        //在输入框下方弹出底部选择框，选择发送语音或视频消息
        showBottomSelectDialog(currentFragment, extension);
    }

    /**
     * 在输入框下方底部弹出选择语音或视频
     */
    private void showBottomSelectDialog(Fragment currentFragment, RongExtension extension) {
        // A new dialog is built on each tap, so the listeners below close over this instance and
        // over the extension passed to that tap.
        Dialog dialog = new Dialog(currentFragment.requireContext(), R.style.QMUI_Dialog);
        dialog.setCanceledOnTouchOutside(true);
        View selectView = LayoutInflater.from(currentFragment.requireContext()).inflate(R.layout.select_msg_view_layout, null);
        dialog.setContentView(selectView);
        // Inflating with a null parent leaves the view without layout params; setContentView
        // supplies them, so this read must follow it or it would be null.
        ViewGroup.LayoutParams layoutParams = selectView.getLayoutParams();
        // Full screen width in pixels, together with bottom gravity, makes the dialog sit as a
        // sheet along the bottom edge.
        layoutParams.width = currentFragment.getResources().getDisplayMetrics().widthPixels;
        selectView.setLayoutParams(layoutParams);
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();

        // These lookups run after setContentView so the views exist; a layout missing any of these
        // ids gives null, and setting its listener then throws.
        QMUIAlphaTextView cancel = (QMUIAlphaTextView) dialog.findViewById(R.id.tv_cancel);
        QMUIAlphaTextView voiceMsg = (QMUIAlphaTextView) dialog.findViewById(R.id.tv_voice_msg);
        QMUIAlphaTextView videoMsg = (QMUIAlphaTextView) dialog.findViewById(R.id.tv_video_msg);

        //取消发送
        cancel.setOnClickListener(v -> dialog.dismiss());

        //发送语音消息
        voiceMsg.setOnClickListener(v -> {
            dialog.dismiss();
            sendMsg("voice", extension);
        });

        //发送视频消息
        videoMsg.setOnClickListener(v -> {
            dialog.dismiss();
            ToastUtil.toastShortMessage("暂未开通");
        });
    }

    /**
     * 发送自定义消息
     */
    private void sendMsg(String type, RongExtension extension) {
        // The name comes from the local user-info cache; if the current user is not cached, an
        // empty name is sent instead of failing.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(RongIMClient.getInstance().getCurrentUserId());
        String name = userInfo == null ? "" : userInfo.getName();
        // The type string is passed twice, so for the voice option both of those fields hold
        // "voice".
        RCustomMessage rCustomMessage = RCustomMessage.obtain(
                extension.getTargetId(),
                "",
                RongIMClient.getInstance().getCurrentUserId(),
                name,
                type,
                type
        );
        // The fixed Chinese text is the push content and the push data is null; the callbacks only
        // log, so a failed send is never shown to the user.
        RongIM.getInstance().sendMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(), rCustomMessage),
                "你发送了一条问诊信息", null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        Log.e("发送自定义消息成功", "onSuccess");
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        Log.e("发送自定义消息失败", "onError：" + errorCode);
                    }
                });
    }

    /**
     * 自定义插件标题
     */
    @Override
    public String obtainTitle(Context context) {
        return "问诊包";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
