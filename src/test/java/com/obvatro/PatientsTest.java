/*
 * Robolectric tests that drive the app's patient screens against a fake backend, using Phone to
 * start screens, follow the activities they start and run the main looper until network answers
 * arrive. Before each test, setUp starts a Backend and stores a doctor's login in the "login"
 * preferences, so every screen starts already signed in. Tests change the backend's hospital
 * tables or swap one of its endpoints before opening a screen, because screens fetch their data as
 * soon as they are created. Helpers open screens the way the app does, drag a finger over lists to
 * load more pages or pull to refresh, and make page two of an endpoint fail until the real handler
 * is put back. Checks compare row texts, started intents, toasts and the backend's stored rows.
 */
package com.obvatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obvatro.backend.Backend;
import com.obvatro.app.App;
import com.obvatro.controller.ConsultationActivity;
import com.obvatro.controller.HandwrittenPrescriptionActivity;
import com.obvatro.controller.HospitalHomePageActivity;
import com.obvatro.controller.ImageShower;
import com.obvatro.controller.JiuZhenParticularsActivity;
import com.obvatro.controller.MedicalRecordsActivity;
import com.obvatro.controller.ParticularsActivity;
import com.obvatro.controller.PrescribeActivity;
import com.obvatro.controller.RecordsActivity;
import com.obvatro.controller.SearchActivity;
import com.obvatro.controller.TargetActivity;
import com.obvatro.controller.ThePulseActivity;
import com.obvatro.controller.UrineOutputActivity;
import com.obvatro.controller.WeightActivity;
import com.obvatro.controller.WenZhenParticularsActivity;
import com.obvatro.entity.Patient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patients tab, search, the patient's page and its records, readings, medication and messages. */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {

    /**
     * One Phone per test instance; JUnit makes a new instance for each test, so the activity stack
     * never carries over from one test to the next.
     */
    private final Phone phone = new Phone();
    /**
     * Set in setUp; tests read its recorded requests, edit its tables and swap its endpoints.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Started before any screen launches, since screens ask the backend for data while they
        // are being created.
        backend = Backend.start();
        // commit() writes synchronously, unlike apply(), so the login is stored before the first
        // activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("doctor_id", "1").putString("username", "13800000001").putString("token", "token-1")
                .putString("hospital_id", "1").commit();
    }

    /** Gives doctor 1 patients 1001.. so that the list has more than one page of 20. */
    private void morePatients(int n) {
        // Each copy keeps patient 102's other fields, so it belongs to the same doctor. In the
        // first test, 17 copies bring the list to 22 rows: 20 on page one and 2 on page two.
        for (int i = 0; i < n; i++) {
            // deepCopy keeps the new id and alias from changing patient 102's own row.
            JsonObject p = backend.hospital.find("patients", "patient_id", "102").deepCopy();
            p.addProperty("patient_id", String.valueOf(1001 + i));
            p.addProperty("alias", "病人" + i);
            backend.hospital.table("patients").add(p);
        }
    }

    private ListView patientsTab() {
        // The tab is the second button (index 1) of the home page's bottom RadioGroup; clicking it
        // shows and loads the patient list.
        Activity home = phone.launch(HospitalHomePageActivity.class);
        ((RadioGroup) home.findViewById(R.id.rg_hospitalHomePage)).getChildAt(1).performClick();
        ListView list = home.findViewById(R.id.lv_myPatient);
        phone.waitFor(() -> list.getAdapter().getCount() > 0);
        // Waiting for one row is not enough: the extra 200 ms of real time lets the rest of the
        // first answer reach the list before anything is read.
        phone.settle(200);
        return list;
    }

    /** Drags a finger over the view from one height to another, as a user scrolls or pulls. */
    private void drag(View view, float fromY, float toY) {
        // The current uptime is used as the gesture's down time; the events go straight to the
        // view, not through the looper.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 30 ms apart. With fromY = 20 and toY = 400, move 3 is at 20 + 380 * 3 /
            // 10 = 134. A finger moving up (from near the bottom to 20) scrolls the content
            // towards later rows.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        // The UP comes 30 ms after the last move, at 330 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, 100, toY, 0));
        // Advances the looper clock by two seconds, so the fling and any delayed callbacks run,
        // then follows any screen that was started.
        phone.pass(2000);
    }

    /**
     * Scrolls the list until its last row shows, where the scrolling stops and the screen asks
     * for the next page; waits for that request, as the app reads its page number only when the
     * request goes out.
     */
    private void scrollToBottom(ListView list, String page) {
        // The count is taken first so that the wait below sees a new request, not one made
        // earlier.
        int before = backend.requests(page).size();
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            drag(list, list.getHeight() - 20, 20);
        }
        // Several drags can be needed before the last row shows; only the request that goes out
        // after them counts.
        phone.waitFor(() -> backend.requests(page).size() > before);
    }

    /** Makes the page answer HTTP 500 for its page 2 (the "page" or "pageIndex" field), until put back. */
    private Backend.Endpoint failPageTwo(String path) {
        // Kept so that other pages still get real answers, and so that the test can restore this
        // handler with backend.on(path, real).
        Backend.Endpoint real = backend.endpoint(path);
        // Reads "page", falls back to "pageIndex", then to "", so a call with neither field gets
        // the real answer. Example: page=2 gets a 500, pageIndex=2 gets a 500, and page=1 gets the
        // real rows.
        backend.on(path, (call, h) -> "2".equals(call.get("page", call.get("pageIndex", "")))
                ? new okhttp3.mockwebserver.MockResponse().setResponseCode(500) : real.answer(call, h));
        return real;
    }

    /** Opens the patient's page with the extras the patients tab sends. */
    private ParticularsActivity openPatient(String id) {
        // Gson turns the backend row into the Patient object that goes with the id as the
        // "patient" extra.
        Patient patient = new Gson().fromJson(backend.hospital.find("patients", "patient_id", id), Patient.class);
        return phone.launch(ParticularsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ParticularsActivity.class)
                .putExtra("patient_id", id).putExtra("patient", patient));
    }

    /** Starts a screen of the patient's page as that page starts it. */
    private <T extends Activity> T open(Class<T> screen, String patientId) {
        // Only "patient_id" is sent; these screens load everything else themselves.
        return phone.launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("patient_id", patientId));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String day(String seconds, String pattern) {
        // Seconds times 1000 gives the milliseconds that Date expects; the JVM's default time zone
        // is used. Example: "1764000000" becomes 1764000000000 ms, which is then formatted with
        // the given pattern.
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
    }

    private static String age(int born) {
        // The year of birth is turned into the age number, followed by the suffix the rows show.
        return WestPrescriptionTest.age(born) + "岁";
    }

    /** What row i of the list shows. */
    private static List<String> row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row for any position, so rows below
        // the visible part, such as row 21, can still be read.
        return Phone.texts(list.getAdapter().getView(i, null, list));
    }

    private static List<String> texts(View view) {
        return Phone.texts(view);
    }

    @Test
    public void theTabListsThePatientsPageByPageAndPullRefreshes() {
        // The list ends up with 22 patients: 20 on page one and 2 on page two.
        morePatients(17);
        ListView list = patientsTab();
        assertEquals(20, list.getAdapter().getCount());
        // Only the first four texts are checked: name, age, description and one more value.
        assertEquals(List.of("张三", age(1965), "高血压十年", "1"), row(list, 0).subList(0, 4));
        scrollToBottom(list, "patient_list.php");
        // Row 21 is the last copy (i = 16), so the second page was appended after the first 20
        // rows.
        phone.waitFor(() -> list.getAdapter().getCount() == 22);
        assertEquals(List.of("病人16", age(1990), "心悸两月"), row(list, 21));
        int before = backend.requests("patient_list.php").size();
        // Moves to the top first; a pull to refresh starts only when the list is scrolled to the
        // top.
        list.setSelection(0);
        phone.pass(100);
        drag(phone.front().findViewById(R.id.refreshable_view), 20, 400);
        phone.waitFor(() -> backend.requests("patient_list.php").size() > before);
        phone.settle(300);
        // After the refresh the list holds 20 rows again, so refreshing replaces the rows instead
        // of adding to them.
        assertEquals(20, list.getAdapter().getCount());
    }

    @Test
    public void aPatientWithoutNameOrBirthdayShowsUnknownAgeZeroAndItsOwnDetails() {
        // The row is edited before the tab loads, so the list receives patient 102 without a name
        // or birthday; both the row and the patient page must then show the fallback name and an
        // age of 0.
        JsonObject row = backend.hospital.find("patients", "patient_id", "102");
        row.remove("alias");
        row.remove("birthday");
        ListView list = patientsTab();
        assertEquals(List.of("未知", "0岁", "心悸两月"), row(list, 1));
        // Row 1 is patient 102, because the rows follow the order of the backend's table.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity page = phone.waitFor(() -> phone.front() instanceof ParticularsActivity);
        assertEquals("未知", text(page, R.id.tv_particulars_name));
        assertEquals("0岁", text(page, R.id.tv_particulars_age));
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnPatient() {
        JsonObject row = backend.hospital.find("patients", "patient_id", "102");
        // An empty birthday and a missing "total" make the rebound row take the fallback branches,
        // which must overwrite everything that row 0 showed.
        row.addProperty("birthday", "");
        row.remove("total");
        ListView list = patientsTab();
        android.widget.ImageView photo = list.getChildAt(0).findViewById(R.id.item_iv_patient);
        android.graphics.drawable.Drawable picture = new android.graphics.drawable.ColorDrawable(android.graphics.Color.RED);
        // A picture no adapter would set; if it survives the rebind, the row still shows row 0's
        // photo.
        photo.setImageDrawable(picture);
        // rows[0] is row 0's view rebound to row 1; rows[1] is a fresh view of row 1. Their texts
        // and image ids must match.
        View[] rows = Phone.reuse(list, 0, 1);
        assertEquals(Phone.looks(rows[1]), Phone.looks(rows[0]));
        // looks() reports only which images hold a drawable, not which drawable, so this line
        // checks separately that the photo was replaced.
        assertTrue(photo.getDrawable() != picture);
    }

    @Test
    public void aSearchFindsAPatientByNameKeepsToTheMatchesAndOpensItsPage() {
        // 20 copies make the search screen's first, unfiltered list fill a whole page of 20.
        morePatients(20);
        Activity search = phone.launch(SearchActivity.class);
        ListView list = search.findViewById(R.id.search_result_show_lv);
        phone.waitFor(() -> list.getAdapter().getCount() == 20);
        ((EditText) search.findViewById(R.id.et_search)).setText("赵");
        search.findViewById(R.id.tv_search).performClick();
        phone.waitFor(() -> list.getAdapter().getCount() == 1);
        int asked = backend.requests("patient_search.php").size();
        // A small upward drag on the single result must not ask for another page; the request
        // count stays the same.
        drag(list, 60, 0);
        phone.settle(500);
        assertEquals(asked, backend.requests("patient_search.php").size());
        assertEquals(List.of("赵丽", age(1990), "心悸两月"), row(list, 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity page = phone.waitFor(() -> phone.front() instanceof ParticularsActivity);
        assertEquals("赵丽", text(page, R.id.tv_particulars_name));
        assertEquals("13900000102", text(page, R.id.tv_particulars_tel_num));
    }

    @Test
    public void aSearchThatFailsLeavesNoStaleRowsToTap() {
        // Without a keyword the endpoint gives doctor 1's patients; with one, it gives a 500. The
        // failed search must clear the rows shown earlier, not leave them to be tapped.
        backend.on("/app_api/patient_search.php", (call, h) -> call.get("keyword") == null
                ? Backend.php(0, "ok", backend.hospital.rows("patients", "doctor_id", "1")) : new okhttp3.mockwebserver.MockResponse().setResponseCode(500));
        Activity search = phone.launch(SearchActivity.class);
        ListView list = search.findViewById(R.id.search_result_show_lv);
        phone.waitFor(() -> list.getChildCount() > 0);
        ((EditText) search.findViewById(R.id.et_search)).setText("赵");
        search.findViewById(R.id.tv_search).performClick();
        phone.settle(500);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void thePatientsPageShowsThePatientItsUnreadCountsAndOpensItsScreens() {
        ListView list = patientsTab();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity page = phone.waitFor(() -> phone.front() instanceof ParticularsActivity);
        assertEquals(List.of("张三", age(1965), "13900000101", "高血压十年"), List.of(text(page, R.id.tv_particulars_name),
                text(page, R.id.tv_particulars_age), text(page, R.id.tv_particulars_tel_num), text(page, R.id.tv_particulars)));
        // Opening the page also stores the patient in App.patient_info.
        assertEquals("101", App.patient_info.getPatient_id());
        TextView messages = page.findViewById(R.id.tv_consultation_unread);
        phone.waitFor(() -> messages.isShown());
        // The unread counts for records, readings and messages are checked in that order.
        assertEquals(List.of("1", "2", "1"), List.of(text(page, R.id.tv_medicalRecords_unread), text(page, R.id.tv_target_unread), messages.getText().toString()));
        int[] buttons = {R.id.rb_medicalRecords, R.id.rb_target, R.id.rb_records, R.id.rb_consultation};
        Class<?>[] screens = {MedicalRecordsActivity.class, TargetActivity.class, RecordsActivity.class, ConsultationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            page.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, and nothing calls follow in
            // this loop, so each pass sees only the screen its own button started.
            Intent started = shadowOf(page).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("101", started.getStringExtra("patient_id"));
        }
    }

    @Test
    public void recordsListTheConsultationsAndTheVisitsAndAVisitShowsItsImages() {
        Activity records = open(MedicalRecordsActivity.class, "101");
        ListView consultations = records.findViewById(R.id.lv_consultionRecords);
        phone.waitFor(() -> consultations.getAdapter() != null && consultations.getCount() == 2);
        // Row 0 is the first consultation, shown with its date and time in that pattern and then
        // its type.
        assertEquals(List.of(day("1764000000", "yyyy年MM月dd日 HH时mm分ss"), "图文接诊"), row(consultations, 0));
        consultations.performItemClick(consultations.getChildAt(0), 0, 0);
        Activity consultation = phone.waitFor(() -> phone.front() instanceof WenZhenParticularsActivity);
        List<String> shown = texts(consultation.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("张三的问诊记录", "心悸，附心电图", "男", age(1965))));
        consultation.finish();
        // follow destroys the finished screen and restarts the records screen, which is then in
        // front again.
        phone.follow();

        records.findViewById(R.id.rb_visit_record).performClick();
        ListView visits = records.findViewById(R.id.lv_medicalRecords);
        phone.waitFor(() -> visits.getCount() == 2);
        // The visits are listed newest first: the later time is in row 0.
        assertEquals(List.of(day("1764806400", "yyyy年MM月dd日"), day("1762214400", "yyyy年MM月dd日")),
                List.of(row(visits, 0).get(0), row(visits, 1).get(0)));
        visits.performItemClick(visits.getChildAt(0), 0, 0);
        Activity visit = phone.waitFor(() -> phone.front() instanceof JiuZhenParticularsActivity);
        GridView images = visit.findViewById(R.id.gv_jiuzhenparticulars_pic);
        phone.waitFor(() -> images.getCount() == 2);
        assertEquals(List.of(day("1764806400", "yyyy年MM月dd日"), "张三", age(1965), "男"), List.of(text(visit, R.id.tv_jiuzhenparticulars_date),
                text(visit, R.id.tv_jiuzhenparticulars_name), text(visit, R.id.tv_jiuzhenparticulars_age), text(visit, R.id.tv_jiuzhenparticulars_gender)));
        // Opening a visit changes its state on the backend to "1".
        assertEquals("1", backend.hospital.find("bingli", "bingli_id", "201").get("state").getAsString());
        images.performItemClick(images.getChildAt(1), 1, 1);
        Intent shower = shadowOf(visit).getNextStartedActivity();
        assertEquals(ImageShower.class.getName(), shower.getComponent().getClassName());
        // "ID" holds the index of the tapped image. The default of 0 differs from the expected 1,
        // so a missing extra fails this check.
        assertEquals(1, shower.getIntExtra("ID", 0));
        assertEquals(List.of("https://images.example/bingli/201-1.png", "https://images.example/bingli/201-2.png"), shower.getStringArrayListExtra("imagePath"));
    }

    @Test
    public void switchingTheRecordTabsAgainEmptiesTheShownListAndReloadsItOnce() {
        Activity records = open(MedicalRecordsActivity.class, "101");
        ListView consultations = records.findViewById(R.id.lv_consultionRecords);
        ListView visits = records.findViewById(R.id.lv_medicalRecords);
        phone.waitFor(() -> consultations.getAdapter() != null && consultations.getCount() == 2);
        records.findViewById(R.id.rb_visit_record).performClick();
        phone.waitFor(() -> visits.getCount() == 2);
        records.findViewById(R.id.rb_consultation_record).performClick();
        // The list is checked with no waiting: the tab switch empties the list at once, before the
        // reload answers.
        assertEquals(0, consultations.getCount());
        phone.waitFor(() -> consultations.getCount() == 2);
        // Waits over a second of real time, so a second answer for the same tab would have arrived
        // and added rows before the last check.
        phone.settle(1100);
        records.findViewById(R.id.rb_visit_record).performClick();
        assertEquals(0, visits.getCount());
        phone.waitFor(() -> visits.getCount() == 2);
        phone.settle(500);
        // Two rows each means that every tab switch loaded its list once and replaced the rows.
        assertEquals(List.of(2, 2), List.of(visits.getCount(), consultations.getCount()));
    }

    @Test
    public void aFailedPageOfSearchPulseOrUrineIsAskedForAgainOnTheNextScroll() {
        morePatients(20);
        for (int i = 0; i < 10; i++) {
            for (String kind : new String[]{"zbxl", "zbnl"}) {
                JsonObject r = backend.hospital.find("readings", "kind", kind).deepCopy();
                // The ten copies of each reading are one day (86400 s) apart, going back from the
                // given time.
                r.addProperty("time", String.valueOf(1765000000 - i * 86400));
                backend.hospital.table("readings").add(r);
            }
        }
        Class<?>[] screens = {SearchActivity.class, ThePulseActivity.class, UrineOutputActivity.class};
        int[] lists = {R.id.search_result_show_lv, R.id.lv_the_pulse_list, R.id.lv_urine_output_list};
        String[] pages = {"patient_search.php", "zbxl.php", "zbnl.php"};
        // Rows before and after the failed page is asked for again. Search: 20 on page one, 25 in
        // all, counting the 5 patients that were already there. Pulse and urine: 10, then 11 with
        // the reading that was already there.
        int[][] counts = {{20, 25}, {10, 11}, {10, 11}};
        for (int i = 0; i < screens.length; i++) {
            Backend.Endpoint real = failPageTwo("/app_api/" + pages[i]);
            Activity screen = open(screens[i].asSubclass(Activity.class), "101");
            ListView list = screen.findViewById(lists[i]);
            int[] count = counts[i];
            phone.waitFor(() -> list.getCount() == count[0]);
            scrollToBottom(list, pages[i]);
            // Lets the 500 answer for page two arrive before the real handler is put back.
            phone.settle(300);
            backend.on("/app_api/" + pages[i], real);
            // The list is already at the bottom, so one more drag is what makes the screen ask for
            // page two again; it must not treat the failed page as loaded.
            drag(list, list.getHeight() - 20, 20);
            phone.waitFor(() -> list.getCount() == count[1]);
            screen.finish();
            phone.follow();
        }
    }

    @Test
    public void consultationRecordsKeepTheirPlaceAndAFailedPageIsAskedForAgain() {
        for (int i = 0; i < 20; i++) {
            // Twenty more admissions for patient 101, with ids 100 to 119, each created a day
            // earlier than the one before.
            JsonObject a = backend.hospital.find("admissions", "patientId", "101").deepCopy();
            a.addProperty("id", 100 + i);
            a.addProperty("createTime", 1700000000 - i * 86400);
            backend.hospital.table("admissions").add(a);
        }
        Backend.Endpoint real = failPageTwo("/admission/jiezhenInfoByPatientId");
        Activity records = open(MedicalRecordsActivity.class, "101");
        ListView list = records.findViewById(R.id.lv_consultionRecords);
        phone.waitFor(() -> list.getAdapter() != null && list.getCount() == 20);
        // Kept so the check at the end can tell that the screen appended to the same adapter and
        // did not replace it.
        android.widget.ListAdapter adapter = list.getAdapter();
        scrollToBottom(list, "jiezhenInfoByPatientId");
        phone.settle(300);
        backend.on("/admission/jiezhenInfoByPatientId", real);
        drag(list, list.getHeight() - 20, 20);
        // 22 rows: the 20 copies plus the 2 admissions already there.
        phone.waitFor(() -> list.getCount() == 22);
        // A first visible row above 0 shows that the list stayed where it was scrolled when the
        // rows were appended.
        assertTrue(adapter == list.getAdapter() && list.getFirstVisiblePosition() > 0);
    }

    @Test
    public void theImageViewerHidesItsRingOnceLoadedAndALongPressSavesTheImage() {
        Activity shower = phone.launch(ImageShower.class, new Intent(RuntimeEnvironment.getApplication(), ImageShower.class).putExtra("ID", 1)
                .putStringArrayListExtra("imagePath", new java.util.ArrayList<>(List.of("https://images.example/bingli/201-1.png",
                        "https://images.example/bingli/201-2.png"))));
        android.support.v4.view.ViewPager pager = shower.findViewById(R.id.viewpager);
        // The pager opens on the image given by "ID".
        assertEquals(1, pager.getCurrentItem());
        android.view.ViewGroup page = null;
        // ViewPager also lays out the neighbouring pages as children, so the page in view is the
        // one whose left edge equals the pager's scroll.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = (android.view.ViewGroup) pager.getChildAt(i);
        }
        // Each page holds the image first and the loading ring second.
        View image = page.getChildAt(0);
        View ring = page.getChildAt(1);
        phone.waitFor(() -> ring.getVisibility() == View.GONE);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Looper time passes between DOWN and UP, so the touch counts as a long press.
        phone.pass(1000);
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup item with this id saves the image.
        menu.getContentView().findViewById(R.id.msg_popup_copy).performClick();
        phone.waitFor(() -> "保存图片成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file takes the last part of the image path as its name, and it must not be
        // empty.
        assertTrue(new File(App.getInstance().getDownFileStorePath("/image/"), "201-2.png").length() > 0);
    }

    @Test
    public void readingsListEachKindOfThePatientAndWeightPulseAndUrineOpenTheirLists() {
        Activity target = open(TargetActivity.class, "101");
        ListView list = target.findViewById(R.id.lv_target_list);
        // The default kind shows two rows; row 0 gives the date and then each label with its value
        // and unit.
        phone.waitFor(() -> list.getCount() == 2);
        assertEquals(List.of(day("1765065600", "yyyy-MM-dd"), "高压", "150 mmHg", "低压", "95 mmHg"), row(list, 0));
        int[] kinds = {R.id.rb_target_ac_xuetang, R.id.rb_target_pc_xuetang, R.id.rb_target_breathing, R.id.rb_target_uric_acid,
                R.id.rb_target_oxygen_saturation};
        String[] values = {"5.8 mmol/L", "7.9mmol/L", "18 次/分", "380 µmol/L", "97 SpO2%"};
        for (int i = 0; i < kinds.length; i++) {
            ((RadioGroup) target.findViewById(R.id.rg_target)).check(kinds[i]);
            String value = values[i];
            // Each of these kinds has one reading, and the list must show its value with its unit.
            phone.waitFor(() -> list.getCount() == 1 && texts(list).contains(value));
        }
        int[] rows = {R.id.tv_target_weight, R.id.tv_target_the_pulse, R.id.tv_target_urine_output};
        Class<?>[] screens = {WeightActivity.class, ThePulseActivity.class, UrineOutputActivity.class};
        String[] shown = {"72.5 KG", "78 次/分", "1500 ml/24h"};
        for (int i = 0; i < rows.length; i++) {
            target.findViewById(rows[i]).performClick();
            Class<?> screen = screens[i];
            Activity readings = phone.waitFor(() -> screen.isInstance(phone.front()));
            String value = shown[i];
            phone.waitFor(() -> texts(readings.getWindow().getDecorView()).contains(value));
            readings.finish();
            // follow destroys the readings screen and brings the target screen back before the
            // next row is clicked.
            phone.follow();
        }
    }

    @Test
    public void medicationRecordsListThePatientsRecordsAndOneShowsItsDrugs() {
        Activity records = open(RecordsActivity.class, "101");
        ListView list = records.findViewById(R.id.lv_records_list);
        phone.waitFor(() -> list.getCount() == 2);
        // The drugs open in a second list on the same screen, with no new activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ListView drugs = records.findViewById(R.id.lv_records_details);
        phone.waitFor(() -> drugs.isShown() && drugs.getCount() == 2);
        assertEquals("用药详情", text(records, R.id.tv_records_title));
        List<String> shown = texts(drugs);
        assertTrue(shown.toString(), shown.containsAll(List.of("硝苯地平控释片", "30(g/mg)", "14片", "每日一次，每次一片", "阿司匹林肠溶片")));
        // Opening a medication record changes its state on the backend to "1".
        assertEquals("1", backend.hospital.find("yongyao", "yongyao_id", "301").get("state").getAsString());
        records.findViewById(R.id.iv_back_records).performClick();
        // Back inside the screen shows the record list again and restores the title, without
        // finishing the activity.
        assertTrue(list.isShown());
        assertEquals("用药记录", text(records, R.id.tv_records_title));
    }

    @Test
    public void theConsultationShowsTheMessagesSendsOneAndReadsThemAll() {
        ParticularsActivity page = openPatient("101");
        phone.waitFor(() -> page.findViewById(R.id.tv_consultation_unread).isShown());
        page.findViewById(R.id.rb_consultation).performClick();
        Activity talk = phone.waitFor(() -> phone.front() instanceof ConsultationActivity);
        ListView list = talk.findViewById(R.id.lv_consultation);
        phone.waitFor(() -> list.getCount() == 3);
        assertEquals("医生您好，我这两天血压偏高。", row(list, 0).get(1));
        assertEquals("好的，谢谢医生。", row(list, 2).get(1));
        ((EditText) talk.findViewById(R.id.et_consultation)).setText("明天上午来复诊");
        talk.findViewById(R.id.tv_consultation_send).performClick();
        // Checked with no waiting: the message is added to the list before the server answers.
        assertEquals(4, list.getCount());
        phone.waitFor(() -> backend.hospital.table("messages").size() == 6);
        // Index 5 is the last of the six rows, the one just stored.
        JsonObject sent = backend.hospital.table("messages").get(5).getAsJsonObject();
        assertEquals(List.of("1", "101", "1", "明天上午来复诊"), List.of(sent.get("doctor_id").getAsString(), sent.get("patient_id").getAsString(),
                sent.get("msg_type").getAsString(), sent.get("msg_content").getAsString()));
        talk.findViewById(R.id.iv_back_consultation).performClick();
        phone.follow();
        // After returning, the patient page clears its unread message count.
        phone.waitFor(() -> !page.findViewById(R.id.tv_consultation_unread).isShown());
        page.findViewById(R.id.rb_consultation).performClick();
        // It must be a new instance; the new screen reloads the messages from the backend and gets
        // four, the last being the one sent.
        Activity again = phone.waitFor(() -> phone.front() instanceof ConsultationActivity && phone.front() != talk);
        ListView reloaded = again.findViewById(R.id.lv_consultation);
        phone.waitFor(() -> reloaded.getCount() == 4);
        assertEquals("明天上午来复诊", row(reloaded, 3).get(1));
    }

    @Test
    public void aMessageThatFailsToSendLeavesTheListAndSaysWhy() {
        // The send gets code 1 with a reason, and the toast must show that reason.
        backend.on("/app_api/send_msg.php", (call, h) -> Backend.php(1, "患者已结束问诊", null));
        ParticularsActivity page = openPatient("101");
        page.findViewById(R.id.rb_consultation).performClick();
        Activity talk = phone.waitFor(() -> phone.front() instanceof ConsultationActivity);
        ListView list = talk.findViewById(R.id.lv_consultation);
        phone.waitFor(() -> list.getCount() == 3);
        ((EditText) talk.findViewById(R.id.et_consultation)).setText("明天上午来复诊");
        talk.findViewById(R.id.tv_consultation_send).performClick();
        phone.waitFor(() -> "患者已结束问诊".equals(ShadowToast.getTextOfLatestToast()));
        // The list is left with only the three loaded messages.
        assertEquals(3, list.getCount());
    }

    @Test
    public void theConsultationsPrescriptionLinksOpenTheSheetsForThePatient() {
        ParticularsActivity page = openPatient("101");
        page.findViewById(R.id.rb_consultation).performClick();
        Activity talk = phone.waitFor(() -> phone.front() instanceof ConsultationActivity);
        talk.findViewById(R.id.iv_prescription).performClick();
        // The icon opens the prescription panel; each link below starts its sheet and hides the
        // panel again.
        assertTrue(talk.findViewById(R.id.ll_prescription).isShown());
        int[] links = {R.id.ra_write_prescription, R.id.ra_select_drugs};
        Class<?>[] sheets = {HandwrittenPrescriptionActivity.class, PrescribeActivity.class};
        for (int i = 0; i < links.length; i++) {
            talk.findViewById(links[i]).performClick();
            Intent started = shadowOf(talk).getNextStartedActivity();
            assertEquals(sheets[i].getName(), started.getComponent().getClassName());
            assertEquals("101", started.getStringExtra("patient_id"));
            assertFalse(talk.findViewById(R.id.ll_prescription).isShown());
        }
        talk.findViewById(R.id.ra_tcm_prescription).performClick();
        assertEquals("暂无权限", ShadowToast.getTextOfLatestToast());
        // The loop has taken both earlier intents, so null means this link started nothing.
        assertNull(shadowOf(talk).getNextStartedActivity());
    }
}
