/*
 * Drives the herbal (type 2) and decoction (type 3) prescription screens end to end against a
 * local Backend: choosing herbs from a catalogue, common herbs or templates, editing amounts, the
 * usage dialog, fee, diagnosis and signature, then submitting. The stored prescription is read
 * back from the Backend's "prescriptions" table, and the request log is used to count calls. The
 * helpers are used in a fixed order on each sheet: herbs first, then usage, fee, diagnosis, sign
 * and submit. A tall screen qualifier makes the lists lay out every row, so reading child views
 * sees all rows.
 */
package com.obvatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.app.App;
import com.obvatro.backend.Backend;
import com.obvatro.controller.ModifySelectedTcmActivity;
import com.obvatro.controller.NewTcmPrescriptionActivity;
import com.obvatro.controller.PrescriptionRecordsActivity;
import com.obvatro.controller.TCMDrinkPrescriptionActivity;
import com.obvatro.controller.TCMPrescriptionActivity;
import com.obvatro.controller.Tcm2PrescriptionActivity;
import com.obvatro.controller.Tcm3PrescriptionActivity;
import com.obvatro.controller.TcmDrinkMedicalActivity;
import com.obvatro.controller.TcmMedicalActivity;
import com.obvatro.entity.TcmStateList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 6: herbal (TCM granules) and decoction prescriptions, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp")
public class TcmPrescriptionTest {

