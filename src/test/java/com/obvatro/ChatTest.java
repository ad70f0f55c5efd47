/*
 * Drives the consultation chat screen end to end against a Backend started before each test, with
 * the doctor signed in by writing the login preferences directly. Each test launches screens
 * through one Phone, taps views, and then checks one of four things: the views, the intents that
 * were started, the IM client's sent and stored logs, or the rows the backend keeps in its
 * "relayed" table. The helpers turn a started implicit intent into a launched activity (open),
 * take the next started intent from the activity or else from the application (started), and
 * flatten an intent into one string that can be compared (describe). Tests that read the sent log
 * or unread counts call connect() first.
 */
package com.obvatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.backend.Backend;
import com.obvatro.controller.ConversationActivity;
import com.obvatro.controller.ConversationListActivity;
import com.obvatro.controller.HandwrittenPrescriptionActivity;
import com.obvatro.controller.HospitalHomePageActivity;
import com.obvatro.controller.InspectionActivity;
import com.obvatro.controller.MedicalRecordsActivity;
import com.obvatro.controller.MyCallActivity;
import com.obvatro.controller.PendingPrescriptionActivity;
import com.obvatro.controller.PicDetailInquiryActivity;
import com.obvatro.controller.PrescriptionRecordsActivity;
import com.obvatro.controller.ReportDetailActivity;
import com.obvatro.controller.Tcm2PrescriptionActivity;
import com.obvatro.controller.Tcm3PrescriptionActivity;
import com.obvatro.controller.WestPrescriptionActivity;
import com.obvatro.entity.InquiryEntity;
import com.obvatro.entity.ReportEntity;
import com.obvatro.widget.RCustomMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import static com.obvatro.Phone.texts;
import static com.obvatro.Phone.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat with a patient: opening it, sending, the plugins on its bar, ending, the list, the push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ChatTest {

    /**
     * JUnit builds a new ChatTest for every test method, so each test also gets its own Phone and
     * no launched screen carries over from one test to the next.
     */
    private final Phone phone = new Phone();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend is started before any screen is launched. The tests later read its tables
        // through backend.hospital and the requests it recorded through backend.requests.
        backend = Backend.start();
        // Doctor 1 is 李明. The relayed rows show from_id "1" for him, and the push test expects "1"
        // as the IM user.
        signIn("1");
        // The result is thrown away; only the call's effect matters. It makes DoubleUtils remember
        // a tap at this test's start, and tap() then lets 1000 pass before each click, so the
        // first click is not taken as a double tap.
        DoubleUtils.isFastDoubleClick();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the keys the app reads into the "login" preferences. For "2" this gives username
     * 13800000002, token token-2 and alias 王芳; only "1" gets 李明. commit() writes synchronously, so
     * a screen launched next sees the new doctor.
     */
    private static void signIn(String doctorId) {
        // As the login stores them (the doctors of the stand-in have no portrait).
        app().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("doctor_id", doctorId)
                .putString("username", "1380000000" + doctorId).putString("token", "token-" + doctorId)
                .putString("alias", "1".equals(doctorId) ? "李明" : "王芳").putString("face_img", "").commit();
    }

    /** Connects to the IM as the home screen does on sign-in. */
    private void connect() {
        // "token-1" is the token signIn("1") stores. The callbacks are empty, so the test sees
        // that the connect worked only through later state, such as RongIMClient's sent log.
        RongIM.connect("token-1", new RongIMClient.ConnectCallback() {
            public void onSuccess(String userId) {
            }

            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
            }

            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus code) {
            }
        });
        phone.pass(0);
    }

    /** Runs the main looper until the condition holds, leaving started screens unstarted. */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each round. Each round idles the main looper once and
        // then sleeps 20 ms, and the loop gives up after 10 s of wall-clock time.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            // The check comes before the idle, so a condition that never holds fails with "timed
            // out" instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets 1000 pass before the click, so views guarded by DoubleUtils accept taps that come one
     * after another in a test.
     */
    private void tap(View v) {
        phone.pass(1000);
        v.performClick();
    }

    private void toast(String text) {
        // Only the latest toast is compared. An earlier toast with the same text no longer matches
        // once a newer toast has replaced it.
        phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picture consultation 5 of 张三 (101), as its list row gives it. */
    private static InquiryEntity.DataBean.ListBean item() {
        // Gson reads the unquoted keys and single-quoted values leniently. patientId 101 is the
        // targetId in the chat Uri, and id 5 is the admission whose status the ending test expects
        // to become "2".
        return new Gson().fromJson("{id: '5', patientId: '101', doctorId: '1', alias: '张三', sex: '1', age: '58', synopsis: '高血压十年',"
                + " type: 'picture', status: 1, createTime: 1709400000}", InquiryEntity.DataBean.ListBean.class);
    }

    /** The chat the way RongIM opens it: the conversation Uri, and the consultation when there is one. */
    private Activity chat(InquiryEntity.DataBean.ListBean item) {
        // The Uri has the shape RongIM uses to open a private conversation. targetId=101 becomes
        // the fragment's target, and the title is percent-encoded in the query.
        Intent intent = new Intent(app(), ConversationActivity.class)
                .setData(Uri.parse("rong://com.obvatro/conversation/private?targetId=101&title=%E5%BC%A0%E4%B8%89"));
        // With no item, the extra is left out entirely, which gives a chat without a consultation:
        // btn_done is hidden and nothing is accepted.
        if (item != null) intent.putExtra("item", item);
        return phone.launch(ConversationActivity.class, intent);
    }

    private static ConversationFragment fragment(Activity chat) {
        // The conversation fragment is looked up by the container id in the support fragment
        // manager, so this needs ConversationActivity to be a FragmentActivity.
        return (ConversationFragment) ((FragmentActivity) chat).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Launches what an implicit intent started, as the system resolves it from the manifest. */
    private Activity open(Intent started) {
        // Resolves the intent with flags 0 against the manifest. The assertion message names the
        // intent when no activity is declared for it.
        ResolveInfo info = app().getPackageManager().resolveActivity(started, 0);
        assertNotNull("no activity for " + started, info);
        // Copies the intent and pins the resolved class, so phone.launch starts exactly the
        // activity the manifest chose and keeps the data Uri and the extras.
        Intent intent = new Intent(started).setClassName(app(), info.activityInfo.name);
        // Only two targets are expected here: any resolution other than ConversationActivity is
        // launched as ConversationListActivity.
        if (ConversationActivity.class.getName().equals(info.activityInfo.name)) return phone.launch(ConversationActivity.class, intent);
        return phone.launch(ConversationListActivity.class, intent);
    }

    private static Intent started(Activity a) {
        // Looks at the activity's own starts first and falls back to the application's, because
        // starts made with the application context are recorded there. Both getNextStartedActivity
        // calls consume the intent, so calling this twice does not return the same one again.
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The started screen's class and its extras, e.g. "MedicalRecordsActivity patient_id=101". */
    private static String describe(Intent intent) {
        // Keeps only the simple class name, after the last '.'.
        String cls = intent.getComponent().getClassName();
        StringBuilder out = new StringBuilder(cls.substring(cls.lastIndexOf('.') + 1));
        // The extras go through a TreeSet, so keys come out in sorted order no matter how they
        // were put. For example, act, patient_id and type give "PrescriptionRecordsActivity
        // act=chufang_list patient_id=101 type=1".
        for (String key : new java.util.TreeSet<>(intent.getExtras().keySet())) out.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        return out.toString();
    }

    /**
     * Copies the table into a new list on every call, so waitFor conditions such as
     * relayed().size() == 1 see rows the backend added meanwhile.
     */
    private List<JsonObject> relayed() {
        List<JsonObject> out = new java.util.ArrayList<>();
        backend.hospital.table("relayed").forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    @Test
    public void signedInTheDoctorOpensAPictureChatSeesThePatientAndWhatIsSentIsRelayed() {
        Activity home = phone.launch(HospitalHomePageActivity.class);
        View pictures = home.findViewById(R.id.fl_inquiry);
        // The pictures tab loads its rows asynchronously, so the row is looked up only after its
        // text shows.
        phone.waitFor(() -> withText(pictures, "症状描述：头晕伴耳鸣三天") != null);
        // Climbs from the text to the direct child of the RecyclerView, because the click belongs
        // to the item view the adapter bound and not to the inner TextView.
        View row = withText(pictures, "症状描述：头晕伴耳鸣三天");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        tap(row);
        Activity chat = phone.follow();
        assertEquals("张三", text(chat, R.id.tv_top_title));
        // The header joins sex, age and synopsis. Sex "1" shows as 男, which gives (男-58岁-高血压十年).
        assertEquals("(男-58岁-高血压十年)", text(chat, R.id.tv_desc));
        assertTrue(chat.findViewById(R.id.btn_done).isShown() && chat.findViewById(R.id.btn_wz).isShown());

        ConversationFragment fragment = fragment(chat);
        assertEquals("101", fragment.getTargetId());
        fragment.getInputEditText().setText("您好，请问今天血压多少？");
        fragment.getSendButton().performClick();
        // The send reaches the backend asynchronously, so the test waits for exactly one relayed
        // row before reading it.
        phone.waitFor(() -> relayed().size() == 1);
        // The three fields are joined with spaces: the sender is doctor 1, the receiver is patient
        // 101, and the content is the text typed.
        assertEquals("1 101 您好，请问今天血压多少？", relayed().get(0).get("from_id").getAsString() + " "
                + relayed().get(0).get("to_id").getAsString() + " " + relayed().get(0).get("content").getAsString());
        // Signed in with the token the back end gave, the doctor is himself in the chat.
        assertTrue(texts(fragment.getListView()).containsAll(Arrays.asList("李明", "您好，请问今天血压多少？")));

        // The patient's answer shows in the conversation.
        RongIM.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "101", "101", TextMessage.obtain("135/85"));
        phone.waitFor(() -> texts(fragment.getListView()).contains("135/85"));
    }

    @Test
    public void thePictureSheetsAndTheReportsChatButtonsOpenTheChatWithThePatient() {
        InquiryEntity.DataBean.ListBean item = item();
        // The sheet is launched explicitly with the consultation item. Its chat button then starts
        // an implicit intent, which open() resolves.
        Activity sheet = phone.launch(PicDetailInquiryActivity.class, new Intent(app(), PicDetailInquiryActivity.class).putExtra("item", item));
        tap(sheet.findViewById(R.id.btn_chat));
        Activity chat = open(started(sheet));
        assertEquals("张三", text(chat, R.id.tv_top_title));
        assertEquals("101", fragment(chat).getTargetId());
        // Opened without a consultation: no sheet to end it, nothing accepted.
        assertFalse(chat.findViewById(R.id.btn_done).isShown());
        assertTrue(backend.requests("/admission/picture/start").isEmpty());

        // A report carries userId and userName instead of patientId and alias. Here userId 102
        // must become the targetId and 赵丽 the title.
        ReportEntity.DataBean report = new Gson().fromJson("{orderId: '1003', userId: '102', userName: '赵丽', sex: '2', age: 33}",
                ReportEntity.DataBean.class);
        Activity detail = phone.launch(ReportDetailActivity.class, new Intent(app(), ReportDetailActivity.class).putExtra("item", report));
        tap(detail.findViewById(R.id.btn_chat));
        Activity second = open(started(detail));
        assertEquals("赵丽", text(second, R.id.tv_top_title));
        assertEquals("102", fragment(second).getTargetId());
    }

    @Test
    public void eachPluginOnTheBarReachesItsScreenForThePatient() {
        Activity chat = chat(null);
        // The bar's children follow the labels below by index: 0 开处方, 1 开检查, 2 就诊记录, 3 处方记录, 4
        // 检查记录, 5 问诊包, 6 the second 处方记录, 7 待开处方, 8 在线视频.
        RongExtension bar = fragment(chat).getRongExtension();
        // The app's plugins take the place of the default file, voice and video ones.
        assertEquals(Arrays.asList("开处方", "开检查", "就诊记录", "处方记录", "检查记录", "问诊包", "处方记录", "待开处方", "在线视频"), texts(bar));

        // Pairs a bar index with the expected describe() string. Index 4 differs from index 3 only
        // by type=1, and index 6 asks for chufang_list_all. Indexes 0, 1 and 5 open a sheet or
        // depend on the doctor and are covered by other tests; index 8 is checked after the loop.
        String[][] expected = {
                {"2", MedicalRecordsActivity.class.getSimpleName() + " patient_id=101"},
                {"3", PrescriptionRecordsActivity.class.getSimpleName() + " act=chufang_list patient_id=101"},
                {"4", PrescriptionRecordsActivity.class.getSimpleName() + " act=chufang_list patient_id=101 type=1"},
                {"6", PrescriptionRecordsActivity.class.getSimpleName() + " act=chufang_list_all patient_id=101"},
                {"7", PendingPrescriptionActivity.class.getSimpleName() + " patient_id=101"}};
        for (String[] plugin : expected) {
            tap(bar.getChildAt(Integer.parseInt(plugin[0])));
            // started() consumes each intent, so every round sees only the screen its own tap
            // started.
            assertEquals(plugin[1], describe(started(chat)));
        }
        // 在线视频 only shows the 开发中 toast and starts nothing.
        tap(bar.getChildAt(8));
        assertEquals("开发中", ShadowToast.getTextOfLatestToast());
        assertNull(started(chat));
    }

    @Test
    public void theSecondPrescriptionRecordsPluginListsThePatientsPrescriptionsFromEveryDoctor() {
        Activity chat = chat(null);
        // Index 6 is the second 处方记录 plugin, whose intent carries act=chufang_list_all. That
        // intent is then launched so the screen's own loading runs.
        tap(fragment(chat).getRongExtension().getChildAt(6));
        Intent intent = started(chat);
        Activity records = phone.launch(PrescriptionRecordsActivity.class, intent);
        // 李明's prescription and 王芳's.
        phone.waitFor(() -> withText(records.getWindow().getDecorView(), "阿莫西林胶囊") != null);
        assertNotNull(withText(records.getWindow().getDecorView(), "硝苯地平缓释片,头孢克肟分散片"));
    }

    @Test
    public void thePrescriptionPluginsSheetOpensEachPrescriptionScreen() {
        Activity chat = chat(null);
        RongExtension bar = fragment(chat).getRongExtension();
        // Each row holds the sheet button's id, the class it must start and the act it must pass.
        // For the handwritten prescription the act is null, so that intent must carry no act extra
        // at all.
        Object[][] buttons = {{R.id.select_write_prescription, HandwrittenPrescriptionActivity.class, null},
                {R.id.select_prescription_records, PrescriptionRecordsActivity.class, "chufang_list"},
                {R.id.select_medicine_prescription, WestPrescriptionActivity.class, "chufang_list"},
                {R.id.select_tcm_prescription, Tcm2PrescriptionActivity.class, "chufang_list"},
                {R.id.select_tcm_prescription_drink, Tcm3PrescriptionActivity.class, "chufang_list"}};
        for (Object[] button : buttons) {
            // The sheet is opened again for each button, and the latest dialog is taken each time.
            tap(bar.getChildAt(0));
            Dialog sheet = ShadowDialog.getLatestDialog();
            tap(sheet.findViewById((Integer) button[0]));
            Intent intent = started(chat);
            assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
            assertEquals("101", intent.getStringExtra("patient_id"));
            assertEquals(button[2], intent.getStringExtra("act"));
        }
    }

    @Test
    public void theCheckPluginOpensTheCheckScreenOnlyWhereChecksAreEnabled() throws Exception {
        Activity chat = chat(null);
        View check = fragment(chat).getRongExtension().getChildAt(1);
        tap(check);
        // Uses idleUntil with peekNextStartedActivity, which leaves the intent in place, so
        // started() on the next line can still consume it.
        idleUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals(InspectionActivity.class.getSimpleName() + " id=101", describe(started(chat)));

        // Doctor 2 has not been given checks.
        signIn("2");
        // The same plugin view is tapped again. The result changes only because the sign-in
        // preferences changed, so the doctor is read at tap time.
        tap(check);
        toast("暂未开通");
        assertNull(started(chat));
    }

    @Test
    public void theConsultationPackageSendsThePhoneConsultationMessageWhichIsRelayed() {
        // Connects first, because the assertions below read RongIMClient's sent log and the
        // backend's relayed rows.
        connect();
        Activity chat = chat(null);
        View bar = fragment(chat).getRongExtension();
        // Index 5 is 问诊包. Its sheet offers a video and a voice consultation.
        tap(((ViewGroup) bar).getChildAt(5));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The video choice only shows a toast and sends nothing, which is why the first sent
        // record below is the voice message.
        tap(sheet.findViewById(R.id.tv_video_msg));
        toast("暂未开通");

        tap(((ViewGroup) bar).getChildAt(5));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_voice_msg));
        RongIMClient.SentRecord sent = RongIMClient.getInstance().getSentLog().get(0);
        assertEquals("你发送了一条问诊信息", sent.pushContent);
        assertEquals("101 voice", sent.message.getTargetId() + " " + ((RCustomMessage) sent.message.getContent()).getExtra());
        phone.waitFor(() -> relayed().size() == 1);
        // The relayed content (电话问诊消息) differs from the push content of the same message.
        assertEquals("电话问诊消息", relayed().get(0).get("content").getAsString());
    }

    @Test
    public void endingFromTheChatSendsDoneToThePatientClearsTheirUnreadAndCloses() throws Exception {
        connect();
        // Built through ActivityController instead of phone.launch, so the test can pause the chat
        // partway through.
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app(), ConversationActivity.class).setData(Uri.parse("rong://com.obvatro/conversation/private?targetId=101&title=x"))
                        .putExtra("item", item())).setup();
        Activity chat = controller.get();
        // The chat's btn_done opens the ending sheet. The sheet's own btn_done, tapped below,
        // confirms the ending.
        tap(chat.findViewById(R.id.btn_done));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The chat's sheet has only the advice: its header and links are hidden.
        assertFalse(sheet.findViewById(R.id.ll_function).isShown());
        tap(sheet.findViewById(R.id.btn_done));
        // The doctor leaves the chat before the answer comes, and the patient writes meanwhile.
        controller.pause();
        // The patient's message arrives while the chat is paused, so it is counted as unread (1).
        // The ending must bring that count back to 0.
        RongIM.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "101", "101", TextMessage.obtain("谢谢医生"));
        assertEquals(1, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "101"));
        toast("已完成接诊");
        phone.waitFor(chat::isFinishing);

        // Admission 5, from item(), has its status set to "2" in the backend.
        assertEquals("2", backend.hospital.find("admissions", "id", "5").get("status").getAsString());
        RongIMClient.SentRecord done = RongIMClient.getInstance().getSentLog().get(0);
        RCustomMessage content = (RCustomMessage) done.message.getContent();
        assertEquals("结束问诊信息 101 5", done.pushContent + " " + done.message.getTargetId() + " " + content.getExtra());
        // The payload from encode() is read as UTF-8 JSON, and its "type" field must be "done".
        assertEquals("done", new JSONObject(new String(content.encode(), StandardCharsets.UTF_8)).getString("type"));
        // The done message is kept only on the patient's side; "done" is not relayed.
        for (Message m : RongIMClient.getInstance().getStoredMessages(Conversation.ConversationType.PRIVATE, "101")) {
            assertFalse(m.getContent() instanceof RCustomMessage);
        }
        assertEquals(0, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "101"));
        assertTrue(relayed().isEmpty());
    }

    @Test
    public void theConversationListShowsTheConversationsAndOpensOne() {
        Activity home = phone.launch(HospitalHomePageActivity.class);
        // The home screen connects; its patients tab loads the patients, whose names the list shows.
        home.findViewById(R.id.rb_myPatient).performClick();
        // Waits for both the IM connection and five loaded patients, because the list shows names
        // taken from App.patients.
        phone.waitFor(() -> RongIMClient.getInstance().isConnected() && com.obvatro.app.App.patients.size() == 5);
        // An outgoing message to 101 and an incoming one from 102 give two conversations, and only
        // 赵丽's has an unread count.
        RongIM.getInstance().sendMessage(Message.obtain("101", Conversation.ConversationType.PRIVATE, TextMessage.obtain("记得按时服药")),
                null, null, null);
        RongIM.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "102", "102", TextMessage.obtain("医生您好"));
        // Opened through the conversation list Uri, the way RongIM starts it. open() resolves that
        // Uri to ConversationListActivity.
        Activity list = open(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.obvatro/conversationlist?private=false")));
        assertTrue(list instanceof ConversationListActivity);
        ListView rows = list.findViewById(R.id.conversationlist);
        // The patient's unread message is counted.
        phone.waitFor(() -> texts(rows).containsAll(Arrays.asList("赵丽  (1)", "医生您好", "张三", "记得按时服药")));

        phone.pass(1000);
        // The code treats texts(rows) as two entries per row, the name and then the last message.
        // So if 赵丽 is at index 2, the row is 1.
        int row = texts(rows).indexOf("赵丽  (1)") / 2;
        // The click goes through the ListView's item-click path, using the visible child at that
        // row.
        rows.performItemClick(rows.getChildAt(row), row, 0);
        Activity chat = open(started(list));
        assertEquals("102", fragment(chat).getTargetId());
    }

    @Test
    public void aTappedPushReachesTheReceiverAndOpensTheChatAfterConnecting() throws Exception {
        // The call screen is declared (this throws if not).
        app().getPackageManager().getActivityInfo(new ComponentName(app(), MyCallActivity.class), 0);
        // The push names a private conversation with patient 101, as the push service fills it in.
        PushNotificationMessage push = new PushNotificationMessage();
        push.setConversationType(Conversation.ConversationType.PRIVATE);
        push.setTargetId("101");
        push.setSenderName("张三");
        // Sent by action to the app, as the push service sends it.
        app().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_CLICKED).setPackage(app().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_PUSH_TYPE, "RONG").putExtra(PushMessageReceiver.EXTRA_MESSAGE, push));
        phone.pass(0);
        // The receiver starts the chat from the application context, so the start is recorded on
        // the application's shadow.
        Activity chat = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("true", chat.getIntent().getData().getQueryParameter("isFromPush"));
        // The push path connects with the saved token first, then shows the conversation.
        phone.waitFor(() -> fragment(chat) != null);
        // The IM user is "1", the doctor whose token signIn saved, which shows the push path
        // connected before showing the chat.
        assertEquals("1", RongIMClient.getInstance().getCurrentUserId());
        assertEquals("101", fragment(chat).getTargetId());
    }
}
