/*
 * Tests ordering checks for a patient and the screens that show check records, reports and result
 * files, all against a Backend started before each test. Screens are launched through Phone and
 * load their content asynchronously, so the assertions wait for text to show before reading rows.
 * The helpers find views by the text a row shows: findInRow climbs from the text to the nearest
 * ancestor that holds the wanted id, and total finds the screen's tv_price while skipping
 * RecyclerView subtrees. Results are checked both on screen and in the backend's tables
 * (check_orders, check_infos, check_files) and in its recorded requests.
 */
package com.obvatro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvatro.backend.Backend;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.adapter.ReportAdapter;
import com.obvatro.controller.CheckItemDetailActivity;
import com.obvatro.controller.CheckListDetailActivity;
import com.obvatro.controller.CheckPreviewActivity;
import com.obvatro.controller.ImageShower;
import com.obvatro.controller.OpenFileActivity;
import com.obvatro.controller.PrescriptionRecordsActivity;
import com.obvatro.controller.ReportDetailActivity;
import com.obvatro.controller.ReportListActivity;
import com.obvatro.entity.ReportEntity;
import com.obvatro.controller.InspectionActivity;
import com.obvatro.controller.OpenInspectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static com.obvatro.Phone.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checks: ordering them for a patient, the patient's check records, reports and their result files. */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen: the check preview lists its items in the room left under its header.
@Config(qualifiers = "w411dp-h891dp")
public class ChecksTest {

