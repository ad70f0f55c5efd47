/*
 * Drives the doctor's own screens in Robolectric against a Backend started for each test, whose
 * tables (doctors, assistants, patients, server_types, gift_settings, gifts, auth_requests, files)
 * are changed beforehand to shape a case and read afterwards to check what was sent. Most tests
 * first call signIn, which copies one doctor's row into the "login" preferences the screens read,
 * then launch a screen through the shared Phone and click views directly or through tap, which
 * spaces taps for the DoubleUtils guard. Photo flows go through pickFromGallery, which answers the
 * gallery intent with a temporary file, and upload, which waits for one more /file/upload request.
 * Endpoints are replaced with backend.on to give failures, then set back to the saved endpoint to
 * check retries.
 */
package com.obvatro;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.backend.Backend;
import com.obvatro.backend.Doctors;
import com.obvatro.controller.AboutUsActivity;
import com.obvatro.controller.AccountInfoActivity;
import com.obvatro.controller.ActivitySettingCenterActivity;
import com.obvatro.controller.BatchSendActivity;
import com.obvatro.controller.HospitalHomePageActivity;
import com.obvatro.controller.ModifyVisitTimeActivity;
import com.obvatro.controller.MyAssistantActivity;
import com.obvatro.controller.PersonInfoActivity;
import com.obvatro.controller.ServiceDetailActivity;
import com.obvatro.controller.ServiceSettingActivity;
import com.obvatro.controller.VerifyActivity;
import com.obvatro.controller.VisityTimeActivity;
import com.obvatro.fragment.VerifyFragment1;
import com.obvatro.fragment.VerifyFragment2;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctor's own pages: person centre, profile and avatar, about, assistants, services, gifts, visit times, verification. */
@RunWith(RobolectricTestRunner.class)
public class DoctorTest {

    /**
     * Bytes that cannot be read as an image, used to make an avatar or verification upload fail.
     */
    private static final byte[] NOT_AN_IMAGE = "plain text".getBytes();