    private final Phone phone = new Phone();
    private final Hand hand = new Hand(phone);
    /**
     * Started fresh in each setUp, so tables and request counts start from the seeded data in
     * every test.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        WestPrescriptionTest.signIn("1");
        // The herbs ticked in the catalogues are kept in this static list, so entries from an
        // earlier test would otherwise leak into this one.
        App.tcmStateLists.clear();
        // The double-tap guard keeps the last tap's time across tests, whose clocks start afresh:
        // a tap now and a second later, so that the test's first tap counts as a new one.
        DoubleUtils.isFastDoubleClick();
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
    }

    Intent start(Class<?> cls, String patient) {
        // Every screen under test reads the patient from "patient_id"; "act" is passed along
        // unchanged.
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("patient_id", patient).putExtra("act", "chufang_list");
    }

    JsonObject lastPrescription() {
        com.google.gson.JsonArray all = backend.hospital.table("prescriptions");
        // The most recently stored prescription is the last row of the table; this needs at least
        // one row.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /** The herbs on a sheet with their amounts, e.g. "黄芪 15". */
    static List<String> herbs(Activity sheet) {
        List<String> out = new ArrayList<>();
        // Reads only the laid-out child rows, which is why the class asks for a tall screen.
        RecyclerView rows = sheet.findViewById(R.id.rv_medical);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.tv_tcm_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_tcm_show_num)).getText());
        }
        return out;
    }

    /** Ticks the catalogue rows (加入处方) that show the names. */
    void tick(String... names) {
        for (String name : names) hand.row(name).findViewById(R.id.btn_add).performClick();
    }

    /** Sets 付数 and usage in the sheet's dialog: the doses, the interval from the list. */
    void usage(Activity sheet, int doses, String term) {
        // The dialog can only be filled once the units have arrived, so this waits for them first.
        hand.unitsArrived(backend);
        hand.press(sheet.findViewById(R.id.et_drug_num));
        Dialog d = ShadowDialog.getLatestDialog();
        // The dose count starts at 1 and each add press adds one, so doses=2 means one press,
        // giving "2付".
        for (int i = 1; i < doses; i++) d.findViewById(R.id.btn_num_add).performClick();
        // The interval list opens as a second dialog, which is why the usage dialog was kept in d:
        // after this, the latest dialog is the list.
        d.findViewById(R.id.tv_time).performClick();
        WestPrescriptionTest.click(ShadowDialog.getLatestDialog(), term);
        d.findViewById(R.id.btn_save).performClick();
    }

    void sign(Activity sheet) {
        sheet.findViewById(R.id.tv_doctor_sign).performClick();
        // Lets the signature pad appear before a stroke is drawn on it.
        phone.pass(100);
        Hand.draw(sheet.findViewById(R.id.paint_view));
        sheet.findViewById(R.id.tv_sign_ok).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    void submit(Activity sheet) {
        // Uses the Hand press rather than a plain click, so the double-tap guard reset in setUp
        // applies to it.
        hand.press(sheet.findViewById(R.id.tv_submit_recipe));
    }

    @Test
    public void anHerbalPrescriptionFromTheCatalogueIsSentAndListed() {
        phone.launch(Tcm2PrescriptionActivity.class, start(Tcm2PrescriptionActivity.class, "101"));
        hand.click("选择药品");
        TcmMedicalActivity catalogue = hand.front(TcmMedicalActivity.class);
        hand.shown("党参");
        // The herbal catalogue lists only herbal goods; 酸枣仁 is a decoction herb and must not
        // appear.
        assertNull(Phone.withText(Hand.root(catalogue), "酸枣仁"));
        tick("黄芪", "当归");
        hand.click("下一步");
        TCMPrescriptionActivity sheet = hand.front(TCMPrescriptionActivity.class);
        hand.shown("张三");
        assertEquals(Arrays.asList("黄芪 15", "当归 10"), herbs(sheet));
        hand.row("黄芪").findViewById(R.id.iv_add).performClick();
        phone.pass(100);
        // The add button steps the amount by one: 15 becomes 16, and the other row stays
        // unchanged.
        assertEquals(Arrays.asList("黄芪 16", "当归 10"), herbs(sheet));
        usage(sheet, 2, "月");
        // The summary joins the dose count, the chosen interval and the per-dose amount.
        assertEquals("2付,1月2次,1次服1袋", text(sheet, R.id.et_drug_num));
        type(sheet, R.id.et_money, "5");
        assertEquals("23.20", text(sheet, R.id.et_total_price));
        // The total adds the typed fee to the drug price: 23.20 + 5 = 28.20.
        assertEquals("28.20", text(sheet, R.id.et_total_money));
        sheet.findViewById(R.id.iv_rotation).performClick();
        // The landscape view shows the same drug price; tv_back returns to the normal layout.
        assertEquals("23.20", text(sheet, R.id.tv_total_landscape));
        sheet.findViewById(R.id.tv_back).performClick();
        type(sheet, R.id.et_diagnosis, "气血两虚");
        sign(sheet);
        // The record requests are counted before submitting, so the reload on returning can be
        // measured.
        int asked = backend.requests("act=chufang_list").size();
        submit(sheet);
        phone.waitFor(sheet::isFinishing);
        JsonObject sent = lastPrescription();
        assertEquals("2", sent.get("chufang_type").getAsString());
        assertEquals("2", sent.get("num_number").getAsString());
        // The amount after the add press (16) is what gets stored.
        assertEquals("16", sent.getAsJsonArray("data").get(0).getAsJsonObject().get("total").getAsString());
        assertEquals("28.20", sent.get("price").getAsString());
        phone.follow();
        Activity hub = hand.front(Tcm2PrescriptionActivity.class);
        assertNotNull(Phone.withText(hand.row("临床诊断：气血两虚"), "黄芪,当归"));
        // Back on the hub the records are asked for once, and each is listed once.
        phone.settle(1000);
        assertEquals(asked + 1, backend.requests("act=chufang_list").size());
        List<String> shown = Phone.texts(Hand.root(hub));
        assertEquals(1, java.util.Collections.frequency(shown, "临床诊断：气血两虚"));
        // 气虚乏力 is the record already on file; it must be listed only once as well.
        assertEquals(1, java.util.Collections.frequency(shown, "临床诊断：气虚乏力"));
    }

    @Test
    public void theSheetsChecksStopABadSubmitAndARefusedHerbLeaves() {
        phone.launch(Tcm2PrescriptionActivity.class, start(Tcm2PrescriptionActivity.class, "101"));
        hand.click("常用药");
        tick("黄芪");
        assertNull(Phone.withText(Hand.root(phone.front()), "酸枣仁"));
        hand.click("下一步");
        TCMPrescriptionActivity sheet = hand.front(TCMPrescriptionActivity.class);
        hand.shown("张三");
        hand.click("添加药品");
        TcmMedicalActivity catalogue = hand.front(TcmMedicalActivity.class);
        tick("党参");
        hand.click("下一步");
        // Hands the catalogue's result back to the sheet that opened it, so the new herb is
        // appended to the existing one.
        hand.returnResult(catalogue, hand.front(TCMPrescriptionActivity.class));
        phone.pass(100);
        assertEquals(Arrays.asList("黄芪 15", "党参 10"), herbs(sheet));
        submit(sheet);
        // Each submit stops at the first failed check, in this order: diagnosis, usage, fee not
        // above the drug total, signature.
        assertEquals("请填写诊断", ShadowToast.getTextOfLatestToast());
        type(sheet, R.id.et_diagnosis, "脾虚");
        submit(sheet);
        assertEquals("请选择付数及其用法用量", ShadowToast.getTextOfLatestToast());
        usage(sheet, 1, "天");
        type(sheet, R.id.et_money, "100");
        submit(sheet);
        assertEquals("诊金不能大于药品总价", ShadowToast.getTextOfLatestToast());
        type(sheet, R.id.et_money, "3");
        submit(sheet);
        assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
        // None of the rejected submits reached the server.
        assertTrue(backend.requests("kaiChufang").isEmpty());
        sign(sheet);
        submit(sheet);
        // The Backend turns down 党参 for lack of stock; the sheet shows its message and drops that
        // herb.
        phone.waitFor(() -> "党参库存不足".equals(ShadowToast.getTextOfLatestToast()));
        phone.pass(100);
        assertEquals(Arrays.asList("黄芪 15"), herbs(sheet));
        assertEquals("5.25", text(sheet, R.id.et_total_price));
        submit(sheet);
        phone.waitFor(sheet::isFinishing);
        // Only 黄芪 is left, so the drug price is 5.25 and the fee of 3 makes 5.25 + 3 = 8.25.
        assertEquals("8.25", lastPrescription().get("price").getAsString());
    }

    @Test
    public void aDecoctionFromATemplateIsSentAndListed() {
        phone.launch(Tcm3PrescriptionActivity.class, start(Tcm3PrescriptionActivity.class, "101"));
        hand.click("处方集");
        hand.press(hand.row("心脾两虚失眠").findViewById(R.id.btn_use));
        TCMDrinkPrescriptionActivity sheet = hand.front(TCMDrinkPrescriptionActivity.class);
        // Template herbs arrive after a request, so the test waits until both rows are shown.
        phone.waitFor(() -> herbs(sheet).size() == 2);
        assertEquals(Arrays.asList("酸枣仁 15", "茯神 10"), herbs(sheet));
        usage(sheet, 3, "天");
        type(sheet, R.id.et_diagnosis, "心脾两虚");
        sign(sheet);
        submit(sheet);
        phone.waitFor(sheet::isFinishing);
        JsonObject sent = lastPrescription();
        assertEquals("3", sent.get("chufang_type").getAsString());
        // With three doses this is the drug price that gets stored, separate from the total.
        assertEquals("48.00", sent.get("yaopin_price").getAsString());
        phone.follow();
        hand.front(Tcm3PrescriptionActivity.class);
        assertNotNull(Phone.withText(hand.row("临床诊断：心脾两虚"), "酸枣仁,茯神"));
        // The records screen lists the new decoction under its own tab.
        phone.launch(PrescriptionRecordsActivity.class, start(PrescriptionRecordsActivity.class, "101"));
        hand.click("中药饮片");
        hand.shown("临床诊断：心脾两虚");
    }

    @Test
    public void modifyKeepsTheCurrentHerbsAndReturnsToTheDecoctionSheet() {
        phone.launch(Tcm3PrescriptionActivity.class, start(Tcm3PrescriptionActivity.class, "101"));
        hand.click("选择药品");
        hand.front(TcmDrinkMedicalActivity.class);
        tick("酸枣仁");
        hand.click("下一步");
        TCMDrinkPrescriptionActivity sheet = hand.front(TCMDrinkPrescriptionActivity.class);
        hand.shown("张三");
        hand.click("添加药品");
        TcmDrinkMedicalActivity catalogue = hand.front(TcmDrinkMedicalActivity.class);
        tick("远志");
        hand.click("下一步");
        hand.returnResult(catalogue, hand.front(TCMDrinkPrescriptionActivity.class));
        type(sheet, R.id.et_diagnosis, "失眠");
        // The herb and the typed diagnosis are set before opening the modify screen, so returning
        // can be checked against both.
        hand.click("修改");
        ModifySelectedTcmActivity modify = hand.front(ModifySelectedTcmActivity.class);
        assertTrue(String.join("|", Phone.texts(Hand.root(modify))).contains("药名：远志"));
        hand.click("完成");
        // Finishing the edit leads to a decoction sheet, which must still hold the herbs and the
        // diagnosis typed before.
        TCMDrinkPrescriptionActivity again = hand.front(TCMDrinkPrescriptionActivity.class);
        phone.pass(100);
        assertEquals(Arrays.asList("酸枣仁 15", "远志 6"), herbs(again));
        assertEquals("失眠", text(again, R.id.et_diagnosis));
    }

    @Test
    public void aRecordIsRenewed() {
        phone.launch(Tcm2PrescriptionActivity.class, start(Tcm2PrescriptionActivity.class, "101"));
        // Continuing a record fills a new sheet with its herbs, usage and total.
        hand.press(hand.row("临床诊断：气虚乏力").findViewById(R.id.btn_continue));
        TCMPrescriptionActivity sheet = hand.front(TCMPrescriptionActivity.class);
        phone.waitFor(() -> herbs(sheet).size() == 2);
        assertEquals(Arrays.asList("黄芪 15", "当归 10"), herbs(sheet));
        assertEquals("7付,7天1次,1次1袋", text(sheet, R.id.et_drug_num));
        assertEquals("88.75", text(sheet, R.id.et_total_money));
        sign(sheet);
        submit(sheet);
        phone.waitFor(sheet::isFinishing);
        JsonObject sent = lastPrescription();
        assertEquals("1", sent.get("hospital_id").getAsString());
        assertEquals("气虚乏力", sent.get("diagnosis").getAsString());
        // The stored usage is the summary without its dose count: "7付,7天1次,1次1袋" is stored as
        // "7天1次,1次1袋".
        assertEquals("7天1次,1次1袋", sent.get("yongfa_yongliang").getAsString());
    }

    @Test
    public void aTemplateIsSavedUsedAndDeleted() {
        phone.launch(Tcm2PrescriptionActivity.class, start(Tcm2PrescriptionActivity.class, "101"));
        hand.click("处方集");
        hand.click("新建处方");
        NewTcmPrescriptionActivity editor = hand.front(NewTcmPrescriptionActivity.class);
        hand.click("+ 添加药品");
        TcmMedicalActivity catalogue = hand.front(TcmMedicalActivity.class);
        tick("当归", "党参");
        hand.click("下一步");
        hand.returnResult(catalogue, hand.front(NewTcmPrescriptionActivity.class));
        hand.shown("党参");
        type(editor, R.id.et_diagnosis, "血虚");
        hand.click("保存");
        phone.waitFor(editor::isFinishing);
        JsonObject saved = backend.hospital.find("templates", "moban_name", "血虚");
        assertEquals("2", saved.get("yaopin_type").getAsString());
        // The saved template keeps the goods ids of the ticked herbs, as a JSON array of strings.
        assertEquals("[\"12\",\"13\"]", saved.get("goods").toString());
        phone.follow();
        hand.click("处方集");
        hand.press(hand.row("血虚").findViewById(R.id.btn_use));
        TCMPrescriptionActivity sheet = hand.front(TCMPrescriptionActivity.class);
        phone.waitFor(() -> herbs(sheet).size() == 2);
        assertEquals(Arrays.asList("当归 10", "党参 10"), herbs(sheet));
        // Closes the sheet without submitting, to get back to the hub and delete the template.
        sheet.finish();
        phone.follow();
        hand.click("处方集");
        phone.settle(500);
        hand.press(hand.row("血虚").findViewById(R.id.btn_del));
        // The row vanishes only after the delete has gone through, and the table entry is gone
        // too.
        phone.waitFor(() -> Phone.withText(Hand.root(phone.front()), "血虚") == null);
        assertNull(backend.hospital.find("templates", "moban_name", "血虚"));
    }

    @Test
    public void aSheetWithoutItsHeaderStaysOpen() {
        // Launched without extras, so there is no patient id; the sheet still asks for the header
        // once.
        TCMPrescriptionActivity sheet = phone.launch(TCMPrescriptionActivity.class);
        phone.waitFor(() -> backend.requests("act=getInfo").size() == 1);
        phone.settle(300);
        // With no header, the sheet stays in front and the patient name stays empty instead of the
        // sheet closing.
        assertEquals(sheet, phone.front());
        assertEquals("", text(sheet, R.id.tv_patient_name));
        TCMDrinkPrescriptionActivity decoction = phone.launch(TCMDrinkPrescriptionActivity.class);
        phone.waitFor(() -> backend.requests("act=getInfo").size() == 2);
        phone.settle(300);
        assertEquals(decoction, phone.front());
        assertEquals("", text(decoction, R.id.tv_patient_name));
    }

    @Test
    public void aHeaderThatFailsToLoadIsToldAndAnUnknownBirthdayIsNoMadeUpAge() {
        // The stand-in fails (500) on a patient with no sex on file.
        backend.hospital.find("patients", "patient_id", "101").remove("sex");
        phone.launch(TCMPrescriptionActivity.class, start(TCMPrescriptionActivity.class, "101"));
        phone.launch(TCMDrinkPrescriptionActivity.class, start(TCMDrinkPrescriptionActivity.class, "101"));
        phone.waitFor(() -> backend.requests("act=getInfo").size() == 2);
        phone.settle(500);
        // One toast per sheet: each sheet reports its own failure.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
        backend.hospital.find("patients", "patient_id", "101").addProperty("sex", "1");
        // A birthday of all zeros is shown as age 0 rather than as an age worked out from year
        // zero.
        backend.hospital.find("patients", "patient_id", "101").addProperty("birthday", "0000-00-00");
        TCMPrescriptionActivity sheet = phone.launch(TCMPrescriptionActivity.class, start(TCMPrescriptionActivity.class, "101"));
        hand.shown("张三");
        assertEquals("0岁", text(sheet, R.id.tv_age));
        TCMDrinkPrescriptionActivity decoction = phone.launch(TCMDrinkPrescriptionActivity.class, start(TCMDrinkPrescriptionActivity.class, "101"));
        hand.shown("张三");
        assertEquals("0岁", text(decoction, R.id.tv_age));
    }

    @Test
    public void aRecordWithAFractionalAmountStepsAndAFeeBeingTypedCountsAsNothing() {
        // Gives the first herb of record 2 a fractional amount, 1.5.
        backend.hospital.find("prescriptions", "id", "2").getAsJsonArray("data").get(0).getAsJsonObject().addProperty("total", "1.5");
        TCMDrinkPrescriptionActivity decoction = phone.launch(TCMDrinkPrescriptionActivity.class,
                start(TCMDrinkPrescriptionActivity.class, "101").putExtra("record_id", "2"));
        phone.waitFor(() -> herbs(decoction).size() == 2);
        assertEquals(Arrays.asList("黄芪 1.5", "当归 10"), herbs(decoction));
        hand.row("黄芪").findViewById(R.id.iv_add).performClick();
        phone.pass(100);
        // Stepping keeps the fraction: 1.5 plus 1 gives 2.5.
        assertEquals(Arrays.asList("黄芪 2.5", "当归 10"), herbs(decoction));
        type(decoction, R.id.et_money, ".");
        // A fee of "." alone counts as zero, so the total equals the drug price.
        assertEquals(text(decoction, R.id.et_total_price), text(decoction, R.id.et_total_money));
        // The stand-in takes whole amounts only and fails (500) on this one: the failure is told.
        sign(decoction);
        submit(decoction);
        phone.waitFor(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
        // The sheet stays open after the failure, so nothing typed is lost.
        assertTrue(!decoction.isFinishing());
    }

    @Test
    public void aRecordWithAFractionalAmountStepsOnTheHerbalSheetAndAFeeBeingTypedCountsAsNothing() {
        backend.hospital.find("prescriptions", "id", "2").getAsJsonArray("data").get(0).getAsJsonObject().addProperty("total", "1.5");
        phone.launch(Tcm2PrescriptionActivity.class, start(Tcm2PrescriptionActivity.class, "101"));
        hand.press(hand.row("临床诊断：气虚乏力").findViewById(R.id.btn_continue));
        TCMPrescriptionActivity sheet = hand.front(TCMPrescriptionActivity.class);
        phone.waitFor(() -> herbs(sheet).size() == 2);
        assertEquals(Arrays.asList("黄芪 1.5", "当归 10"), herbs(sheet));
        hand.row("黄芪").findViewById(R.id.iv_sub).performClick();
        phone.pass(100);
        // Stepping down keeps the fraction too: 1.5 minus 1 gives 0.5.
        assertEquals(Arrays.asList("黄芪 0.5", "当归 10"), herbs(sheet));
        hand.row("黄芪").findViewById(R.id.iv_tcm_delete).performClick();
        phone.pass(100);
        type(sheet, R.id.et_money, ".");
        // With 黄芪 removed and the fee "." counting as zero, only 当归 is priced.
        assertEquals("42.00", text(sheet, R.id.et_total_money));
        sign(sheet);
        submit(sheet);
        phone.waitFor(sheet::isFinishing);
        // The fee is stored as 0.00, not as the "." that was typed.
        assertEquals("0.00", lastPrescription().get("zhenjin").getAsString());
    }

    static List<String> names(Activity catalogue) {
        List<String> out = new ArrayList<>();
        RecyclerView list = catalogue.findViewById(R.id.rv_medical);
        // Reads the adapter's data, not the views, so it sees what the latest search returned.
        for (Object drug : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) out.add(((TcmStateList) drug).getGoods_name());
        return out;
    }

    static void search(Activity catalogue, String keyword) {
        EditText box = catalogue.findViewById(R.id.et_search);
        box.setText(keyword);
        // Sends the search key the same way the keyboard's search action would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void theCataloguesShowTheLatestSearchOnly() {
        TcmMedicalActivity herbal = phone.launch(TcmMedicalActivity.class, start(TcmMedicalActivity.class, "101"));
        hand.shown("党参");
        search(herbal, "黄");
        // Two searches in quick succession: only the later keyword's result may be left on screen.
        search(herbal, "当");
        phone.waitFor(() -> names(herbal).equals(Arrays.asList("当归")));
        // Waits again after the match, so a late answer to the earlier search would show up here.
        phone.settle(500);
        assertEquals(Arrays.asList("当归"), names(herbal));
        search(herbal, "黄");
        // Clearing the box brings back the full catalogue without a search action.
        type(herbal, R.id.et_search, "");
        phone.waitFor(() -> names(herbal).equals(Arrays.asList("黄芪", "当归", "党参")));
        phone.settle(500);
        assertEquals(Arrays.asList("黄芪", "当归", "党参"), names(herbal));
        TcmDrinkMedicalActivity decoction = phone.launch(TcmDrinkMedicalActivity.class, start(TcmDrinkMedicalActivity.class, "101"));
        hand.shown("远志");
        search(decoction, "酸");
        search(decoction, "远");
        phone.waitFor(() -> names(decoction).equals(Arrays.asList("远志")));
        phone.settle(500);
        assertEquals(Arrays.asList("远志"), names(decoction));
    }

    Dialog openSearch(ModifySelectedTcmActivity modify) {
        modify.findViewById(R.id.et_search_tcm).performClick();
        phone.pass(100);
        return ShadowDialog.getLatestDialog();
    }

    /** The drug names of the ticked rows that a grid shows. */
    static List<String> ticked(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            CheckBox box = grid.getChildAt(i).findViewById(R.id.label);
            // A label holds several lines; the first line is the drug name, such as "药名：草药0".
            if (box.isChecked()) out.add(box.getText().toString().split("\\n")[0]);
        }
        return out;
    }

    @Test
    public void theModifySearchShowsTheLatestKeywordAndOnlyThisOpeningsPicks() {
        // Adds 30 copies of goods 22, with ids 200 to 229 named 草药0 to 草药29, so one search fills a
        // list longer than the screen.
        for (int i = 0; i < 30; i++) {
            JsonObject d = backend.hospital.find("drugs", "goods_id", "22").deepCopy();
            d.addProperty("goods_id", String.valueOf(200 + i));
            d.addProperty("goods_name", "草药" + i);
            backend.hospital.table("drugs").add(d);
        }
        for (String[] herb : new String[][]{{"21", "酸枣仁"}, {"22", "茯神"}}) {
            TcmStateList row = new TcmStateList();
            row.setGoods_id(herb[0]);
            row.setGoods_name(herb[1]);
            // State 1 marks both herbs as already ticked when the modify screen opens.
            row.setState(1);
            App.tcmStateLists.add(row);
        }
        ModifySelectedTcmActivity modify = phone.launch(ModifySelectedTcmActivity.class,
                start(ModifySelectedTcmActivity.class, "101").putExtra("chufangType", "3"));
        phone.waitFor(() -> backend.requests("act=getInfo").size() == 1);
        Dialog search = openSearch(modify);
        EditText box = search.findViewById(R.id.et_dialog_search_tcm);
        box.setText("酸");
        // Only the second keyword's result may be left, so exactly one match remains.
        box.setText("酸枣");
        GridView found = search.findViewById(R.id.gv_search_tcm);
        phone.waitFor(() -> found.getAdapter().getCount() == 1);
        phone.settle(500);
        assertEquals(1, found.getAdapter().getCount());
        found.getChildAt(0).findViewById(R.id.label).performClick();
        search.findViewById(R.id.tv_ok).performClick();
        // Unticked in the list, then the search opened and confirmed again with nothing picked.
        GridView list = modify.findViewById(R.id.gv_label);
        list.getChildAt(0).findViewById(R.id.label).performClick();
        assertEquals(0, App.tcmStateLists.get(0).getState());
        openSearch(modify).findViewById(R.id.tv_ok).performClick();
        // Confirming a later search with nothing picked must not tick the herb again from the
        // earlier search.
        assertEquals(0, App.tcmStateLists.get(0).getState());
        // A long result list: the row ticked at the top stays the only one ticked when scrolled.
        search = openSearch(modify);
        ((EditText) search.findViewById(R.id.et_dialog_search_tcm)).setText("草药");
        GridView herbs = search.findViewById(R.id.gv_search_tcm);
        phone.waitFor(() -> herbs.getAdapter().getCount() == 30);
        phone.settle(500);
        // Fewer child views than results means the grid recycles views while scrolling.
        assertTrue(herbs.getChildCount() < 30);
        herbs.getChildAt(0).findViewById(R.id.label).performClick();
        for (int i = 0; i < 30; i++) herbs.scrollListBy(100);
        // Scrolled away, no recycled view may still show the tick from row 0.
        assertEquals(new ArrayList<String>(), ticked(herbs));
        for (int i = 0; i < 30; i++) herbs.scrollListBy(-100);
        // Back at the top, only 草药0 is ticked.
        assertEquals(Arrays.asList("药名：草药0"), ticked(herbs));
    }

    @Test
    public void aReusedHerbRowShowsOnlyItsOwnHerb() {
        JsonObject herb = backend.hospital.find("drugs", "goods_id", "13");
        // Empties every shown field of goods 13, so text left over in a reused view would stand
        // out.
        for (String field : new String[]{"goods_name", "guige", "shop_price", "otc", "goods_grade"}) herb.addProperty(field, "");
        phone.launch(TcmMedicalActivity.class, new Intent(RuntimeEnvironment.getApplication(), TcmMedicalActivity.class).putExtra("patient_id", "101"));
        // Binds positions 1 and 2 into the same row view and compares what it shows each time.
        View[] rows = Phone.reuse((RecyclerView) hand.row("当归").getParent(), 1, 2);
        assertEquals(Phone.looks(rows[1]), Phone.looks(rows[0]));
    }

    @Test
    public void aFailedPageOfCommonHerbsOrTemplatesKeepsTheRowsAndIsRetried() {
        hand.giveCommonDrugs(backend, "12", "草药");
        hand.giveTemplates(backend, "2", "气血两虚");
        hand.giveTemplates(backend, "3", "心脾两虚失眠");
        // Each call returns a flag array that Hand uses to make that endpoint's second page fail.
        boolean[] herbsDown = Hand.failSecondPage(backend, "/common/drug/get");
        boolean[] templatesDown = Hand.failSecondPage(backend, "/moban/get");
        phone.launch(Tcm2PrescriptionActivity.class, start(Tcm2PrescriptionActivity.class, "101"));
        hand.click("常用药");
        // The same retried result is expected for herbal and decoction common herbs, whose lists
        // run to 22 rows after the twelve added drugs.
        assertEquals("20 22", hand.retried((RecyclerView) hand.row("黄芪").getParent(), herbsDown));
        hand.click("处方集");
        assertEquals("3 4", hand.retried((RecyclerView) hand.row("气血两虚").getParent(), templatesDown));
        // Sets the template flag again, so the second page fails once more on the decoction hub.
        templatesDown[0] = true;
        phone.launch(Tcm3PrescriptionActivity.class, start(Tcm3PrescriptionActivity.class, "101"));
        hand.click("处方集");
        assertEquals("3 4", hand.retried((RecyclerView) hand.row("心脾两虚失眠").getParent(), templatesDown));
        // The failure is reported to the user as a network error toast.
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPageOfCommonDecoctionHerbsIsRetried() {
        hand.giveCommonDrugs(backend, "22", "饮片");
        boolean[] down = Hand.failSecondPage(backend, "/common/drug/get");
        phone.launch(Tcm3PrescriptionActivity.class, start(Tcm3PrescriptionActivity.class, "101"));
        hand.click("常用药");
        assertEquals("20 22", hand.retried((RecyclerView) hand.row("酸枣仁").getParent(), down));
    }

    @Test
    public void twoTemplatesDeletedQuicklyLeaveTheirOwnRows() {
        hand.giveTemplates(backend, "2", "气血两虚");
        hand.giveTemplates(backend, "3", "心脾两虚失眠");
        phone.launch(Tcm2PrescriptionActivity.class, start(Tcm2PrescriptionActivity.class, "101"));
        hand.click("处方集");
        hand.shown("气血两虚2");
        // Deleting two templates in quick succession must remove exactly those two, leaving rows 1
        // and 2.
        assertEquals(Arrays.asList("气血两虚1", "气血两虚2"), hand.afterTwoQuickDeletes(backend, "气血两虚", "气血两虚0"));
        phone.launch(Tcm3PrescriptionActivity.class, start(Tcm3PrescriptionActivity.class, "101"));
        hand.click("处方集");
        hand.shown("心脾两虚失眠2");
        assertEquals(Arrays.asList("心脾两虚失眠1", "心脾两虚失眠2"), hand.afterTwoQuickDeletes(backend, "心脾两虚失眠", "心脾两虚失眠0"));
    }

    @Test
    public void recordsThatFailToReloadLeaveTheNoRecordsText() {
        Activity hub = phone.launch(Tcm2PrescriptionActivity.class, start(Tcm2PrescriptionActivity.class, "101"));
        // Hand makes the record reload fail and reports whether the empty-list text is shown.
        assertTrue(hand.noRecordsShownAfterAFailedReload(backend, hub));
    }

    @Test
    public void moreCommonHerbsLoadOnceEach() {
        hand.giveCommonDrugs(backend, "12", "草药");
        phone.launch(Tcm2PrescriptionActivity.class, start(Tcm2PrescriptionActivity.class, "101"));
        // Twelve added common herbs make 22 once the list has been scrolled to the end, with no
        // page counted twice.
        assertEquals(22, hand.commonDrugsAfterScrolling(backend, "黄芪"));
    }
}