    /**
     * A new instance per test method, like the Backend set up below.
     */
    private final Phone phone = new Phone();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // Doctor 1 has checks enabled, and the orders he creates carry doctorId 1.
        signIn("1");
        // The double-tap guard keeps the last tap's time across tests, whose clocks start afresh.
        DoubleUtils.isFastDoubleClick();
    }

    /** A tap on a button guarded against double taps: a moment after the last one. */
    private void tap(View v) {
        phone.pass(1000);
        v.performClick();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores only the id, username and token. Tests switch to doctor 2 to reach the 暂未开通 path.
     */
    private static void signIn(String doctorId) {
        app().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("doctor_id", doctorId)
                .putString("username", "1380000000" + doctorId).putString("token", "token-" + doctorId).commit();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The view with the given id in the list row that shows the given text, once it shows. */
    private View inRow(Activity a, String rowText, int id) {
        // waitFor yields the activity and not the view, so the row is searched once more after the
        // wait succeeds.
        phone.waitFor(() -> findInRow(a, rowText, id) != null);
        return findInRow(a, rowText, id);
    }

    private static View findInRow(Activity a, String rowText, int id) {
        // Returns null while the text is not shown, which keeps the waitFor in inRow polling.
        View v = withText(root(a), rowText);
        // The first ancestor that contains the id wins, which is normally the row around the text.
        // The climb stops when a parent is no longer a View.
        for (ViewParent p = v == null ? null : v.getParent(); p instanceof View; p = p.getParent()) {
            View found = ((View) p).findViewById(id);
            if (found != null) return found;
        }
        return null;
    }

    /** The screen's own total: the tv_price outside its lists (the rows have one of their own). */
    private static String total(Activity a) {
        // Rows carry their own tv_price, so the search skips lists. This helper expects the screen
        // to have exactly one tv_price of its own.
        return text(outsideLists((ViewGroup) root(a), R.id.tv_price));
    }

    private static View outsideLists(ViewGroup g, int id) {
        // Depth first, in child order. A view whose id matches is returned before its children are
        // searched.
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c.getId() == id) return c;
            // RecyclerViews are not entered, which keeps row prices out of the result.
            if (c instanceof ViewGroup && !(c instanceof RecyclerView)) {
                View found = outsideLists((ViewGroup) c, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Activity shows(Activity a, String text) {
        return phone.waitFor(() -> withText(root(a), text) != null);
    }

    private Activity toast(String text) {
        return phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDoctorOrdersChecksForAPatient() {
        Activity inspection = phone.launch(InspectionActivity.class, new Intent(app(), InspectionActivity.class).putExtra("id", "101"));
        // Choosing "near the hospital" leads to OpenInspectionActivity, the picker.
        inspection.findViewById(R.id.tv_hospital_near).performClick();
        Activity picker = phone.waitFor(() -> phone.front() instanceof OpenInspectionActivity);
        shows(picker, "胸部CT");
        // Tapping the 心电检查 category filters the list, so 胸部CT has to disappear before 心电图 is
        // added.
        row(withText(root(picker), "心电检查")).performClick();
        phone.waitFor(() -> withText(root(picker), "胸部CT") == null);
        inRow(picker, "心电图", R.id.btn_add).performClick();
        picker.findViewById(R.id.rb_inspect).performClick();
        shows(picker, "血常规");
        ((EditText) picker.findViewById(R.id.et_search)).setText("肝");
        tap(picker.findViewById(R.id.btn_search));
        phone.waitFor(() -> withText(root(picker), "血常规") == null);
        inRow(picker, "肝功能", R.id.btn_add).performClick();
        assertEquals("已选2项", text(picker, R.id.tv_count));
        // Two items make ￥95.70. 肝功能 costs 65.20 (checked in check_infos below), so 心电图 must cost
        // 30.50.
        assertEquals("￥95.70", total(picker));

        tap(picker.findViewById(R.id.btn_confirm));
        Activity sheet = phone.waitFor(() -> phone.front() instanceof CheckListDetailActivity);
        phone.waitFor(() -> "张三".equals(text(sheet, R.id.tv_user_name)));
        assertEquals("头晕伴耳鸣三天", text(sheet, R.id.tv_desc));
        assertEquals("￥95.70", total(sheet));
        inRow(sheet, "心电图", R.id.btn_del).performClick();
        // The delete asks for confirmation, and follow() is used to get past it. The total then
        // drops by 30.50 to ￥65.20.
        phone.follow();
        assertEquals("￥65.20", total(sheet));
        tap(sheet.findViewById(R.id.btn_confirm));
        toast("开单成功");

        // The new order gets orderId 1004.
        JsonObject order = backend.hospital.find("check_orders", "orderId", "1004");
        // Six order fields are joined with '/': patient 101, doctor 1, consultation 5, org 1,
        // checkType 2, orderStatus 1.
        assertEquals("101/1/5/1/2/1", order.get("patientId").getAsString() + "/" + order.get("doctorId").getAsString() + "/"
                + order.get("jiezhenId").getAsString() + "/" + order.get("orgId").getAsString() + "/"
                + order.get("checkType").getAsString() + "/" + order.get("orderStatus").getAsString());
        JsonObject info = backend.hospital.find("check_infos", "orderId", "1004");
        assertEquals("肝功能 65.2", info.get("checkItemName").getAsString() + " " + info.get("price").getAsString());
        assertEquals(5, backend.hospital.table("check_infos").size());
        // type=1 makes the records screen list checks, so the new 肝功能 order has to show there with
        // a continue button.
        Intent records = new Intent(app(), PrescriptionRecordsActivity.class).putExtra("patient_id", "101").putExtra("type", 1);
        assertNotNull(inRow(phone.launch(PrescriptionRecordsActivity.class, records), "肝功能", R.id.btn_continue));
    }

    @Test
    public void theSheetKeepsThePlaceWhenAddingAndWaitsForThePatient() {
        // 赵丽's consultation is gone, so her header never loads.
        backend.hospital.table("admissions").remove(1);
        Intent start = new Intent(app(), OpenInspectionActivity.class).putExtra("id", "102").putExtra("type", "1");
        Activity picker = phone.launch(OpenInspectionActivity.class, start);
        // ￥80.00 is the price shown once the picker's items have loaded.
        shows(picker, "￥80.00");
        inRow(picker, "心电图", R.id.btn_add).performClick();
        tap(picker.findViewById(R.id.btn_confirm));
        Activity sheet = phone.waitFor(() -> phone.front() instanceof CheckListDetailActivity);
        // Gives the sheet time to make its patient request, which fails, before confirm is tapped.
        phone.settle(300);
        tap(sheet.findViewById(R.id.btn_confirm));
        toast("正在获取患者信息，请稍后再试");
        // Confirming without the patient loaded sends no order.
        assertEquals(0, backend.requests("addOrderAndCheckInfo").size());

        tap(sheet.findViewById(R.id.btn_add));
        Activity again = phone.waitFor(() -> phone.front() instanceof OpenInspectionActivity);
        // The picker reopens with the home title and keeps the one item already chosen.
        assertNotNull(withText(root(again), "开检查（居家）"));
        assertEquals("已选1项", text(again, R.id.tv_count));
        // The home service's offer, marked as already on the sheet.
        phone.waitFor(() -> withText(root(again), "￥80.00") != null && findInRow(again, "心电图", R.id.btn_add) != null
                && "已勾选".equals(text(findInRow(again, "心电图", R.id.btn_add))));
    }

    @Test
    public void thePlaceIsChosenBeforeThePicker() {
        // Started from a conversation without a place: the choice comes first.
        phone.launch(OpenInspectionActivity.class, new Intent(app(), OpenInspectionActivity.class).putExtra("id", "103"));
        // follow() yields the screen the picker started instead of showing itself.
        Activity choice = phone.follow();
        assertTrue(choice instanceof InspectionActivity);
        // No service at home near the patient: the home contact.
        backend.hospital.table("check_orgs").remove(1);
        choice.findViewById(R.id.tv_home_near).performClick();
        // The home-contact dialog is checked by its tv_sure_home button.
        phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure_home));
        // Checks not enabled for this doctor.
        signIn("2");
        choice.findViewById(R.id.tv_hospital_near).performClick();
        toast("暂未开通");
        // The front screen is still the choice, so nothing was started.
        assertTrue(phone.front() instanceof InspectionActivity);
    }

    @Test
    public void checkRecordsShowAnOrdersItemsAndTotal() {
        Intent start = new Intent(app(), PrescriptionRecordsActivity.class).putExtra("patient_id", "101")
                .putExtra("act", "chufang_list").putExtra("type", 1);
        Activity records = phone.launch(PrescriptionRecordsActivity.class, start);
        // With type 1 the first tab reads 检验记录 instead of its prescription label.
        assertEquals("检验记录", text(records, R.id.rb_chat));
        shows(records, "血常规、肝功能");
        // The other tab lists the orders of the other check type, where 心电图 appears.
        records.findViewById(R.id.rb_myPatient).performClick();
        shows(records, "心电图");
        inRow(records, "血常规、肝功能", R.id.btn_continue).performClick();
        Activity preview = phone.follow();
        assertTrue(preview instanceof CheckPreviewActivity);
        // Items are numbered in the preview as "n、 name", in order.
        shows(preview, "2、 肝功能");
        assertEquals(Arrays.asList("检验单", "2024-03-05 09:30", "1001", "张三", "男", "心内科", "李明"),
                Arrays.asList(text(preview, R.id.tv_title), text(preview, R.id.tv_time), text(preview, R.id.tv_order_id),
                        text(preview, R.id.tv_name), text(preview, R.id.tv_sex), text(preview, R.id.tv_keshi),
                        text(preview, R.id.tv_doctor_name)));
        assertNotNull(withText(root(preview), "1、 血常规"));
        // 20.1 + 65.2, rounded to the fen.
        assertEquals("￥85.30", total(preview));
    }

    @Test
    public void aFailedSecondPageOfCheckRecordsKeepsTheFirstAndIsRetried() {
        // Ten copies of order 1001, with ids 2000 to 2009, push the doctor's records past a single
        // page.
        for (int i = 0; i < 10; i++) {
            JsonObject copy = backend.hospital.find("check_orders", "orderId", "1001").deepCopy();
            copy.addProperty("orderId", String.valueOf(2000 + i));
            backend.hospital.table("check_orders").add(copy);
        }
        boolean[] down = Hand.failSecondPage(backend, "/PatientCheckInfo/getCheckRecordForDoctor");
        Intent start = new Intent(app(), PrescriptionRecordsActivity.class).putExtra("patient_id", "101").putExtra("type", 1);
        Activity records = phone.launch(PrescriptionRecordsActivity.class, start);
        // The string from Hand.retried must be "10 11" for the records list once the failing
        // second page was retried.
        assertEquals("10 11", new Hand(phone).retried(records.findViewById(R.id.rv_check), down));
    }

    @Test
    public void aReportLeadsToTheResultsOfItsItems() {
        Activity list = phone.launch(ReportListActivity.class, new Intent(app(), ReportListActivity.class).putExtra("title", "报告单"));
        shows(list, "检查时间：2024-03-05 09:30");
        assertNotNull(withText(root(list), "报告单"));
        // The report row's badge shows 2.
        assertEquals("2", text(inRow(list, "检查时间：2024-03-05 09:30", R.id.tv_msg_view)));
        row(withText(root(list), "检查时间：2024-03-05 09:30")).performClick();
        Activity detail = phone.follow();
        assertTrue(detail instanceof ReportDetailActivity);
        assertEquals("张三", text(detail, R.id.tv_user_name));
        shows(detail, "肝功能");
        // 肝功能 has no result file, so its button reads 未上传 and tapping it only shows a toast.
        assertEquals("未上传", text(inRow(detail, "肝功能", R.id.btn_check)));
        inRow(detail, "肝功能", R.id.btn_check).performClick();
        toast("暂无检验检查结果");
        // follow() still yields the report detail, so no screen was started.
        assertTrue(phone.follow() instanceof ReportDetailActivity);

        inRow(detail, "血常规", R.id.btn_check).performClick();
        Activity results = phone.follow();
        assertTrue(results instanceof CheckItemDetailActivity);
        assertNotNull(withText(root(results), "血常规"));
        shows(results, "项目2");
        // The dot is shown on 项目1's row.
        assertEquals(View.VISIBLE, inRow(results, "项目1", R.id.iv_dot).getVisibility());
    }

    @Test
    public void resultFilesOpen() throws Exception {
        Intent start = new Intent(app(), CheckItemDetailActivity.class).putExtra("id", 1).putExtra("name", "血常规");
        Activity results = phone.launch(CheckItemDetailActivity.class, start);
        shows(results, "项目2");
        // A picture opens in the image viewer.
        tap(inRow(results, "项目2", R.id.btn_check));
        // The image viewer is started from the application context, so its intent is read from the
        // application's shadow.
        Intent image = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(ImageShower.class.getName(), image.getComponent().getClassName());
        assertEquals("https://images.example/checkReport/file?id=2&name=xuechanggui.png", image.getStringArrayListExtra("imagePath").get(0));

        // A document is downloaded, then handed to an app that can show it; opening marks it read.
        tap(inRow(results, "项目1", R.id.btn_check));
        Activity file = phone.follow();
        assertTrue(file instanceof OpenFileActivity);
        // Opening the file screen sets doctorFlag "1" on check file 1 in the backend.
        phone.waitFor(() -> "1".equals(backend.hospital.find("check_files", "id", "1").get("doctorFlag").getAsString()));
        assertEquals("血常规_1.pdf", text(file, R.id.tv_file_name));
        // Storage is mounted and both storage permissions are granted before btn_open is tapped,
        // so the download can write to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(file.findViewById(R.id.btn_open));
        // Polls for up to 10 s of wall-clock time, idling the main looper and sleeping 20 ms
        // between checks. Because peek does not consume, the intent is still there to read next.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf((android.app.Application) app()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent view = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // The downloaded file is saved under Download/download with the name shown on screen.
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/download/血常规_1.pdf");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("血常规报告：白细胞计数正常"));
        // After the file is handed off, the button's label changes to 其他方式打开.
        assertEquals("其他方式打开", text(file, R.id.btn_open));
    }

    @Test
    public void aFilesTypeComesFromItsNameNotFromAQueryOrTheHost() {
        // The extension comes from the URL path and ignores the query. blood.pdf?token=a1 gives
        // 报告.pdf, while a path without an extension leaves the name as 报告.
        String[][] cases = {{"https://images.example/reports/blood.pdf?token=a1", "报告.pdf"}, {"https://images.example/reports/view", "报告"}};
        for (String[] c : cases) {
            Intent start = new Intent(app(), OpenFileActivity.class).putExtra("url", c[0]).putExtra("filename", "报告");
            assertEquals(c[1], text(phone.launch(OpenFileActivity.class, start), R.id.tv_file_name));
        }
    }

    @Test
    public void aNameSearchKeepsItsFilterOnLaterPages() {
        // Twelve orders for patient 102, with ids 2001 to 2012, so a search for her name spans
        // more than one page of 10.
        for (int i = 0; i < 12; i++) {
            JsonObject order = new JsonObject();
            order.addProperty("orderId", String.valueOf(2001 + i));
            order.addProperty("patientId", "102");
            order.addProperty("doctorId", "1");
            order.addProperty("orderStatus", 2);
            order.addProperty("checkType", "2");
            order.addProperty("startTime", "2024-05-01 08:00");
            backend.hospital.table("check_orders").add(order);
        }
        Activity list = phone.launch(ReportListActivity.class, new Intent(app(), ReportListActivity.class).putExtra("title", "报告单"));
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        ReportAdapter adapter = (ReportAdapter) rv.getAdapter();
        // The first, unfiltered page holds 10 rows.
        phone.waitFor(() -> adapter.getData().size() == 10);
        ((EditText) list.findViewById(R.id.et_search)).setText("赵丽");
        tap(list.findViewById(R.id.btn_search));
        // The search is the second list request.
        phone.waitFor(() -> backend.requests("getOrderListByDoctor").size() == 2);
        phone.settle(300);
        // Scrolling to the last row asks for the next page, which is the third request.
        rv.scrollToPosition(adapter.getItemCount() - 1);
        phone.pass(100);
        phone.waitFor(() -> backend.requests("getOrderListByDoctor").size() == 3);
        phone.settle(300);
        assertEquals(12, adapter.getData().size());
        // All 12 rows are 赵丽's, so the later page kept the name filter.
        for (ReportEntity.DataBean row : adapter.getData()) assertEquals("赵丽", row.getUserName());
    }

    @Test
    public void aReusedReportRowShowsOnlyItsOwnReport() {
        // Replaces the list response: order 1 is complete, while order 2 has no name, time or
        // unread count.
        backend.on("/thirdPartyAgency/getOrderListByDoctor", (call, h) -> Backend.ok(com.google.gson.JsonParser.parseString(
                "[{orderId: '1', userName: '张三', sex: '1', age: 59, startTime: '2024-03-05 09:30', unReadReportCount: 2}, {orderId: '2', sex: '2', age: 34}]")));
        Activity list = phone.launch(ReportListActivity.class, new Intent(app(), ReportListActivity.class).putExtra("title", "报告单"));
        shows(list, "检查时间：2024-03-05 09:30");
        android.widget.ImageView avatar = row(withText(root(list), "张三")).findViewById(R.id.iv_avatar);
        android.graphics.drawable.Drawable picture = new android.graphics.drawable.ColorDrawable(android.graphics.Color.RED);
        // Puts a red marker drawable on row 0's avatar, so any leftover image from the first
        // binding can be detected.
        avatar.setImageDrawable(picture);
        View[] rows = Phone.reuse(list.findViewById(R.id.recyclerView), 0, 1);
        // Once reused for row 1, the view must look the same as a freshly bound row 1.
        assertEquals(Phone.looks(rows[1]), Phone.looks(rows[0]));
        // The marker has to be gone, so the reused row replaces the avatar left by the earlier
        // binding.
        assertTrue(avatar.getDrawable() != picture);
    }

    /** The list row that holds the view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // The result is the direct child of the RecyclerView, the item view its adapter bound.
        return v;
    }
}