    private final Phone phone = new Phone();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Started per test, so changes one test makes to the tables do not carry into the next.
        backend = Backend.start();
        // Granted up front so the photo and gallery flows go straight to the picker instead of
        // asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The double-tap guard keeps the time of the last tap in a static; a tap now replaces one
        // left by an earlier test, whose clock started at the same time as this one's.
        DoubleUtils.isFastDoubleClick();
    }

    /** Signs in as login does: the doctor's fields in the "login" preferences. */
    private void signIn(String id) {
        // Every field listed must be in the doctor's row: get returns null for a missing one and
        // getAsString then throws.
        JsonObject d = doctor(id);
        // The username is taken from the row's mobile field; the other fields keep their own names
        // as keys.
        SharedPreferences.Editor e = prefs().edit().putString("username", d.get("mobile").getAsString());
        for (String f : new String[]{"doctor_id", "synopsis", "attending", "alias", "sex", "age", "token", "zhicheng", "hospital_id"}) {
            e.putString(f, d.get(f).getAsString());
        }
        // commit rather than apply, so the values are written before the test launches a screen.
        e.commit();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    private JsonObject doctor(String id) {
        // Returns the row held by the backend, so addProperty or remove on it changes what the
        // backend serves next.
        return backend.hospital.find("doctors", "doctor_id", id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String toast() {
        // Null until some toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    private void waitToast(String text) {
        phone.waitFor(() -> text.equals(toast()));
    }

    private static View dialogView(String text) {
        // Searches the latest dialog's window, which is where choice sheets and pickers put their
        // options.
        return Phone.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static List<String> rows(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Only positions with a bound view holder count; rows scrolled off screen have none and
        // are skipped, so the size is the number of rows on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView t = holder == null ? null : holder.itemView.findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private View row(RecyclerView list, int position) {
        // Lets layout run first so the holder exists; a position that is not laid out gives a null
        // holder here.
        phone.pass(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps 从相册选择 in the photo popup and answers the gallery with a file of these bytes. */
    private void pickFromGallery(Activity screen, byte[] bytes) throws IOException {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup is the photo menu opened by the slot or avatar tap just before.
        popup.getContentView().findViewById(R.id.pickPhotoBtn).performClick();
        // Removes the started request, so the next call finds the next one.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        // A real file is written so the screen can read the picked bytes from the returned Uri.
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // Delivers RESULT_OK with the file's Uri as data, the way the gallery would answer the
        // PICK request.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static byte[] picture(String name) {
        // Doctors.png gives the image bytes to upload; different names are passed per slot so the
        // uploads differ.
        return Doctors.png(name);
    }

    // ---- person centre and QR code ----

    @Test
    public void thePersonCentreShowsTheDoctorOpensEachRowAndTheQrCode() {
        signIn("1");
        // Changed after signIn but before launch, so the person centre reads 131 from the backend,
        // not from the preferences.
        doctor("1").addProperty("fans", "131");
        Activity home = phone.launch(HospitalHomePageActivity.class);
        ((RadioGroup) home.findViewById(R.id.rg_hospitalHomePage)).getChildAt(3).performClick();
        phone.waitFor(() -> "131".equals(text(home, R.id.tv_fansNum)));
        assertEquals("李明", text(home, R.id.tv_personName));
        // The doctor code row shows the doctor id in parentheses.
        assertEquals("(1)", text(home, R.id.tv_doctor_code_num));

        int[] rows = {R.id.tv_visity_time, R.id.tv_person_info, R.id.tv_account_info, R.id.tv_about_us,
                R.id.tv_doctor_service, R.id.tv_my_assistant};
        Class<?>[] screens = {VisityTimeActivity.class, PersonInfoActivity.class, AccountInfoActivity.class,
                AboutUsActivity.class, ServiceSettingActivity.class, MyAssistantActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Lets a second of main-looper time pass before each click, since a second tap within
            // the guard window would be dropped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            home.findViewById(rows[i]).performClick();
            // Each click must start its own screen; getNextStartedActivity consumes the intent so
            // the next pass sees only its own.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        home.findViewById(R.id.doctor_num).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ImageView code = popup.getContentView().findViewById(R.id.iv_code);
        // The code image is loaded from the backend, so the wait ends once a drawable is set.
        phone.waitFor(() -> code.getDrawable() != null);
        // The QR code is fetched for user 1, the signed-in doctor.
        assertFalse(backend.requests("/qrcode/doctor.png?user_id=1").isEmpty());
        popup.getContentView().findViewById(R.id.iv_close).performClick();
        assertFalse(popup.isShowing());
    }

    // ---- profile and avatar ----

    @Test
    public void theProfileIsEditedWithTitleSheetAndBirthdayPicker() {
        signIn("1");
        Activity screen = phone.launch(PersonInfoActivity.class);
        assertEquals("李明", text(screen, R.id.et_realName));
        // Turns the form into edit mode; without it the fields and save button are not active.
        screen.findViewById(R.id.tv_xiugai_info).performClick();
        ((EditText) screen.findViewById(R.id.et_realName)).setText("李明华");
        ((EditText) screen.findViewById(R.id.et_personInfo_GoodAt)).setText("心衰");
        // Tapping the title field opens a choice dialog rather than a keyboard.
        tap(screen.findViewById(R.id.et_zhichen));
        dialogView("副主任医师").performClick();
        // The birthday field opens its DatePickerDialog when focused, not when clicked.
        screen.findViewById(R.id.et_age).requestFocus();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the stored value is 1981-5-6,
        // without zero padding.
        picker.updateDate(1981, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's result be written into the field before the save reads it.
        phone.pass(100);
        // The female button gives sex "2" in the saved row.
        screen.findViewById(R.id.bt_personInfo_gender_famale).performClick();
        screen.findViewById(R.id.tv_keep_info).performClick();
        waitToast("修改资料成功");

        JsonObject d = doctor("1");
        assertEquals("李明华", d.get("alias").getAsString());
        assertEquals("心衰", d.get("attending").getAsString());
        assertEquals("副主任医师", d.get("zhicheng").getAsString());
        assertEquals("1981-5-6", d.get("age").getAsString());
        assertEquals("2", d.get("sex").getAsString());
        // A successful save also updates the preferences and the name shown in the header.
        assertEquals("李明华", prefs().getString("alias", null));
        assertEquals("李明华", text(screen, R.id.tv_personInfo_name));
        // Saving leaves edit mode, which hides the save button again.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_keep_info).getVisibility());
    }

    @Test
    public void withNoKnownSexTheSaveAsksForOneAndStaysEditable() {
        signIn("1");
        // Sex "0" is no choice made, so neither gender button starts selected.
        prefs().edit().putString("sex", "0").commit();
        Activity screen = phone.launch(PersonInfoActivity.class);
        screen.findViewById(R.id.tv_xiugai_info).performClick();
        screen.findViewById(R.id.tv_keep_info).performClick();
        waitToast("请选择性别");
        // The save is refused before any request: the form stays editable.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_keep_info).getVisibility());
        // Gives any request a chance to be sent, so the empty request list proves none was.
        phone.settle(300);
        assertTrue(backend.requests("modifyprofile.php").isEmpty());

        // Picking male gives sex "1" and the same save then goes through.
        screen.findViewById(R.id.bt_personInfo_gender_male).performClick();
        screen.findViewById(R.id.tv_keep_info).performClick();
        waitToast("修改资料成功");
        assertEquals("1", doctor("1").get("sex").getAsString());
    }

    @Test
    public void aProfileTheServerRefusesSaysSo() {
        signIn("1");
        // The PHP endpoint answers with code 1; the screen shows its own failure text rather than
        // the server's message.
        backend.on("/app_api/modifyprofile.php", (call, h) -> Backend.php(1, "保存失败", null));
        Activity screen = phone.launch(PersonInfoActivity.class);
        screen.findViewById(R.id.tv_xiugai_info).performClick();
        ((EditText) screen.findViewById(R.id.et_realName)).setText("李明华");
        screen.findViewById(R.id.tv_keep_info).performClick();
        waitToast("修改资料失败");
        // The replaced endpoint stores nothing, so the row keeps its old alias.
        assertEquals("李明", doctor("1").get("alias").getAsString());
    }

    @Test
    public void theAvatarIsUploadedAndAFailedUploadKeepsTheOldOne() throws IOException {
        signIn("1");
        Activity screen = phone.launch(PersonInfoActivity.class);
        screen.findViewById(R.id.iv_personInfo_Pic).performClick();
        pickFromGallery(screen, picture("avatar"));
        waitToast("保存头像成功");
        // The new avatar's URL is stored in the doctor row and in the face_img preference.
        String url = doctor("1").get("doc_img").getAsString();
        assertTrue(url, url.startsWith("https://img.clinic.example/files/view.php?id="));
        assertEquals(url, prefs().getString("face_img", null));
        // The screen then loads the image from that URL, which the backend records as a request.
        phone.waitFor(() -> !backend.requests(url).isEmpty());

        screen.findViewById(R.id.iv_personInfo_Pic).performClick();
        // A text file makes the upload fail, and both the preference and the backend row must keep
        // the first avatar's URL.
        pickFromGallery(screen, NOT_AN_IMAGE);
        waitToast("上传头像失败");
        assertEquals(url, prefs().getString("face_img", null));
        assertEquals(url, doctor("1").get("doc_img").getAsString());
    }

    // ---- about ----

    @Test
    public void aboutShowsItsFiveBannerImages() {
        Activity screen = phone.launch(AboutUsActivity.class);
        // The banner holds its ViewPager deeper in its own views, so it is searched for.
        ViewPager pager = findPager(screen.findViewById(R.id.banner));
        assertEquals(5, pager.getAdapter().getCount());
        // Waits for each page's picture, then passes 2 s; the test expects each pass to move the
        // banner one page, so four passes end on page 4 of 0 to 4.
        for (int page = 0; page < 5; page++) {
            phone.waitFor(() -> allShown(pager));
            if (page < 4) phone.pass(2000);
        }
        assertEquals(4, pager.getCurrentItem());
    }

    /**
     * Depth-first search; returns the first ViewPager found, or null when there is none.
     */
    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    /** Whether every page the pager holds shows its picture. */
    private static boolean allShown(ViewPager pager) {
        // The pager's children are expected to be ImageViews; a page without its picture yet makes
        // the check fail.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ImageView) pager.getChildAt(i)).getDrawable() == null) return false;
        }
        // False for an empty pager, so a wait does not succeed before any page is added.
        return pager.getChildCount() > 0;
    }

    // ---- assistants ----

    @Test
    public void assistantsLoadPageByPageAndAFailedPageKeepsTheRows() {
        signIn("1");
        MyAssistantActivity screen = phone.launch(MyAssistantActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // At least one page of 10 has loaded.
        phone.waitFor(() -> list.getAdapter().getItemCount() >= 10);
        assertEquals("陈医生", rows(list, R.id.tv_alias).get(0));

        JsonObject me = doctor("1");
        // With doctor 1 missing from the backend, the next page request fails; the row object is
        // kept so it can be put back.
        backend.hospital.table("doctors").remove(me);
        screen.onLoadMoreRequested();
        phone.waitFor(() -> backend.requests("/assistant/list").size() == 2);
        phone.settle(300);
        // The failed page keeps the 10 rows already shown.
        assertEquals(10, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());

        backend.hospital.table("doctors").add(me);
        screen.onLoadMoreRequested();
        // With the row back, the retry appends the remaining assistant, giving 11.
        phone.waitFor(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 11);
        // The third request, the retry, was sent with a non-empty body.
        assertTrue(backend.requests("/assistant/list").get(2).length() > 0);
    }

    @Test
    public void aReusedAssistantOrPatientRowShowsOnlyItsOwnEntry() {
        signIn("1");
        JsonObject second = backend.hospital.table("assistants").get(1).getAsJsonObject();
        // Blanks every shown field of the second assistant and changes its type, so anything left
        // from the first row would show when its view is reused.
        for (String field : new String[]{"alias", "user_name", "attending", "face_img"}) second.addProperty(field, "");
        second.addProperty("type", "volunteer");
        MyAssistantActivity screen = phone.launch(MyAssistantActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        phone.waitFor(() -> list.getAdapter().getItemCount() >= 10);
        reusedRowShowsItsOwn(list);

        JsonObject patient = backend.hospital.find("patients", "patient_id", "102");
        // Patient 102 gets no alias or birthday, so the name and age left from the other row would
        // show if not reset.
        patient.addProperty("alias", "");
        patient.remove("birthday");
        Activity batch = phone.launch(BatchSendActivity.class);
        RecyclerView patients = batch.findViewById(R.id.recyclerView);
        phone.waitFor(() -> rows(patients, R.id.tv_name).size() == 2);
        reusedRowShowsItsOwn(patients);

        // An empty times value for service 2 tests the same for the service rows.
        backend.hospital.find("server_types", "id", "2").addProperty("times", "");
        // The detail screen needs an item extra; the first default service data is used.
        ServiceDetailActivity detail = phone.launch(ServiceDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ServiceDetailActivity.class).putExtra("item", com.obvatro.entity.ServiceEntity.DataBean.getDefaultData().get(0)));
        RecyclerView services = detail.findViewById(R.id.rv_service);
        phone.waitFor(() -> rows(services, R.id.tv_time).size() == 2);
        View[] rows = Phone.reuse(services, 0, 1);
        assertEquals(Phone.looks(rows[1]), Phone.looks(rows[0]));
    }

    /** Binds row 1 into the view of row 0, whose avatar shows a picture: it then shows what a new view of row 1 shows. */
    private void reusedRowShowsItsOwn(RecyclerView list) {
        // Puts a picture on row 0's avatar that no binding of row 1 would set.
        ImageView avatar = row(list, 0).findViewById(R.id.iv_avatar);
        android.graphics.drawable.Drawable picture = new android.graphics.drawable.ColorDrawable(android.graphics.Color.RED);
        avatar.setImageDrawable(picture);
        // Phone.reuse binds row 1 into row 0's view and returns that view together with a freshly
        // bound one for row 1.
        View[] rows = Phone.reuse(list, 0, 1);
        assertEquals(Phone.looks(rows[1]), Phone.looks(rows[0]));
        // The rebinding must set its own avatar image rather than keep the old one.
        assertTrue(avatar.getDrawable() != picture);
    }

    // ---- services ----

    @Test
    public void servicePricesAreListedAddedDeletedAndSaved() {
        signIn("1");
        Activity settings = phone.launch(ServiceSettingActivity.class);
        RecyclerView kinds = settings.findViewById(R.id.recyclerView);
        // The service kinds list is bound after layout, so row 0 can then be found.
        phone.settle(100);
        row(kinds, 0).performClick();
        Activity screen = phone.follow();
        assertTrue(screen instanceof ServiceDetailActivity);
        RecyclerView list = screen.findViewById(R.id.rv_service);
        phone.waitFor(() -> rows(list, R.id.tv_time).size() == 2);
        // The count of the first price row is shown with the 次 suffix.
        assertEquals("3次", rows(list, R.id.tv_time).get(0));

        tap(screen.findViewById(R.id.btn_add));
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_price)).setText("90");
        ((EditText) add.findViewById(R.id.et_time)).setText("12");
        // Adding puts a third row at the end of the list; it is not saved to the backend until
        // btn_save.
        tap(add.findViewById(R.id.btn_confirm));
        phone.settle(100);
        assertEquals("12次", rows(list, R.id.tv_time).get(2));

        // btn_sub switches the rows into delete mode, showing their close buttons.
        screen.findViewById(R.id.btn_sub).performClick();
        phone.settle(100);
        // Deleting a saved row goes to the backend at once, removing server type 1.
        row(list, 0).findViewById(R.id.btn_close).performClick();
        phone.waitFor(() -> backend.hospital.find("server_types", "id", "1") == null);
        // One saved row and the added one remain.
        phone.waitFor(() -> rows(list, R.id.tv_time).size() == 2);
        // A second press leaves delete mode, so the row shows its price field again.
        screen.findViewById(R.id.btn_sub).performClick();
        phone.settle(300);
        ((EditText) row(list, 0).findViewById(R.id.tv_money)).setText("55");

        // Saving sends every row: the edited price and the added row, which the backend stores as
        // id 4 with type picture.
        tap(screen.findViewById(R.id.btn_save));
        waitToast("提交成功");
        assertEquals(55, backend.hospital.find("server_types", "id", "2").get("price").getAsInt());
        JsonObject added = backend.hospital.find("server_types", "id", "4");
        assertEquals(90, added.get("price").getAsInt());
        assertEquals("picture", added.get("type").getAsString());
        assertEquals("12", added.get("times").getAsString());
        // After a successful save the screen shows its verification message.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_verify_msg).getVisibility());
    }

    @Test
    public void scrolledRowsKeepTheirOwnPrices() {
        signIn("1");
        for (int i = 0; i < 10; i++) {
            // Ten copies of service 1 with ids 10 to 19, prices 100 to 109 and enable true on even
            // i only.
            JsonObject row = backend.hospital.find("server_types", "id", "1").deepCopy();
            row.addProperty("id", 10 + i);
            row.addProperty("price", 100 + i);
            row.addProperty("enable", i % 2 == 0);
            backend.hospital.table("server_types").add(row);
        }
        ServiceDetailActivity screen = phone.launch(ServiceDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ServiceDetailActivity.class).putExtra("item", com.obvatro.entity.ServiceEntity.DataBean.getDefaultData().get(0)));
        RecyclerView list = screen.findViewById(R.id.rv_service);
        // The two original rows plus the ten copies.
        phone.waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Scrolling to the end and back twice makes the list recycle and rebind its row views.
        for (int pass = 0; pass < 2; pass++) {
            list.scrollToPosition(11);
            phone.pass(100);
            list.scrollToPosition(0);
            phone.pass(100);
        }
        tap(screen.findViewById(R.id.btn_save));
        waitToast("提交成功");
        // Each row must keep its own values after rebinding: for example id 13 keeps price 103 and
        // enable false.
        for (int i = 0; i < 10; i++) {
            JsonObject row = backend.hospital.find("server_types", "id", String.valueOf(10 + i));
            assertEquals(100 + i, row.get("price").getAsInt());
            assertEquals(i % 2 == 0, row.get("enable").getAsBoolean());
        }
    }

    @Test
    public void twoSavedRowsDeletedBeforeTheFirstAnswerBothLeave() {
        signIn("1");
        ServiceDetailActivity screen = phone.launch(ServiceDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ServiceDetailActivity.class).putExtra("item", com.obvatro.entity.ServiceEntity.DataBean.getDefaultData().get(0)));
        RecyclerView list = screen.findViewById(R.id.rv_service);
        phone.waitFor(() -> rows(list, R.id.tv_time).size() == 2);
        // Delete mode shows the close buttons.
        screen.findViewById(R.id.btn_sub).performClick();
        // Both close buttons are taken before any click, so the second click happens while the
        // first delete is still unanswered.
        View first = row(list, 0).findViewById(R.id.btn_close);
        View second = row(list, 1).findViewById(R.id.btn_close);
        first.performClick();
        second.performClick();
        // Two delete requests, one per row.
        phone.waitFor(() -> backend.requests("/serverType/delete").size() == 2);
        phone.settle(300);
        // Both rows leave the list and the backend, not just the first one answered.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(backend.hospital.find("server_types", "id", "1") == null && backend.hospital.find("server_types", "id", "2") == null);
    }

    @Test
    public void theServiceDetailWithoutItsItemCloses() {
        signIn("1");
        Activity screen = phone.launch(ServiceDetailActivity.class);
        // Without the item extra the screen finishes at once and asks the backend for nothing.
        assertTrue(screen.isFinishing());
        phone.settle(200);
        assertTrue(backend.requests("/serverType/get").isEmpty());
    }

    // ---- gifts ----

    @Test
    public void twoCardsTappedBeforeAnAnswerLeaveNoLoadingDialog() {
        signIn("1");
        Activity center = phone.launch(ActivitySettingCenterActivity.class);
        RecyclerView cards = center.findViewById(R.id.recyclerView);
        // The cards list is bound after layout, so rows 0 and 1 can be found.
        phone.settle(100);
        row(cards, 0).performClick();
        row(cards, 1).performClick();
        // Both answers handled: each opened its edit sheet.
        phone.waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.btn_confirm) != null).count() == 2);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // No loading dialog may remain showing once both answers have arrived.
            assertFalse(dialog instanceof QMUITipDialog && dialog.isShowing());
        }
    }

    @Test
    public void aGiftIsSetAndBatchSentToChosenPatients() {
        signIn("1");
        Activity center = phone.launch(ActivitySettingCenterActivity.class);
        RecyclerView cards = center.findViewById(R.id.recyclerView);
        phone.settle(100);
        row(cards, 0).performClick();
        // The sheet opens only after the backend answers, so it waits for a showing dialog that
        // has the confirm button.
        phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("设置首次扫码·赠送次数", text(sheet.getWindow().getDecorView(), R.id.tv_activity_title));
        // One tap on the count and two on the days give the stored count 2 and 3 days; cb_status
        // turns the gift on.
        sheet.findViewById(R.id.btn_num_add).performClick();
        sheet.findViewById(R.id.btn_day_add).performClick();
        sheet.findViewById(R.id.btn_day_add).performClick();
        sheet.findViewById(R.id.cb_status).performClick();
        tap(sheet.findViewById(R.id.btn_confirm));
        waitToast("赠送设置成功");
        // The first card's setting is stored under the type initialSendPicture.
        JsonObject set = backend.hospital.find("gift_settings", "type", "initialSendPicture");
        assertEquals(2, set.get("activityCount").getAsInt());
        assertEquals(3, set.get("indate").getAsInt());
        assertTrue(set.get("enable").getAsBoolean());

        // The fourth card opens the batch-send screen.
        cards.scrollToPosition(3);
        phone.settle(100);
        row(cards, 3).performClick();
        Activity batch = phone.follow();
        assertTrue(batch instanceof BatchSendActivity);
        RecyclerView list = batch.findViewById(R.id.recyclerView);
        phone.waitFor(() -> rows(list, R.id.tv_name).size() == 2);
        ((EditText) batch.findViewById(R.id.et_search)).setText("赵");
        tap(batch.findViewById(R.id.btn_search));
        phone.waitFor(() -> rows(list, R.id.tv_name).equals(java.util.Collections.singletonList("赵丽")));
        // Picks the only shown patient; confirm then opens the send dialog, where one tap on the
        // count makes 2.
        row(list, 0).performClick();
        batch.findViewById(R.id.btn_confirm).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        send.findViewById(R.id.btn_num_add).performClick();
        tap(send.findViewById(R.id.btn_confirm));
        waitToast("赠送成功");
        // Exactly one gift, for patient 102, with count 2 and type "0".
        assertEquals(1, backend.hospital.table("gifts").size());
        JsonObject gift = backend.hospital.table("gifts").get(0).getAsJsonObject();
        assertEquals("102", gift.get("patient_id").getAsString());
        assertEquals(2, gift.get("counts").getAsInt());
        assertEquals("0", gift.get("type").getAsString());
    }

    @Test
    public void undoingSelectAllDropsPicksThatAreNotOnScreen() {
        signIn("1");
        Activity batch = phone.launch(BatchSendActivity.class);
        RecyclerView list = batch.findViewById(R.id.recyclerView);
        phone.waitFor(() -> rows(list, R.id.tv_name).size() == 2);
        View selectAll = Phone.withText(batch.getWindow().getDecorView(), "全选");
        // Picks both patients; the search that follows hides one of them.
        selectAll.performClick();
        ((EditText) batch.findViewById(R.id.et_search)).setText("赵");
        tap(batch.findViewById(R.id.btn_search));
        phone.waitFor(() -> rows(list, R.id.tv_name).size() == 1);
        // Unpicks the one shown; the next press undoes select all, dropping the picks of both
        // rows, including the one not on screen, and the last tap picks the shown one again.
        row(list, 0).performClick();
        selectAll.performClick();
        row(list, 0).performClick();
        batch.findViewById(R.id.btn_confirm).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        waitToast("赠送成功");
        List<String> given = new ArrayList<>();
        for (JsonElement g : backend.hospital.table("gifts")) given.add(g.getAsJsonObject().get("patient_id").getAsString());
        // Only patient 102 receives a gift, so the hidden patient's pick was dropped.
        assertEquals(java.util.Collections.singletonList("102"), given);
    }

    @Test
    public void aFailedPatientPageKeepsTheRowsAndASearchIsNotPaged() {
        signIn("1");
        for (int i = 0; i < 29; i++) {
            // Twenty-nine copies of patient 101 with ids 1001 to 1029 make enough patients for
            // more than two pages.
            JsonObject p = backend.hospital.find("patients", "patient_id", "101").deepCopy();
            p.addProperty("patient_id", String.valueOf(1001 + i));
            backend.hospital.table("patients").add(p);
        }
        String path = "/app_api/patient_list.php";
        Backend.Endpoint real = backend.endpoint(path);
        // Page 2 fails with code 2; every other page goes to the saved endpoint.
        backend.on(path, (call, h) -> "2".equals(call.get("page")) ? Backend.php(2, "系统繁忙", null) : real.answer(call, h));
        BatchSendActivity batch = phone.launch(BatchSendActivity.class);
        RecyclerView list = batch.findViewById(R.id.recyclerView);
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter = (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter();
        phone.waitFor(() -> !adapter.getData().isEmpty());
        // Scrolling to the end asks for page 2, the failing one.
        list.scrollToPosition(adapter.getItemCount() - 1);
        phone.waitFor(() -> backend.requests("patient_list.php").size() == 2);
        phone.settle(300);
        // The failure keeps the 15 rows of page 1.
        assertEquals(15, adapter.getData().size());
        backend.on(path, real);
        // Back at the top first, so the retry below is the only load-more.
        list.scrollToPosition(0);
        batch.onLoadMoreRequested();
        // The retry appends page 2, giving 30.
        phone.waitFor(() -> adapter.getData().size() == 30);

        // The matches are not followed by the next page of all patients.
        ((EditText) batch.findViewById(R.id.et_search)).setText("赵");
        tap(batch.findViewById(R.id.btn_search));
        phone.waitFor(() -> adapter.getData().size() >= 1);
        phone.settle(500);
        assertEquals(java.util.Collections.singletonList("赵丽"), rows(list, R.id.tv_name));
        // Three requests: page 1, the failed page 2 and its retry; the search sends no
        // patient_list.php request and no further page is loaded after the match.
        assertEquals(3, backend.requests("patient_list.php").size());

        // Cleared, the box brings back the pages of all patients, and the next one loads.
        ((EditText) batch.findViewById(R.id.et_search)).setText("");
        phone.waitFor(() -> adapter.getData().size() == 15);
        phone.settle(300);
        // One more than the 15 rows: the adapter's load-more row, showing a next page can still
        // load.
        assertEquals(16, adapter.getItemCount());
        batch.onLoadMoreRequested();
        phone.waitFor(() -> adapter.getData().size() == 30);
    }

    // ---- visit times ----

    @Test
    public void visitTimesAreShownAndChanged() {
        signIn("1");
        Activity screen = phone.launch(VisityTimeActivity.class);
        ListView times = screen.findViewById(R.id.lv_visit_time);
        // The doctor's two visit times.
        phone.waitFor(() -> times.getAdapter().getCount() == 2);
        screen.findViewById(R.id.tv_time).performClick();
        Activity modify = phone.follow();
        assertTrue(modify instanceof ModifyVisitTimeActivity);
        RecyclerView slots = modify.findViewById(R.id.rv_modify_visit);
        // Six slots to choose from; rows 0 and 2 are picked.
        phone.waitFor(() -> rows(slots, R.id.tv_modify_visit).size() == 6);
        row(slots, 0).performClick();
        row(slots, 2).performClick();
        // Saving closes the modify screen and opens a new visit-time screen.
        modify.findViewById(R.id.tv_m_time).performClick();
        Activity again = phone.waitFor(() -> phone.front() instanceof VisityTimeActivity && phone.front() != screen);
        waitToast("修改出诊时间成功");
        ListView now = again.findViewById(R.id.lv_visit_time);
        phone.waitFor(() -> now.getAdapter().getCount() == 2);
        // The new screen shows the saved times; the backend stores the chosen slots joined with
        // "、".
        assertEquals("周二上午", ((com.obvatro.entity.Visit_time) now.getAdapter().getItem(0)).getSlot());
        assertEquals("周二上午、周三下午", doctor("1").get("chuzhen").getAsString());
    }

    @Test
    public void visitTimesThatCannotBeSavedSaySo() {
        signIn("1");
        // An HTTP 500 on the save.
        backend.on("/app_api/modifvisttime.php", (call, h) -> new okhttp3.mockwebserver.MockResponse().setResponseCode(500));
        Activity modify = phone.launch(ModifyVisitTimeActivity.class);
        modify.findViewById(R.id.tv_m_time).performClick();
        waitToast("修改出诊时间失败,请重新选择");
        // The failure keeps the screen open so the doctor can choose again.
        assertFalse(modify.isFinishing());
    }

    @Test
    public void withNoVisitTimeTheScreenAsksToArrangeOne() {
        signIn("1");
        // An empty visit_time gives the doctor no times.
        doctor("1").addProperty("visit_time", "");
        Activity screen = phone.launch(VisityTimeActivity.class);
        waitToast("暂无出诊时间, 请安排");
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_visit_time)).getAdapter().getCount());
    }

    // ---- identity verification ----

    private Fragment fragment(Activity a, Class<?> cls) {
        // Returns the first fragment of the class whose view exists; null when none has one, so
        // callers need it on screen.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) return f;
        }
        return null;
    }

    /** Taps a view whose handler drops a second tap within 800 ms (DoubleUtils). */
    private void tap(View v) {
        // One second before, so the guard takes the tap, and a short pass after, so the work the
        // handler posts has run.
        phone.pass(1000);
        v.performClick();
        phone.pass(100);
    }

    private void upload(Activity screen, View slot, byte[] bytes) throws IOException {
        // The count is read before the tap, so the wait is for exactly one more upload.
        int before = backend.requests("/file/upload").size();
        tap(slot);
        pickFromGallery(screen, bytes);
        // Waits for the request, not its answer, so it also serves uploads that fail.
        phone.waitFor(() -> backend.requests("/file/upload").size() == before + 1);
        // Gives the screen time to handle the answer and show any toast.
        phone.settle(200);
    }

    @Test
    public void aNewDoctorSubmitsTheVerificationAndTheHomeSaysUnderReview() throws IOException {
        signIn("2");
        Activity home = phone.launch(HospitalHomePageActivity.class);
        // Doctor 2 is not verified, so the home tab opens a dialog offering verification.
        phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_verify).performClick();
        Activity verify = phone.follow();
        assertTrue(verify instanceof VerifyActivity);
        View form = fragment(verify, VerifyFragment1.class).getView();
        // The first form is filled from the backend with the doctor's hospital and alias.
        phone.waitFor(() -> "云上互联网医院".equals(text(form, R.id.tv_hospital)));
        assertEquals("王芳", text(form, R.id.tv_alias));

        upload(verify, form.findViewById(R.id.iv_face), picture("face"));
        ((EditText) form.findViewById(R.id.et_id_card)).setText("110101198707010022");
        // rb_nv gives sex 0 in the request.
        form.findViewById(R.id.rb_nv).performClick();
        tap(form.findViewById(R.id.tv_time));
        // The date picker is confirmed with its preset value.
        dialogView("确定").performClick();
        tap(form.findViewById(R.id.tv_keshi));
        // 中医科 is sent as keshi_id 2.
        dialogView("中医科").performClick();
        // Lets the guard window pass after the dialog choice before the next tap.
        phone.pass(1000);
        tap(form.findViewById(R.id.btn_next));
        phone.follow();

        View photos = fragment(verify, VerifyFragment2.class).getView();
        // Six photo slots; each gets an image named after its id so the uploads differ.
        int[] slots = {R.id.iv_front, R.id.iv_back, R.id.iv_job_title, R.id.iv_license_first, R.id.iv_certificate_first, R.id.iv_hand_cer};
        for (int slot : slots) {
            upload(verify, photos.findViewById(slot), picture("slot" + slot));
        }
        tap(photos.findViewById(R.id.btn_next));
        waitToast("资料提交成功");

        // The new request is appended after one already in the table, so it sits at index 1.
        JsonObject sent = backend.hospital.table("auth_requests").get(1).getAsJsonObject();
        assertEquals(2, sent.get("user_id").getAsInt());
        assertEquals(0, sent.get("sex").getAsInt());
        assertEquals(2, sent.get("keshi_id").getAsInt());
        assertEquals("110101198707010022", sent.get("id_card").getAsString());
        assertTrue(sent.get("face_img").getAsString().startsWith("https://img.clinic.example/files/view.php?id="));
        assertTrue(sent.get("qualification_hand").getAsString().startsWith("https://img.clinic.example/files/view.php?id="));
        // Submitting moves the doctor's status to wait.
        assertEquals("wait", doctor("2").get("auth_status").getAsString());

        // After submitting, the home tab's verification dialog reads 审核中 on its button.
        phone.waitFor(() -> phone.front() == home);
        phone.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.btn_verify) != null && "审核中".equals(text(d.getWindow().getDecorView(), R.id.btn_verify))) return true;
            }
            return false;
        });
    }

    @Test
    public void aRefusedDoctorWhoseRequestDoesNotLoadFillsTheFormAndAFailedPhotoShowsTheMessage() throws IOException {
        signIn("1");
        doctor("1").addProperty("auth_status", "not_pass");
        // The stored request fails to load, so the form stays empty and the server's message is
        // shown.
        backend.on("/realNameAuth/list", (call, h) -> Backend.fail(1, "服务器繁忙"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("status", "not_pass");
        Activity verify = phone.launch(VerifyActivity.class, intent);
        View form = fragment(verify, VerifyFragment1.class).getView();
        waitToast("服务器繁忙");
        upload(verify, form.findViewById(R.id.iv_face), picture("face"));
        ((EditText) form.findViewById(R.id.et_id_card)).setText("110101198003120011");
        form.findViewById(R.id.rb_nan).performClick();
        tap(form.findViewById(R.id.tv_time));
        dialogView("确定").performClick();
        tap(form.findViewById(R.id.tv_keshi));
        dialogView("心内科").performClick();
        // With no stored request, the job title must be chosen as well.
        tap(form.findViewById(R.id.tv_job_title));
        dialogView("主治医师").performClick();
        phone.pass(1000);
        tap(form.findViewById(R.id.btn_next));
        phone.follow();
        View photos = fragment(verify, VerifyFragment2.class).getView();
        // An image upload that fails on the second form shows 只能上传图片.
        upload(verify, photos.findViewById(R.id.iv_front), NOT_AN_IMAGE);
        assertEquals("只能上传图片", toast());
    }

    @Test
    public void aRefusedDoctorResubmitsTheStoredRequestAndAFailedUploadShowsTheMessage() throws IOException {
        signIn("1");
        doctor("1").addProperty("auth_status", "not_pass");
        // A refused doctor with a reason; the stored request fills the form.
        doctor("1").addProperty("auth_reason", "证件照片不清晰");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("status", "not_pass");
        Activity verify = phone.launch(VerifyActivity.class, intent);
        View form = fragment(verify, VerifyFragment1.class).getView();
        // The department comes from the stored request, which proves it has loaded.
        phone.waitFor(() -> "心内科".equals(text(form, R.id.tv_keshi)));
        assertEquals("110101198003120011", text(form, R.id.et_id_card));

        // The failed face upload leaves the stored face photo in place.
        upload(verify, form.findViewById(R.id.iv_face), NOT_AN_IMAGE);
        assertEquals("只能上传图片", toast());

        // The stored values let the form go on without choices.
        tap(form.findViewById(R.id.btn_next));
        View photos = fragment(verify, VerifyFragment2.class).getView();
        // Only the front photo is replaced.
        upload(verify, photos.findViewById(R.id.iv_front), picture("clearer"));
        tap(photos.findViewById(R.id.btn_next));
        waitToast("资料提交成功");

        // Resubmitting updates the stored request with id 1 and adds none, and no
        // /realNameAuth/add request is sent.
        assertEquals(1, backend.hospital.table("auth_requests").size());
        JsonObject sent = backend.hospital.table("auth_requests").get(0).getAsJsonObject();
        assertEquals("1", sent.get("id").getAsString());
        // Only the successful upload is kept as a file, and its URL becomes the new idcard_front.
        assertEquals(1, backend.hospital.table("files").size());
        String front = "https://img.clinic.example/files/view.php?id=" + backend.hospital.table("files").get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(front, sent.get("idcard_front").getAsString());
        assertEquals("wait", doctor("1").get("auth_status").getAsString());
        assertTrue(backend.requests("/realNameAuth/add").isEmpty());
    }
}
