/*
 * Drives the doctor app's consultation screens in Robolectric against a Backend started for each
 * test, whose tables (admissions, notices, relays, advices) are read afterwards to check what each
 * screen sent. Each test starts from the "login" preferences written in setUp, then launches or
 * follows activities through the shared Phone. Views are tapped through helpers that wait for the
 * text, climb to the nearest clickable parent and let a second pass first, so the double-tap guard
 * never drops a tap. Single endpoints are replaced with backend.on to give failures or chosen
 * lists, and checks read both the screen's text and the backend rows.
 */
package com.obvatro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.backend.Backend;
import com.obvatro.controller.AVInquiryActivity;
import com.obvatro.controller.AdmissionAdviceActivity;
import com.obvatro.controller.ConversationActivity;
import com.obvatro.controller.EditAdviceActivity;
import com.obvatro.controller.HospitalHomePageActivity;
import com.obvatro.controller.MsgDetailActivity;
import com.obvatro.controller.PicDetailInquiryActivity;
import com.obvatro.controller.ReportListActivity;
import com.obvatro.controller.VideoInquiryActivity;
import com.obvatro.controller.VoiceInquiryActivity;
import com.obvatro.entity.InquiryEntity;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import io.rong.callkit.RongCallKit;

import static com.obvatro.Phone.texts;
import static com.obvatro.Phone.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab, the phone, video and picture consultations, their sheets, advice and the messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ConsultationTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own Phone, and the helpers
     * below all read its foreground screen and clock.
     */
    private final Phone phone = new Phone();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Started before the preferences are written. The ids put there match doctor 1, whose
        // consultations the tests expect to see while doctor 2's stay hidden.
        backend = Backend.start();
        // commit writes synchronously, so the preferences are in place before any screen is
        // launched and reads them.
        app().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("doctor_id", "1")
                .putString("username", "13800000001").putString("token", "token-1").commit();
        // The double-tap guard keeps the last tap's time across tests, whose clocks start afresh.
        DoubleUtils.isFastDoubleClick();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The decor view covers the whole window, so text searches also reach the top bar and anything
     * outside the content view.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Taps what shows the text (or the row or button holding it), a moment after the last tap. */
    private void tap(View root, String text) {
        // Lists fill only after the backend answers, so withText returns null until the row is
        // bound; waiting first avoids tapping nothing.
        phone.waitFor(() -> withText(root, text) != null);
        tap(withText(root, text));
    }

    private void tap(View v) {
        // Lets a second pass first, so a handler that ignores fast repeated taps accepts this one
        // even right after the last tap.
        phone.pass(1000);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Taps the list row that shows the text. */
    private void tapRow(View root, String text) {
        phone.waitFor(() -> withText(root, text) != null);
        View v = withText(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        tap(v);
    }

    /** The row (root_view) of the list that shows the given text. */
    private View row(View root, String text) {
        phone.waitFor(() -> withText(root, text) != null);
        View v = withText(root, text);
        while (v.getId() != R.id.root_view) v = (View) v.getParent();
        return v;
    }

    private List<String> rowOf(View root, String text) {
        // Returns every text in the row, so callers check the content with contains and do not
        // depend on the order the layout gives.
        return texts(row(root, text));
    }

    private void toast(String text) {
        // Matches only the latest toast, so an earlier toast with the same text does not satisfy a
        // later wait.
        phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private JsonObject admission(String id) {
        // Reads the backend's own admissions row, so it reflects what the screen sent, not what it
        // shows.
        return backend.hospital.find("admissions", "id", id);
    }

    private Activity voiceList() {
        // The screen shows the title extra as the first text of its top bar, as the tab test
        // checks.
        Intent intent = new Intent(app(), VoiceInquiryActivity.class).putExtra("title", "电话问诊");
        return phone.launch(VoiceInquiryActivity.class, intent);
    }

    private static void page(Activity list, int index) {
        ((QMUIViewPager) list.findViewById(R.id.view_pager)).setCurrentItem(index);
    }

    /** A consultation as its list row gives it to the screens it opens. */
    private static InquiryEntity.DataBean.ListBean item(String id, String patientId, String alias, String type) {
        // Builds the extra that the list would pass, for tests that open a sheet directly; sex "2"
        // and age "33" are what the picture-sheet test expects to see as 女 and 33岁.
        InquiryEntity.DataBean.ListBean item = new InquiryEntity.DataBean.ListBean();
        item.setId(id);
        item.setPatientId(patientId);
        item.setAlias(alias);
        item.setType(type);
        item.setSex("2");
        item.setAge("33");
        return item;
    }

    @Test
    public void theHomeTabShowsTheCountsTheStandInComputesAndOpensEachModule() {
        // Each module's count is shown just before its label, which is why the expected list pairs
        // a number with each name.
        Activity home = phone.launch(HospitalHomePageActivity.class);
        View grid = home.findViewById(R.id.rv_module);
        // Picture: one not yet accepted; phone: one to book and one booked; video: one booked;
        // reports: two files not yet opened; messages: two unread.
        phone.waitFor(() -> texts(grid).equals(Arrays.asList("1", "图文问诊", "2", "电话问诊", "1", "视频问诊", "2", "检查报告", "2", "消息通知")));

        tap(grid, "电话问诊");
        // getNextStartedActivity removes the intent it returns, so each check sees only the screen
        // started by the tap just before it.
        Intent voice = shadowOf(home).getNextStartedActivity();
        assertEquals(VoiceInquiryActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals("电话问诊", voice.getStringExtra("title"));
        tap(grid, "视频问诊");
        assertEquals(VideoInquiryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(grid, "检查报告");
        Intent reports = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportListActivity.class.getName(), reports.getComponent().getClassName());
        assertEquals("检查报告", reports.getStringExtra("title"));

        // The picture and message modules switch the list below the grid.
        tap(grid, "消息通知");
        assertEquals("消息通知", ((TextView) home.findViewById(R.id.tv_list_title)).getText().toString());
        assertTrue(home.findViewById(R.id.rv_msg).isShown());
        tap(grid, "图文问诊");
        assertTrue(home.findViewById(R.id.fl_inquiry).isShown());
        assertFalse(home.findViewById(R.id.rv_msg).isShown());
    }

    @Test
    public void aMessageOpensItsDetailAndIsMarkedRead() {
        Activity home = phone.launch(HospitalHomePageActivity.class);
        View grid = home.findViewById(R.id.rv_module);
        tap(grid, "消息通知");
        View list = home.findViewById(R.id.rv_msg);
        // The list fills after the backend answers; waiting for the oldest notice means all rows
        // are bound.
        phone.waitFor(() -> withText(list, "系统通知") != null);
        // Newest first; the read one has no unread mark.
        List<String> shown = texts(list);
        // Both index checks together fix the full newest-to-oldest order of the three notices.
        assertTrue(shown.indexOf("新的图文问诊") < shown.indexOf("电话问诊订单"));
        assertTrue(shown.indexOf("电话问诊订单") < shown.indexOf("系统通知"));
        // iv_is_read is the unread mark, so it is hidden on the notice already read and shown on
        // the unread one.
        assertFalse(row(list, "系统通知").findViewById(R.id.iv_is_read).isShown());
        assertTrue(row(list, "电话问诊订单").findViewById(R.id.iv_is_read).isShown());

        assertTrue(rowOf(list, "电话问诊订单").contains("李秀英购买了10分钟电话问诊，请设置接诊时间"));
        // The row's check button opens the detail, not the row itself.
        tap(row(list, "电话问诊订单").findViewById(R.id.btn_check));
        Activity detail = phone.follow();
        assertTrue(detail instanceof MsgDetailActivity);
        assertTrue(texts(root(detail)).containsAll(Arrays.asList("电话问诊订单", "李秀英购买了10分钟电话问诊，请设置接诊时间")));
        // Opening the detail is what marks notice 2 read in the backend; the wait allows for the
        // request being sent after the screen appears.
        phone.waitFor(() -> backend.hospital.find("notices", "id", "2").get("readFlag").getAsBoolean());

        // Finishing the detail and following brings the home tab back to the front, where the
        // count and mark must update.
        detail.finish();
        phone.follow();
        // Back on the home tab the message count is one less, and the message shows as read.
        phone.waitFor(() -> "1".equals(texts(grid).get(texts(grid).indexOf("消息通知") - 1)));
        phone.waitFor(() -> !row(list, "电话问诊订单").findViewById(R.id.iv_is_read).isShown());
    }

    @Test
    public void thePhoneListHasItsTabsWithBadgesAndARowOpensTheSheet() {
        Activity list = voiceList();
        View tabs = list.findViewById(R.id.tab_segment);
        // 待接诊 (booked): consultation 1; 去预约: consultation 4.
        phone.waitFor(() -> texts(tabs).equals(Arrays.asList("待接诊", "1", "去预约", "1", "已接诊")));
        // The first text in the top bar is the title taken from the launching intent.
        assertEquals("电话问诊", texts(list.findViewById(R.id.topbar)).get(0));
        // The booked one shows its time.
        assertTrue(rowOf(root(list), "购买时长：10分钟").containsAll(Arrays.asList("王建国", "男", "接诊", PatientsTest.day("1893578400", "MM月dd日 HH:mm") + "接诊")));

        // The second tab holds the consultation still to be booked.
        page(list, 1);
        assertTrue(rowOf(root(list), "购买10分钟(30元)").containsAll(Arrays.asList("李秀英", "去预约")));
        tapRow(root(list), "购买10分钟(30元)");
        Activity sheet = phone.follow();
        assertTrue(sheet instanceof AVInquiryActivity);
        InquiryEntity.DataBean.ListBean item = (InquiryEntity.DataBean.ListBean) sheet.getIntent().getSerializableExtra("item");
        // The item extra passed to the sheet carries the row's id, patient, type and status;
        // status 0 is the not-yet-booked state before a time is set.
        assertEquals("4/105/voice/0", item.getId() + "/" + item.getPatientId() + "/" + item.getType() + "/" + item.getStatus());
        assertEquals("李秀英的问诊单", texts(sheet.findViewById(R.id.topbar)).get(0));
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnPatient() {
        // Two unbooked rows, the second without an alias, so any alias or picture left from the
        // first row would show up when its view is reused.
        backend.on("/admission/query", (call, h) -> Backend.ok(com.google.gson.JsonParser.parseString("{alreadyCount: 0, waitCount: 2, list: ["
                + "{id: '4', patientId: '105', alias: '李秀英', sex: '2', age: '66', type: 'voice', amount: '30', duration: 10, status: 0},"
                + "{id: '5', patientId: '106', sex: '1', age: '54', type: 'voice', amount: '30', duration: 10, status: 0}]}")));
        Activity list = voiceList();
        phone.waitFor(() -> withText(root(list), "李秀英") != null);
        View first = withText(root(list), "李秀英");
        while (!(first.getParent() instanceof RecyclerView)) first = (View) first.getParent();
        android.widget.ImageView avatar = first.findViewById(R.id.iv_avatar);
        android.graphics.drawable.Drawable picture = new android.graphics.drawable.ColorDrawable(android.graphics.Color.RED);
        // A picture that no binding of the second row would set, so it can be seen whether the
        // rebinding replaces it.
        avatar.setImageDrawable(picture);
        // Binds position 1 into the view of position 0; the two returned views are then compared
        // with one freshly bound for position 1.
        View[] rows = Phone.reuse((RecyclerView) first.getParent(), 0, 1);
        assertEquals(Phone.looks(rows[1]), Phone.looks(rows[0]));
        // The rebinding must set its own avatar image rather than keep the one left from the first
        // patient.
        assertTrue(avatar.getDrawable() != picture);
    }

    @Test
    public void aPhoneConsultationIsBookedCalledAndEndedWithAPickedAdviceThenShowsUnderDone() throws Exception {
        Activity list = voiceList();
        page(list, 1);
        tapRow(root(list), "购买10分钟(30元)");
        Activity sheet = phone.follow();
        // The header is this consultation.
        phone.waitFor(() -> "复诊：降压药是否需要调整".contentEquals(((TextView) sheet.findViewById(R.id.tv_desc)).getText()));
        assertTrue(texts(root(sheet)).containsAll(Arrays.asList("李秀英", "女", "67岁", "设置接诊时间")));

        // Opens a time picker dialog; confirming with its preset value books the consultation.
        tap(sheet.findViewById(R.id.tv_set_time));
        Dialog picker = ShadowDialog.getLatestDialog();
        tap(picker.getWindow().getDecorView(), "确定");
        toast("设置成功");
        // Setting a time moves the admission from status 0 to 3 and stores a positive appointment
        // time.
        assertEquals("3", admission("4").get("status").getAsString());
        assertTrue(admission("4").get("appointmentTime").getAsLong() > 0);
        // The appointment line is prefixed with <预约成功> once booked.
        assertTrue(((TextView) sheet.findViewById(R.id.tv_appointment_time)).getText().toString().startsWith("<预约成功>"));

        // Granted before the tap so the screen dials straight away instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(sheet.findViewById(R.id.btn_call));
        // Not phone.waitFor: following started screens would take the dialler's intent.
        for (long end = System.currentTimeMillis() + 10000; shadowOf(sheet).peekNextStartedActivity() == null; ) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent call = shadowOf(sheet).getNextStartedActivity();
        // The dialled number comes from the backend's relay, while the relay row stores the
        // patient's own number as callee for consultation 4.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:17100000001", call.getDataString());
        assertEquals("13900000105", backend.hospital.find("relays", "admissionId", "4").get("callee").getAsString());

        // Ending opens a dialog; its advice link opens the saved-advice list, and picking a row
        // returns that text into the dialog's field.
        tap(sheet.findViewById(R.id.tv_end_inquiry));
        Dialog end = ShadowDialog.getLatestDialog();
        tap(end.findViewById(R.id.tv_advice));
        Activity advice = phone.follow();
        assertTrue(advice instanceof AdmissionAdviceActivity);
        tapRow(root(advice), "多喝水，注意休息。");
        phone.follow();
        assertEquals("多喝水，注意休息。", ((EditText) end.findViewById(R.id.et_suggest)).getText().toString());
        // Done sends the text in the field, which the backend stores as the advice, and moves the
        // admission to status 2.
        tap(end.findViewById(R.id.btn_done));
        toast("已完成接诊");
        assertEquals("多喝水，注意休息。", admission("4").get("advice").getAsString());
        assertEquals("2", admission("4").get("status").getAsString());
        // After ending, the sheet closes and the phone list is back in front.
        assertTrue(phone.waitFor(() -> phone.front() == list) == list);

        // The done tab lists the ended consultation with a 详情 button.
        page(list, 2);
        phone.waitFor(() -> withText(root(list), "详情") != null);
        assertTrue(rowOf(root(list), "详情").contains("李秀英"));
    }

    @Test
    public void endingWithNoAdviceSendsTheClosingTextAndAnEndedOneIsRefused() {
        // The item has no status, so whether the consultation has ended comes from the backend,
        // not from the extra.
        Intent intent = new Intent(app(), AVInquiryActivity.class).putExtra("item", item("1", "104", "王建国", "voice"));
        Activity sheet = phone.launch(AVInquiryActivity.class, intent);
        tap(sheet.findViewById(R.id.tv_end_inquiry));
        // Done with nothing typed makes the screen send the fixed closing text as the advice.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
        toast("已完成接诊");
        assertEquals("本次问诊已结束，如果有什么问题可以再次咨询，祝您生活愉快！", admission("1").get("advice").getAsString());

        // Once ended, the consultation can't be called or ended again: the screen says why and stays.
        Activity again = phone.launch(AVInquiryActivity.class, intent);
        tap(again.findViewById(R.id.btn_call));
        toast("问诊已结束");
        tap(again.findViewById(R.id.tv_end_inquiry));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
        toast("问诊已结束");
        // Neither the call nor the end is carried out: the screen stays open and starts nothing.
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aBookedVideoConsultationShowsItsTimeAndCallsThroughCallKit() {
        Activity list = phone.launch(VideoInquiryActivity.class, new Intent(app(), VideoInquiryActivity.class).putExtra("title", "视频问诊"));
        View tabs = list.findViewById(R.id.tab_segment);
        // Consultation 6 is booked; doctor 2's video consultation is not listed.
        phone.waitFor(() -> texts(tabs).equals(Arrays.asList("待接诊", "1", "去预约", "已接诊")));
        assertTrue(rowOf(root(list), "购买时长：15分钟").contains("陈伟"));
        tapRow(root(list), "购买时长：15分钟");
        Activity sheet = phone.follow();
        phone.waitFor(() -> "血压复查结果咨询".contentEquals(((TextView) sheet.findViewById(R.id.tv_desc)).getText()));
        // A booked consultation offers 修改接诊时间 and shows its appointment line.
        assertEquals("修改接诊时间", ((TextView) sheet.findViewById(R.id.tv_set_time)).getText().toString());
        assertTrue(sheet.findViewById(R.id.tv_appointment_time).isShown());
        tap(sheet.findViewById(R.id.btn_call));
        // RongCallKit records the calls started; the target is the patient id 106 and the media
        // type is video.
        RongCallKit.StartedCall call = RongCallKit.getStartedCalls().get(0);
        assertEquals("106 CALL_MEDIA_TYPE_VIDEO", call.targetId + " " + call.mediaType);
        // A video call does not ask the backend for a phone relay.
        assertTrue(backend.requests("/admission/call/start").isEmpty());
    }

    @Test
    public void savedAdviceIsAddedAndListed() {
        Activity advice = phone.launch(AdmissionAdviceActivity.class);
        // Waiting for one of doctor 1's saved texts means the list has loaded before the absence
        // of doctor 2's is checked.
        phone.waitFor(() -> withText(root(advice), "按时服药，一周后复诊。") != null);
        // Doctor 2's advice is not among them.
        assertNull(withText(root(advice), "睡前少看手机，保持作息规律。"));
        tap(root(advice), "添加诊后建议模板");
        Activity edit = phone.follow();
        assertTrue(edit instanceof EditAdviceActivity);
        ((EditText) edit.findViewById(R.id.et_advice)).setText("低盐饮食，每日测血压。");
        tap(root(edit), "保存");
        toast("保存成功");
        // Saving closes the edit screen; the advice list must then be in front and show the new
        // text.
        phone.waitFor(() -> phone.front() == advice && withText(root(advice), "低盐饮食，每日测血压。") != null);
        // The saved advice belongs to the signed-in doctor, taken from the "login" preferences.
        assertEquals("1", backend.hospital.find("advices", "advice", "低盐饮食，每日测血压。").get("doctorId").getAsString());
    }

    @Test
    public void aFailedLaterPageOfAdviceKeepsTheRowsAndTheRetryAppends() {
        // Thirteen more of doctor 1's advices make the list longer than one page, with ids 10 to
        // 22.
        for (int i = 0; i < 13; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("id", 10 + i);
            a.addProperty("doctorId", "1");
            a.addProperty("advice", "建议" + i);
            backend.hospital.table("advices").add(a);
        }
        Backend.Endpoint real = backend.endpoint("/advice/list");
        // Page 2 fails with code 1 while every other page goes to the saved endpoint; the saved
        // one is put back later for the retry.
        backend.on("/advice/list", (call, h) -> "2".equals(call.get("pageIndex")) ? Backend.fail(1, "系统繁忙") : real.answer(call, h));
        AdmissionAdviceActivity advice = phone.launch(AdmissionAdviceActivity.class);
        RecyclerView list = advice.findViewById(R.id.recyclerView);
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter = (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter();
        phone.waitFor(() -> !adapter.getData().isEmpty());
        // Scrolling to the last row makes the adapter ask for the next page, which is the failing
        // one.
        list.scrollToPosition(adapter.getItemCount() - 1);
        phone.waitFor(() -> backend.requests("/advice/list").size() == 2);
        // Gives the failed answer time to be handled before the rows are counted.
        phone.settle(300);
        // The failure keeps the 13 rows of the first page instead of clearing them.
        assertEquals(13, adapter.getData().size());
        backend.on("/advice/list", real);
        // Called directly, since the failed load-more row does not retry by itself; the remaining
        // 2 rows must be appended to the 13, giving 15.
        advice.onLoadMoreRequested();
        phone.waitFor(() -> adapter.getData().size() == 15);
    }

    @Test
    public void aPictureConsultationOpensTheChatIsAcceptedAndItsSheetComesFromTheChat() {
        Activity home = phone.launch(HospitalHomePageActivity.class);
        View pictures = home.findViewById(R.id.fl_inquiry);
        // Not yet accepted, with one unread message: the row has its dot.
        List<String> row = rowOf(pictures, "症状描述：头晕伴耳鸣三天");
        // The unread count "1" shows as the row's dot next to the 接诊 button.
        assertTrue(row.containsAll(Arrays.asList("张三", "接诊", "1")));
        tapRow(pictures, "症状描述：头晕伴耳鸣三天");
        Activity chat = phone.follow();
        assertTrue(chat instanceof ConversationActivity);
        // The chat is opened through a conversation URI whose target is patient 101, with the
        // alias percent-encoded as the title.
        assertEquals("rong://com.obvatro/conversation/private?targetId=101&title=%E5%BC%A0%E4%B8%89", chat.getIntent().getDataString());
        assertEquals("5", ((InquiryEntity.DataBean.ListBean) chat.getIntent().getSerializableExtra("item")).getId());
        // Opening the chat accepts the consultation, which the backend records as status 1.
        phone.waitFor(() -> "1".equals(admission("5").get("status").getAsString()));
        // Opening it read its messages.
        phone.waitFor(() -> backend.hospital.find("notices", "id", "1").get("readFlag").getAsBoolean());
        // Only the notices for this consultation are marked read; notice 2 stays unread.
        assertFalse(backend.hospital.find("notices", "id", "2").get("readFlag").getAsBoolean());

        // btn_wz in the chat opens the consultation's sheet with the same item passed on.
        tap(chat.findViewById(R.id.btn_wz));
        Activity sheet = phone.follow();
        assertTrue(sheet instanceof PicDetailInquiryActivity);
        assertEquals("5", ((InquiryEntity.DataBean.ListBean) sheet.getIntent().getSerializableExtra("item")).getId());
        assertEquals("张三的问诊单", texts(sheet.findViewById(R.id.topbar)).get(0));
    }

    @Test
    public void thePictureSheetShowsThePatientAndPreviewsTheImages() {
        Intent intent = new Intent(app(), PicDetailInquiryActivity.class).putExtra("item", item("2", "102", "赵丽", "picture"));
        Activity sheet = phone.launch(PicDetailInquiryActivity.class, intent);
        phone.waitFor(() -> "心悸两月，活动后加重".contentEquals(((TextView) sheet.findViewById(R.id.tv_desc)).getText()));
        assertTrue(texts(root(sheet)).containsAll(Arrays.asList("赵丽", "女", "33岁")));
        View images = sheet.findViewById(R.id.recyclerView);
        // One picture for consultation 2, bound after the backend answers.
        phone.waitFor(() -> ((android.view.ViewGroup) images).getChildCount() == 1);
        tap(((android.view.ViewGroup) images).getChildAt(0));
        // Tapping a picture opens a preview dialog whose counter reads 1/1 for a single image.
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertTrue(texts(preview.getWindow().getDecorView()).contains("1/1"));
    }
}
