/*
 * Robolectric tests that drive the western-drug screens through real view taps and then check both
 * what the screens show and what the Backend tables hold afterwards. The screens covered are the
 * drug catalogue, the picker, the prescription sheet, templates, pending orders, records, and the
 * handwritten and photo sheets. Every test begins in setUp, which starts a fresh Backend, writes a
 * signed-in doctor into the "login" preferences and primes the double-tap guard; screens are then
 * opened with phone.launch and worked through a Hand. Several tests swap a Backend endpoint for a
 * lambda that fails or delays chosen calls and forwards the rest to the endpoint that on gives
 * back, kept in a one-slot array so the lambda can reach it. Shared steps such as editUsage, sign
 * and namesOn serve the sheet tests, while Hand holds the finger-level actions and the paging
 * scenarios that more than one test reuses.
 */
package com.obvatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.backend.Backend;
import com.obvatro.app.App;
import com.obvatro.entity.HotDrug;
import com.obvatro.entity.MobanEntity;
import com.obvatro.entity.Patient_info;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obvatro.controller.DrugDetailsActivity;
import com.obvatro.controller.DrugsListActivity;
import com.obvatro.controller.ChufangjiActivity;
import com.obvatro.controller.HandwrittenPrescriptionActivity;
import com.obvatro.controller.HospitalHomePageActivity;
import com.obvatro.controller.PendingPrescriptionActivity;
import com.obvatro.controller.PrescriptionPhotosActivity;
import com.obvatro.controller.PrescriptionRecordsActivity;
import com.obvatro.controller.NewPrescriptionActivity;
import com.obvatro.controller.PrescribeActivity;
import com.obvatro.controller.SearchDrugsActivity;
import com.obvatro.controller.WestMedicalActivity;
import com.obvatro.controller.WestPrescriptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import okhttp3.mockwebserver.MockResponse;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the drug catalogue and western prescriptions, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp")
public class WestPrescriptionTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own phone, and
     * hand always acts through that same phone.
     */
    private final Phone phone = new Phone();
    private final Hand hand = new Hand(phone);
    /**
     * Assigned anew in setUp, so rows that one test adds to the hospital tables never reach
     * another test.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // Doctor 1 is the default; aStoredSignatureSignsTheSheet calls signIn again with doctor 2
        // before opening its sheet.
        signIn("1");
        // The double-tap guard keeps the last tap's time across tests, whose clocks start afresh:
        // a tap now and a second later, so that the test's first tap counts as a new one.
        DoubleUtils.isFastDoubleClick();
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
    }

    /**
     * Writes the keys the screens read at start-up: id "1" gives the username 13800000001 and the
     * token "token-1", and every doctor is placed in hospital 1. commit writes synchronously, so
     * the next screen that is launched already sees the values.
     */
    static void signIn(String doctor) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("doctor_id", doctor).putString("username", "1380000000" + doctor)
                .putString("token", "token-" + doctor).putString("hospital_id", "1").commit();
    }

    /**
     * The newest submit is the table's last element, so callers use this only once a sheet has
     * finished sending; the table must hold at least one row, or get(-1) throws.
     */
    JsonObject lastPrescription() {
        com.google.gson.JsonArray all = backend.hospital.table("prescriptions");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /**
     * Every hub and sheet launch carries the patient id and act "chufang_list"; tests add extras
     * such as "list" or "type" on the returned intent.
     */
    Intent sheetFor(Class<?> cls, String patient) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("patient_id", patient).putExtra("act", "chufang_list");
    }

    /** Opens the pad from the sheet, signs with a stroke and keeps it. */
    static void sign(Activity sheet) {
        // The pad must be visible before the stroke, which the assertion checks; tv_sign_ok then
        // keeps the drawing as the signature.
        sheet.findViewById(R.id.tv_doctor_sign_landscape).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_sign).getVisibility());
        Hand.draw(sheet.findViewById(R.id.paint_view));
        sheet.findViewById(R.id.tv_sign_ok).performClick();
    }

    /** Fills a sheet row's usage through its edit dialog: 2 of the amount, interval from the list. */
    void editUsage(View row, String term) {
        // The interval list in the usage dialog comes from /usage/get, so the edit waits for that
        // answer; pass(1000) then clears the double-tap window before btn_edit is tapped.
        hand.unitsArrived(backend);
        phone.pass(1000);
        row.findViewById(R.id.btn_edit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // One tap of the plus raises the amount by one step: the aspirin row priced 15.80 later
        // totals 31.60, which is two units.
        d.findViewById(R.id.btn_num_add).performClick();
        // tv_time opens a second dialog, and the term is picked from that newest one; d still
        // points at the edit dialog, so its save button is pressed afterwards.
        d.findViewById(R.id.tv_time).performClick();
        click(ShadowDialog.getLatestDialog(), term);
        d.findViewById(R.id.btn_save).performClick();
    }

    static void click(Dialog d, String text) {
        // The search starts at the dialog window's decor view, because dialog contents are not
        // inside the activity's own tree.
        Phone.withText(d.getWindow().getDecorView(), text).performClick();
    }

    static List<String> sheetTexts(Activity sheet) {
        return Phone.texts(sheet.findViewById(R.id.ll_addView_landscape));
    }

    @Test
    public void theDrugsTabLeadsToACategoryADrugAndTheCommonList() {
        // The catalogue starts from the home screen's drugs tab, and a category row is tapped as a
        // list item.
        Activity home = phone.launch(HospitalHomePageActivity.class);
        home.findViewById(R.id.rb_drugs).performClick();
        hand.tap("抗感染药");
        DrugsListActivity list = hand.front(DrugsListActivity.class);
        hand.shown("阿莫西林胶囊");
        // A drug from another category must not be listed, which shows that the list is filtered
        // by the chosen category.
        assertNull(Phone.withText(Hand.root(list), "硝苯地平缓释片"));
        hand.row("头孢克肟分散片").findViewById(R.id.btn_add).performClick();
        // The add button's row changes its label once the Backend has stored the common drug with
        // goods_id 4.
        phone.waitFor(() -> Phone.withText(hand.row("头孢克肟分散片"), "已添加") != null);
        assertNotNull(backend.hospital.find("common_drugs", "goods_id", "4"));
        hand.tap("阿莫西林胶囊");
        hand.front(DrugDetailsActivity.class);
        hand.shown("青霉素过敏者禁用");
        hand.shown("规格: 0.25g*24粒");
    }

    @Test
    public void aPrescriptionFromThePickerIsSignedSentAndThenListed() {
        // The hub is opened for patient 101; the picker, the sheet and then the hub again follow
        // in that order.
        phone.launch(WestPrescriptionActivity.class, sheetFor(WestPrescriptionActivity.class, "101"));
        hand.click("选药");
        WestMedicalActivity picker = hand.front(WestMedicalActivity.class);
        hand.row("硝苯地平缓释片").findViewById(R.id.btn_add).performClick();
        ((EditText) picker.findViewById(R.id.et_search)).setText("头孢");
        hand.click("搜索");
        phone.waitFor(() -> Phone.withText(Hand.root(picker), "硝苯地平缓释片") == null);
        hand.row("头孢克肟分散片").findViewById(R.id.btn_add).performClick();
        hand.click("下一步");
        PrescribeActivity sheet = hand.front(PrescribeActivity.class);
        hand.shown("张三");
        String code = ((TextView) sheet.findViewById(R.id.tv_prescription_landscape)).getText().toString();
        // The sheet shows a generated code with the "CF" prefix; the same string must come back as
        // the stored row's code.
        assertTrue(code, code.startsWith("CF"));
        LinearLayout rows = sheet.findViewById(R.id.ll_addView_landscape);
        // Rows on the sheet follow the order in which drugs were picked, not the order of the
        // search results.
        assertEquals("硝苯地平缓释片", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_drug_name)).getText().toString());
        assertEquals("头孢克肟分散片", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_drug_name)).getText().toString());
        // Lets the sheet finish laying out its rows before their edit buttons are tapped.
        phone.settle(300);
        editUsage(rows.getChildAt(0), "月");
        editUsage(rows.getChildAt(1), "天");
        // A "月" pick with one plus tap gives the text "1月1次,1次1片"; row 1 gets "天" and is checked
        // in the stored data instead.
        assertEquals("1月1次,1次1片", ((TextView) rows.getChildAt(0).findViewById(R.id.et_drug_usage)).getText().toString());
        assertEquals("101.00", ((TextView) sheet.findViewById(R.id.tv_total_landscape)).getText().toString());
        ((EditText) sheet.findViewById(R.id.et_diagnosis_landscape)).setText("高血压合并呼吸道感染");
        sign(sheet);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.iv_sign).getVisibility());
        hand.press(sheet.findViewById(R.id.btn_send));
        phone.waitFor(sheet::isFinishing);
        JsonObject sent = lastPrescription();
        assertEquals(code, sent.get("code").getAsString());
        assertEquals("101", sent.get("user_id").getAsString());
        assertEquals("1", sent.get("hospital_id").getAsString());
        // The stored signature must be a digits-only .png name, a colon and a number with no
        // leading zero, so a zero count fails the match.
        assertTrue(sent.get("qianming").getAsString().matches("\\d+\\.png:[1-9]\\d*"));
        assertEquals("101.00", sent.get("yaopin_price").getAsString());
        assertEquals("1天1次,1次1片", sent.getAsJsonArray("data").get(1).getAsJsonObject().get("usage").getAsString());
        assertEquals("开方成功", ShadowToast.getTextOfLatestToast());
        // After the sheet closes, the hub comes back to the front and must list the new record
        // next to the record that was already there.
        phone.follow();
        Activity hub = hand.front(WestPrescriptionActivity.class);
        assertNotNull(Phone.withText(hand.row("临床诊断：高血压合并呼吸道感染"), "硝苯地平缓释片,头孢克肟分散片"));
        assertNotNull(Phone.withText(Hand.root(hub), "临床诊断：原发性高血压；急性支气管炎"));
    }

    static HotDrug drug(String id, String name, String price) {
        HotDrug d = new HotDrug();
        d.setGoods_id(id);
        d.setGoods_name(name);
        d.setShop_price(price);
        return d;
    }

    @Test
    public void aBadSubmitIsStoppedAndARefusedDrugLeavesTheSheet() {
        // Both drugs are handed to the sheet directly through the "list" extra, skipping the
        // picker.
        ArrayList<HotDrug> picked = new ArrayList<>(Arrays.asList(drug("3", "阿莫西林胶囊", "12.00"), drug("2", "阿司匹林肠溶片", "15.80")));
        PrescribeActivity sheet = phone.launch(PrescribeActivity.class, sheetFor(PrescribeActivity.class, "101").putExtra("list", picked));
        hand.shown("张三");
        LinearLayout rows = sheet.findViewById(R.id.ll_addView_landscape);
        editUsage(rows.getChildAt(0), "天");
        editUsage(rows.getChildAt(1), "天");
        // Sending is checked in order: the diagnosis first, then the signature, each refusal shown
        // as a toast.
        hand.press(sheet.findViewById(R.id.btn_send));
        assertEquals("请输入诊断", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.et_diagnosis_landscape)).setText("咽炎");
        hand.press(sheet.findViewById(R.id.btn_send));
        assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
        // The test expects one chufang.php request at this point, with the two refused presses
        // adding none.
        assertEquals(1, backend.requests("chufang.php").size());
        sign(sheet);
        hand.press(sheet.findViewById(R.id.btn_send));
        // The Backend refuses this drug for lack of stock; the sheet must then drop that row and
        // keep the other one.
        phone.waitFor(() -> "阿莫西林胶囊库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("阿司匹林肠溶片"), namesOn(sheet));
        // Only the aspirin row is left, at 15.80 with the amount of 2, so the total becomes 31.60.
        assertEquals("31.60", ((TextView) sheet.findViewById(R.id.tv_total_landscape)).getText().toString());
        // After the refusal the sheet stays fully editable: diagnosis, adding, deleting and
        // sending all remain available.
        assertTrue(sheet.findViewById(R.id.et_diagnosis_landscape).isEnabled());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_delete).getVisibility());
        assertTrue(sheet.findViewById(R.id.btn_send).isEnabled());
        hand.press(sheet.findViewById(R.id.btn_send));
        phone.waitFor(sheet::isFinishing);
        assertEquals("咽炎", lastPrescription().get("diagnosis").getAsString());
        // The drug's stock is read from the Backend after the successful send.
        assertEquals(38, backend.hospital.find("drugs", "goods_id", "2").get("stock").getAsInt());
    }

    static List<String> namesOn(Activity sheet) {
        List<String> out = new ArrayList<>();
        LinearLayout rows = sheet.findViewById(R.id.ll_addView_landscape);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tv_drug_name);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    @Test
    public void aStoredSignatureSignsTheSheet() {
        // Doctor 2 has a stored signature, so the sheet shows it as soon as the sheet loads and
        // hides the signing pad button.
        signIn("2");
        ArrayList<HotDrug> picked = new ArrayList<>(Arrays.asList(drug("4", "头孢克肟分散片", "22.00")));
        PrescribeActivity sheet = phone.launch(PrescribeActivity.class, sheetFor(PrescribeActivity.class, "103").putExtra("list", picked));
        phone.waitFor(() -> sheet.findViewById(R.id.iv_sign).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_doctor_sign_landscape).getVisibility());
        editUsage(((LinearLayout) sheet.findViewById(R.id.ll_addView_landscape)).getChildAt(0), "天");
        ((EditText) sheet.findViewById(R.id.et_diagnosis_landscape)).setText("急性扁桃体炎");
        hand.press(sheet.findViewById(R.id.btn_send));
        phone.waitFor(sheet::isFinishing);
        // Both reads go to the last stored row, which must carry doctor 2 and a signature in the
        // same name-and-count form as a drawn one.
        assertEquals("2", lastPrescription().get("doctor_id").getAsString());
        assertTrue(lastPrescription().get("qianming").getAsString().matches("\\d+\\.png:[1-9]\\d*"));
    }

    @Test
    public void theCommonDrugsAndTemplateTabsFillTheSheet() {
        phone.launch(WestPrescriptionActivity.class, sheetFor(WestPrescriptionActivity.class, "101"));
        // In the 常用药 tab only the doctor's own common drugs are listed, so the herb name checked
        // below must be absent.
        hand.click("常用药");
        hand.row("阿司匹林肠溶片").findViewById(R.id.btn_add).performClick();
        assertNull(Phone.withText(Hand.root(phone.front()), "黄芪"));
        hand.click("下一步");
        PrescribeActivity sheet = hand.front(PrescribeActivity.class);
        assertEquals(Arrays.asList("阿司匹林肠溶片"), namesOn(sheet));
        // Each sheet is closed with finish and the hub brought back before the next tab is opened.
        sheet.finish();
        phone.follow();
        hand.click("处方集");
        hand.shown("共2种药品");
        // Using the template opens a sheet filled with its two drugs, in the template's own order.
        hand.press(hand.row("高血压").findViewById(R.id.btn_use));
        PrescribeActivity fromTemplate = hand.front(PrescribeActivity.class);
        phone.waitFor(() -> namesOn(fromTemplate).size() == 2);
        assertEquals(Arrays.asList("硝苯地平缓释片", "阿司匹林肠溶片"), namesOn(fromTemplate));
        fromTemplate.finish();
        phone.follow();
        hand.click("处方集");
        // Gives the template list time to fill before its delete button is pressed.
        phone.settle(500);
        hand.press(hand.row("高血压").findViewById(R.id.btn_del));
        phone.waitFor(() -> Phone.withText(Hand.root(phone.front()), "高血压") == null);
        // Deleting removes the template from the Backend table as well as from the list.
        assertNull(backend.hospital.find("templates", "moban_id", "1"));
    }

    @Test
    public void aNewTemplateIsSavedAndListed() {
        phone.launch(WestPrescriptionActivity.class, sheetFor(WestPrescriptionActivity.class, "101"));
        hand.click("处方集");
        hand.click("新建处方");
        NewPrescriptionActivity editor = hand.front(NewPrescriptionActivity.class);
        hand.click("+ 添加药品");
        WestMedicalActivity picker = hand.front(WestMedicalActivity.class);
        hand.row("阿莫西林胶囊").findViewById(R.id.btn_add).performClick();
        hand.row("头孢克肟分散片").findViewById(R.id.btn_add).performClick();
        hand.click("下一步");
        // The picker was started for a result, so its result is handed back to the editor by hand.
        hand.returnResult(picker, hand.front(NewPrescriptionActivity.class));
        hand.shown("头孢克肟分散片");
        hand.click("保存");
        // Saving without a clinical diagnosis is refused with a toast, and nothing is stored.
        assertEquals("请输入临床诊断", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.et_diagnosis)).setText("细菌感染");
        hand.click("保存");
        phone.waitFor(editor::isFinishing);
        JsonObject saved = backend.hospital.find("templates", "moban_name", "细菌感染");
        // The saved template keeps the picked goods ids as a JSON array of strings, in the order
        // they were picked.
        assertEquals("[\"3\",\"4\"]", saved.get("goods").toString());
        phone.follow();
        hand.click("处方集");
        assertNotNull(Phone.withText(hand.row("细菌感染"), "共2种药品"));
    }

    @Test
    public void aRecordIsRenewedWithItsOwnRowsEdited() {
        phone.launch(WestPrescriptionActivity.class, sheetFor(WestPrescriptionActivity.class, "101"));
        // btn_continue renews the listed record as a new sheet that carries the record's rows and
        // advice.
        hand.press(hand.row("临床诊断：原发性高血压；急性支气管炎").findViewById(R.id.btn_continue));
        PrescribeActivity sheet = hand.front(PrescribeActivity.class);
        phone.waitFor(() -> namesOn(sheet).size() == 2);
        assertEquals("低盐饮食", ((TextView) sheet.findViewById(R.id.et_doctor_advice)).getText().toString());
        LinearLayout rows = sheet.findViewById(R.id.ll_addView_landscape);
        editUsage(rows.getChildAt(0), "周");
        // The renewed row's amount field reads "3" after the edit.
        assertEquals("3", ((TextView) rows.getChildAt(0).findViewById(R.id.et_drug_num)).getText().toString());
        hand.press(sheet.findViewById(R.id.btn_add));
        WestMedicalActivity picker = hand.front(WestMedicalActivity.class);
        hand.row("阿司匹林肠溶片").findViewById(R.id.btn_add).performClick();
        hand.click("下一步");
        // The added drug comes back from the picker as a result and is appended after the renewed
        // rows.
        hand.returnResult(picker, hand.front(PrescribeActivity.class));
        assertEquals(Arrays.asList("硝苯地平缓释片", "头孢克肟分散片", "阿司匹林肠溶片"), namesOn(sheet));
        assertEquals("1周1次,1次1片", ((TextView) rows.getChildAt(0).findViewById(R.id.et_drug_usage)).getText().toString());
        // The second renewed row was not edited and keeps its usage text from the record.
        assertEquals("3天2次,1次1片", ((TextView) rows.getChildAt(1).findViewById(R.id.et_drug_usage)).getText().toString());
        editUsage(rows.getChildAt(2), "天");
        ((EditText) sheet.findViewById(R.id.et_diagnosis_landscape)).setText("原发性高血压");
        sign(sheet);
        hand.press(sheet.findViewById(R.id.btn_send));
        phone.waitFor(sheet::isFinishing);
        // The first stored row carries total "3", matching the amount field above.
        assertEquals("3", lastPrescription().getAsJsonArray("data").get(0).getAsJsonObject().get("total").getAsString());
        assertEquals("低盐饮食", lastPrescription().get("doctor_advice").getAsString());
    }

    @Test
    public void aCategoryIsSearchedByKeyword() {
        DrugsListActivity list = phone.launch(DrugsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrugsListActivity.class).putExtra("cat_id", "2").putExtra("count", "2"));
        hand.shown("阿莫西林胶囊");
        list.findViewById(R.id.iv_search_drugs).performClick();
        SearchDrugsActivity search = hand.front(SearchDrugsActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("头孢");
        hand.click("搜索");
        hand.shown("头孢克肟分散片");
        assertNull(Phone.withText(Hand.root(search), "阿莫西林胶囊"));
        ((EditText) search.findViewById(R.id.et_search)).setText("硝苯地平");
        hand.click("搜索");
        // A keyword with no match in this category shows the empty-result text and clears the
        // earlier results.
        hand.shown("暂无搜索结果");
        assertNull(Phone.withText(Hand.root(search), "头孢克肟分散片"));
    }

    @Test
    public void aPendingOrderIsPrescribedAndLeavesTheList() {
        Activity pending = phone.launch(PendingPrescriptionActivity.class, sheetFor(PendingPrescriptionActivity.class, "102"));
        // The pending row shows sex and age, with the age worked out by age(), so the expected
        // text changes with the current year.
        hand.shown("(女 " + age(1990) + ")");
        // The tapped text is matched exactly, including its trailing space.
        hand.tap("赵丽 ");
        PrescribeActivity sheet = hand.front(PrescribeActivity.class);
        phone.waitFor(() -> namesOn(sheet).size() == 1);
        assertEquals("心悸", ((TextView) sheet.findViewById(R.id.et_diagnosis_landscape)).getText().toString());
        View row = ((LinearLayout) sheet.findViewById(R.id.ll_addView_landscape)).getChildAt(0);
        // A row from a pending order keeps its amount and cannot be deleted; only its usage is
        // filled in.
        assertFalse(row.findViewById(R.id.et_drug_num).isEnabled());
        assertEquals(View.GONE, row.findViewById(R.id.iv_delete).getVisibility());
        editUsage(row, "天");
        sign(sheet);
        hand.press(sheet.findViewById(R.id.btn_send));
        phone.waitFor(sheet::isFinishing);
        assertEquals("102", lastPrescription().get("user_id").getAsString());
        // Sending from a pending order marks order 501 "done", and the order list drops it when
        // shown again.
        assertEquals("done", backend.hospital.find("pending_orders", "order_id", "501").get("status").getAsString());
        phone.follow();
        phone.waitFor(() -> Phone.withText(Hand.root(pending), "赵丽 ") == null);
    }

    @Test
    public void aFailedLaterPageOfPendingOrdersKeepsTheRowsAndTheRetryAppends() {
        // Sixteen copies of order 501 plus the original give 17 pending orders.
        for (int i = 0; i < 16; i++) {
            JsonObject o = backend.hospital.find("pending_orders", "order_id", "501").deepCopy();
            o.addProperty("order_id", String.valueOf(600 + i));
            backend.hospital.table("pending_orders").add(o);
        }
        String path = "/prescription/get/mine";
        Backend.Endpoint real = backend.endpoint(path);
        // Page 2 fails with a Backend error; every other page goes to the endpoint saved before
        // the swap.
        backend.on(path, (call, h) -> "2".equals(call.get("pageIndex")) ? Backend.fail(1, "系统繁忙") : real.answer(call, h));
        PendingPrescriptionActivity pending = phone.launch(PendingPrescriptionActivity.class, sheetFor(PendingPrescriptionActivity.class, "102"));
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) pending.findViewById(R.id.recyclerView)).getAdapter();
        phone.waitFor(() -> !adapter.getData().isEmpty());
        ((RecyclerView) pending.findViewById(R.id.recyclerView)).scrollToPosition(adapter.getItemCount() - 1);
        phone.waitFor(() -> backend.requests(path).size() == 2);
        phone.settle(300);
        // The first page held 15 rows, and the failed second page must leave those rows in place.
        assertEquals(15, adapter.getData().size());
        // With the real endpoint back, a manual load-more brings the 2 remaining orders: 15 + 2 =
        // 17.
        backend.on(path, real);
        pending.onLoadMoreRequested();
        phone.waitFor(() -> adapter.getData().size() == 17);
    }

    @Test
    public void theRecordsScreenShowsEachKindAndOpensOneReadOnly() {
        phone.launch(PrescriptionRecordsActivity.class, sheetFor(PrescriptionRecordsActivity.class, "101"));
        hand.shown("临床诊断：原发性高血压；急性支气管炎");
        // The western tab lists only western records; a granule record shows only after its tab is
        // chosen.
        assertNull(Phone.withText(Hand.root(phone.front()), "临床诊断：气虚乏力"));
        hand.click("中药颗粒剂");
        hand.shown("临床诊断：气虚乏力");
        hand.click("中药饮片");
        // The decoction tab is checked by the request it makes, with userId 101 and chufangType 3.
        phone.waitFor(() -> backend.requests("userId=101&chufangType=3&").size() == 1);
        hand.click("西药处方");
        hand.press(hand.row("临床诊断：原发性高血压；急性支气管炎").findViewById(R.id.btn_continue));
        PrescribeActivity sheet = hand.front(PrescribeActivity.class);
        phone.waitFor(() -> namesOn(sheet).size() == 2);
        // A record opened from this screen is read-only: no send button, no diagnosis editing, no
        // adding.
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.btn_send).getVisibility());
        assertFalse(sheet.findViewById(R.id.et_diagnosis_landscape).isEnabled());
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_add).getVisibility());
    }

    @Test
    public void eachCheckRecordsPageGetsThePatient() {
        // type 1 opens the check records; the third page's fragment must receive the patient id
        // and act 1.
        Activity records = phone.launch(PrescriptionRecordsActivity.class, sheetFor(PrescriptionRecordsActivity.class, "101").putExtra("type", 1));
        ViewPager pages = records.findViewById(R.id.vp_prescription_content);
        pages.setCurrentItem(2);
        phone.follow();
        Bundle third = ((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getArguments();
        assertEquals("101", third.getString("patientId"));
        assertEquals(1, third.getInt("act"));
    }

    @Test
    public void aReusedRecordRowShowsOnlyItsOwnRecord() {
        // A western and a decoction record with no date, diagnosis or drugs, listed first.
        JsonObject decoction = backend.hospital.find("prescriptions", "id", "1").deepCopy();
        // A decoction record with its own id and diagnosis, so that the decoction tab has a full
        // row next to the bare one.
        decoction.addProperty("id", "8");
        decoction.addProperty("chufang_type", "3");
        decoction.addProperty("diagnosis", "脾胃虚寒");
        backend.hospital.table("prescriptions").add(decoction);
        // One bare record per kind, with ids "91" and "93", with the time, diagnosis and drug list
        // emptied.
        for (String kind : new String[]{"1", "3"}) {
            JsonObject bare = backend.hospital.find("prescriptions", "id", "1").deepCopy();
            bare.addProperty("id", "9" + kind);
            bare.addProperty("chufang_type", kind);
            bare.addProperty("time", "");
            bare.addProperty("diagnosis", "");
            bare.add("data", new com.google.gson.JsonArray());
            backend.hospital.table("prescriptions").add(bare);
        }
        phone.launch(PrescriptionRecordsActivity.class, sheetFor(PrescriptionRecordsActivity.class, "101"));
        // reuse is given a row's list and two positions, and the test compares how its two views
        // look; a reused row must show nothing left over from the item it showed before.
        View[] rows = Phone.reuse((ViewGroup) hand.row("临床诊断：原发性高血压；急性支气管炎").getParent(), 1, 0);
        assertEquals(Phone.looks(rows[1]), Phone.looks(rows[0]));
        hand.click("中药饮片");
        rows = Phone.reuse((ViewGroup) hand.row("临床诊断：脾胃虚寒").getParent(), 1, 0);
        assertEquals(Phone.looks(rows[1]), Phone.looks(rows[0]));

        // A check record with no patient name or items below a full one.
        backend.on("/PatientCheckInfo/getCheckRecordForDoctor", (call, h) -> Backend.ok(com.google.gson.JsonParser.parseString(
                "[{orderId: '1', patientName: '张三', productDesc: '血常规', startTime: '2024-03-05'}, {orderId: '2', startTime: '2024-03-06'}]")));
        phone.launch(PrescriptionRecordsActivity.class, sheetFor(PrescriptionRecordsActivity.class, "101").putExtra("type", 1));
        rows = Phone.reuse((ViewGroup) hand.row("血常规").getParent(), 0, 1);
        assertEquals(Phone.looks(rows[1]), Phone.looks(rows[0]));
    }

    @Test
    public void aReusedDrugOrTemplateRowShowsOnlyItsOwnItem() {
        // Drug 4 has no name, price, maker or grade; a template has no name or drugs.
        JsonObject drug = backend.hospital.find("drugs", "goods_id", "4");
        // Each listed field of drug 4 is set to an empty string, so its rows test how empty values
        // are shown.
        for (String field : new String[]{"goods_name", "shop_price", "otc", "goods_grade"}) drug.addProperty(field, "");
        JsonObject template = backend.hospital.find("templates", "moban_id", "1").deepCopy();
        template.addProperty("moban_id", "4");
        template.addProperty("moban_name", "");
        template.add("goods", new com.google.gson.JsonArray());
        backend.hospital.table("templates").add(template);

        phone.launch(DrugsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), DrugsListActivity.class).putExtra("cat_id", "2").putExtra("count", "2"));
        View[] rows = Phone.reuse((ViewGroup) hand.row("阿莫西林胶囊").getParent(), 0, 1);
        assertEquals(Phone.looks(rows[1]), Phone.looks(rows[0]));
        phone.launch(WestMedicalActivity.class, sheetFor(WestMedicalActivity.class, "101"));
        // In the picker the positions 2 and 3 are used, unlike the category list's 0 and 1.
        rows = Phone.reuse((ViewGroup) hand.row("阿莫西林胶囊").getParent(), 2, 3);
        assertEquals(Phone.looks(rows[1]), Phone.looks(rows[0]));
        phone.launch(WestPrescriptionActivity.class, sheetFor(WestPrescriptionActivity.class, "101"));
        hand.click("处方集");
        rows = Phone.reuse((ViewGroup) hand.row("高血压").getParent(), 0, 1);
        assertEquals(Phone.looks(rows[1]), Phone.looks(rows[0]));
    }

    @Test
    public void swipingThePrescriptionRecordsMovesTheTabHighlight() {
        Activity records = phone.launch(PrescriptionRecordsActivity.class, sheetFor(PrescriptionRecordsActivity.class, "101"));
        ((ViewPager) records.findViewById(R.id.vp_prescription_content)).setCurrentItem(2);
        phone.follow();
        // The selected tab background is taken as a bitmap so that every tab's background can be
        // compared pixel by pixel.
        Bitmap on = ((android.graphics.drawable.BitmapDrawable) records.getResources().getDrawable(R.drawable.bg_select_true)).getBitmap();
        int[] tabs = {R.id.rb_chat, R.id.rb_myPatient, R.id.rb_myPatient_drink};
        for (int i = 0; i < tabs.length; i++) {
            Bitmap shown = ((android.graphics.drawable.BitmapDrawable) records.findViewById(tabs[i]).getBackground()).getBitmap();
            // Only the third tab, the page swiped to, may carry the selected background.
            assertEquals(i == 2, shown.sameAs(on));
        }
    }

    @Test
    public void aHandwrittenPrescriptionIsSent() {
        HandwrittenPrescriptionActivity sheet = phone.launch(HandwrittenPrescriptionActivity.class,
                sheetFor(HandwrittenPrescriptionActivity.class, "102"));
        hand.shown("赵丽");
        // The age for this patient is computed with age() from 1990 and shown with the 岁 suffix.
        assertEquals(age(1990) + "岁", ((TextView) sheet.findViewById(R.id.tv_age)).getText().toString());
        LinearLayout rows = sheet.findViewById(R.id.ll_addView);
        // typeRow fills a row's name, size, usage and amount in that order.
        typeRow(rows.getChildAt(0), "美托洛尔缓释片", "47.5mg*7片", "一日1次，一次1片", "2");
        // "+新增" appends a second empty row, which is then filled in.
        hand.click("+新增");
        typeRow(rows.getChildAt(1), "阿司匹林肠溶片", "100mg*30片", "一日1次，一次1片", "1");
        ((EditText) sheet.findViewById(R.id.et_diagnosis)).setText("阵发性心悸");
        ((EditText) sheet.findViewById(R.id.et_doctor_advice)).setText("避免熬夜");
        hand.click("生成处方");
        phone.waitFor(sheet::isFinishing);
        JsonObject sent = lastPrescription();
        // Handwritten sheets are stored with type "1", photographed ones with type "2".
        assertEquals("1", sent.get("type").getAsString());
        assertEquals("避免熬夜", sent.get("doctor_advice").getAsString());
        assertEquals("阿司匹林肠溶片", sent.getAsJsonArray("data").get(1).getAsJsonObject().get("name").getAsString());
        phone.launch(PrescriptionRecordsActivity.class, sheetFor(PrescriptionRecordsActivity.class, "102"));
        // The records screen then lists the handwritten drugs joined by a comma.
        hand.shown("美托洛尔缓释片,阿司匹林肠溶片");
    }

    /** The age as the app and the back-end stand-in count it: this year less the birth year. */
    static int age(int born) {
        // Only the years are subtracted, so the month and day of birth make no difference.
        return java.time.Year.now().getValue() - born;
    }

    static void typeRow(View row, String... values) {
        // The values array must hold at least four entries, one for each id, or the loop throws.
        int[] ids = {R.id.et_drug_name, R.id.et_drug_size, R.id.et_drug_usage, R.id.et_drug_num};
        for (int i = 0; i < ids.length; i++) ((EditText) row.findViewById(ids[i])).setText(values[i]);
    }

    @Test
    public void aPhotographedPrescriptionIsUploaded() throws Exception {
        Patient_info patient = new Patient_info();
        patient.setPatient_id("101");
        // The photo sheet reads its patient from App.patient_info rather than from an intent
        // extra.
        App.patient_info = patient;
        PrescriptionPhotosActivity sheet = phone.launch(PrescriptionPhotosActivity.class);
        hand.shown("张三");
        assertEquals(age(1965) + "岁", ((TextView) sheet.findViewById(R.id.tv_age)).getText().toString());
        // A white 960 by 1600 JPEG is written to avatarImage.jpg in external storage before the
        // camera result is delivered.
        Bitmap photo = Bitmap.createBitmap(960, 1600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "avatarImage.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        sheet.findViewById(R.id.tv_photograph).performClick();
        // Taking a photo goes through a popup window's button, which must start the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.takePhotoBtn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's own intent is handed back as a successful result, without any data.
        shadowOf(sheet).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ((EditText) sheet.findViewById(R.id.et_diagnosis)).setText("高血压复诊");
        ((EditText) sheet.findViewById(R.id.et_doctor_advice)).setText("按原方服药");
        hand.click("上传处方");
        phone.waitFor(sheet::isFinishing);
        assertEquals("上传处方成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = lastPrescription();
        assertEquals("2", sent.get("type").getAsString());
        // The upload is stored as temphead.jpg with a nonzero count; the photo value is repeated
        // as the assertion message.
        assertTrue(sent.get("photo").getAsString(), sent.get("photo").getAsString().matches("temphead\\.jpg:[1-9]\\d*"));
    }

    @Test
    public void theTemplateCollectionOpensATemplateAndShowsHowToAddOne() {
        // The collection lists templates by name with their drugs in brackets, and pressing one
        // opens a filled sheet.
        ChufangjiActivity collection = phone.launch(ChufangjiActivity.class, sheetFor(ChufangjiActivity.class, "101"));
        hand.shown("中药饮片");
        hand.press(hand.row("高血压（硝苯地平缓释片、阿司匹林肠溶片）"));
        PrescribeActivity sheet = hand.front(PrescribeActivity.class);
        phone.waitFor(() -> namesOn(sheet).size() == 2);
        sheet.finish();
        phone.follow();
        collection.findViewById(R.id.iv_add).performClick();
        // The add button shows a dialog whose message starts with the number of collections the
        // doctor already has.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString().startsWith("您已有3个处方集"));
    }

    @Test
    public void aFailedPageOfCommonDrugsOrTemplatesKeepsTheRowsAndIsRetried() {
        // Doctor 1 gets 21 more common drugs and 3 more templates, enough for both lists to need a
        // second page.
        hand.giveCommonDrugs(backend, "4", "常用药");
        hand.giveTemplates(backend, "1", "高血压");
        boolean[] drugsDown = Hand.failSecondPage(backend, "/common/drug/get");
        boolean[] templatesDown = Hand.failSecondPage(backend, "/moban/get");
        phone.launch(WestPrescriptionActivity.class, sheetFor(WestPrescriptionActivity.class, "101"));
        hand.click("常用药");
        // The first page held 20 drugs, and the retried page brought the list to 22.
        assertEquals("20 22", hand.retried((RecyclerView) hand.row("阿司匹林肠溶片").getParent(), drugsDown));
        hand.click("处方集");
        // The template list kept 3 rows and reached 4 after the retry; the failure's message was
        // shown as a toast.
        assertEquals("3 4", hand.retried((RecyclerView) hand.row("高血压").getParent(), templatesDown));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoTemplatesDeletedQuicklyLeaveTheirOwnRows() {
        hand.giveTemplates(backend, "1", "高血压");
        phone.launch(WestPrescriptionActivity.class, sheetFor(WestPrescriptionActivity.class, "101"));
        hand.click("处方集");
        hand.shown("高血压2");
        // Deleting the templates named 高血压 and 高血压0 without a pause leaves exactly 高血压1 and 高血压2.
        assertEquals(Arrays.asList("高血压1", "高血压2"), hand.afterTwoQuickDeletes(backend, "高血压", "高血压0"));
    }

    @Test
    public void recordsThatFailToReloadLeaveTheNoRecordsText() {
        Activity hub = phone.launch(WestPrescriptionActivity.class, sheetFor(WestPrescriptionActivity.class, "101"));
        assertTrue(hand.noRecordsShownAfterAFailedReload(backend, hub));
    }

    @Test
    public void aSheetForAPatientTheServerDoesNotKnowShowsItsMessage() {
        // Patient 999 is not known to the Backend: the handwritten and photo sheets share one
        // message, and the western sheet shows another.
        eachSheetSays("999", "患者或医生不存在", "患者不存在");
    }

    /** Opens the handwritten, photo and western sheets for the patient; each must toast its text. */
    void eachSheetSays(String patientId, String handwrittenAndPhoto, String western) {
        phone.launch(HandwrittenPrescriptionActivity.class, sheetFor(HandwrittenPrescriptionActivity.class, patientId));
        // ShadowToast.reset clears the last toast, so every screen's wait needs a fresh toast of
        // its own.
        phone.waitFor(() -> handwrittenAndPhoto.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        Patient_info patient = new Patient_info();
        patient.setPatient_id(patientId);
        App.patient_info = patient;
        phone.launch(PrescriptionPhotosActivity.class);
        phone.waitFor(() -> handwrittenAndPhoto.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        phone.launch(PrescribeActivity.class, sheetFor(PrescribeActivity.class, patientId));
        phone.waitFor(() -> western.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSheetWhoseHeaderDoesNotArriveSaysSo() {
        // The header pages fail: the server errs.
        Backend.Endpoint[] pages = {null, null};
        // Each swapped endpoint fails only the header call, with HTTP 500; other acts reach the
        // endpoint that on gave back.
        pages[0] = backend.on("/app_api/prescription.php", (call, h) -> "getInfo".equals(call.get("act"))
                ? new MockResponse().setResponseCode(500).setBody("Internal Server Error") : pages[0].answer(call, h));
        pages[1] = backend.on("/app_api/chufang.php", (call, h) -> "chufang".equals(call.get("act"))
                ? new MockResponse().setResponseCode(500).setBody("Internal Server Error") : pages[1].answer(call, h));
        eachSheetSays("101", "加载失败，请稍后再试", "加载失败，请稍后再试");
    }

    /** Fills a western sheet for 张三 with one drug, a diagnosis and a signature, and sends it. */
    PrescribeActivity sendAspirin() {
        // The sheet gets one aspirin row priced 15.80 through the "list" extra.
        ArrayList<HotDrug> picked = new ArrayList<>(Arrays.asList(drug("2", "阿司匹林肠溶片", "15.80")));
        PrescribeActivity sheet = phone.launch(PrescribeActivity.class, sheetFor(PrescribeActivity.class, "101").putExtra("list", picked));
        hand.shown("张三");
        editUsage(((LinearLayout) sheet.findViewById(R.id.ll_addView_landscape)).getChildAt(0), "天");
        ((EditText) sheet.findViewById(R.id.et_diagnosis_landscape)).setText("头痛");
        sign(sheet);
        // The sheet is returned right after the press, so callers can wait for a finish, a toast
        // or a retry.
        hand.press(sheet.findViewById(R.id.btn_send));
        return sheet;
    }

    @Test
    public void aSubmitSentAgainAfterATimeoutCarriesTheDrugsAsTheFirstTry() {
        Backend.Endpoint[] chufang = {null};
        boolean[] late = {true};
        // Only the first add_chufang call is delayed: its headers come after 4 seconds and its
        // body is "{}".
        chufang[0] = backend.on("/app_api/chufang.php", (call, h) -> {
            if (!"add_chufang".equals(call.get("act")) || !late[0]) return chufang[0].answer(call, h);
            late[0] = false;
            return new MockResponse().setHeadersDelay(4, java.util.concurrent.TimeUnit.SECONDS).setBody("{}");
        });
        PrescribeActivity sheet = sendAspirin();
        phone.waitFor(sheet::isFinishing);
        // The delayed call must have happened, and the stored prescription must still carry the
        // drug from the first try.
        assertFalse(late[0]);
        assertEquals("阿司匹林肠溶片", lastPrescription().getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aSubmitTheServerFailsIsSaidAndCanBeSentAgain() {
        Backend.Endpoint[] chufang = {null};
        boolean[] failed = {false};
        // Only the first add_chufang call gets HTTP 500; the second goes through.
        chufang[0] = backend.on("/app_api/chufang.php", (call, h) -> {
            if (!"add_chufang".equals(call.get("act")) || failed[0]) return chufang[0].answer(call, h);
            failed[0] = true;
            return new MockResponse().setResponseCode(500).setBody("Internal Server Error");
        });
        PrescribeActivity sheet = sendAspirin();
        phone.waitFor(() -> "开方失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the send button works again, and a second press finishes the sheet.
        assertTrue(sheet.findViewById(R.id.btn_send).isEnabled());
        hand.press(sheet.findViewById(R.id.btn_send));
        phone.waitFor(sheet::isFinishing);
    }

    @Test
    public void aRenewedRowWhoseDrugLeftTheCatalogueIsEdited() {
        // Drug 4 is removed from the catalogue before the record that contains it is renewed.
        backend.hospital.table("drugs").remove(backend.hospital.find("drugs", "goods_id", "4"));
        phone.launch(WestPrescriptionActivity.class, sheetFor(WestPrescriptionActivity.class, "101"));
        hand.press(hand.row("临床诊断：原发性高血压；急性支气管炎").findViewById(R.id.btn_continue));
        PrescribeActivity sheet = hand.front(PrescribeActivity.class);
        phone.waitFor(() -> namesOn(sheet).size() == 2);
        LinearLayout rows = sheet.findViewById(R.id.ll_addView_landscape);
        editUsage(rows.getChildAt(1), "周");
        // The renewed row whose drug is gone still accepts the usage edit.
        assertEquals("1周1次,1次1片", ((TextView) rows.getChildAt(1).findViewById(R.id.et_drug_usage)).getText().toString());
    }

    @Test
    public void aLongCategoryLoadsEachPageOnceAndAFailedPageAgain() {
        // 23 copies plus the category's two drugs make 25, the count given to the list.
        for (int i = 0; i < 23; i++) {
            JsonObject d = backend.hospital.find("drugs", "goods_id", "4").deepCopy();
            d.addProperty("goods_id", String.valueOf(100 + i));
            d.addProperty("goods_name", "头孢克肟分散片" + i);
            backend.hospital.table("drugs").add(d);
        }
        Backend.Endpoint[] goods = {null};
        boolean[] down = {true};
        // A list safe for concurrent writes, since the Backend lambda and the test read and write
        // it from different threads.
        List<String> pages = new java.util.concurrent.CopyOnWriteArrayList<>();
        goods[0] = backend.on("/app_api/goods.php", (call, h) -> {
            if ("goods_list".equals(call.get("act"))) pages.add(call.get("page"));
            // Page 2 fails with HTTP 500 while the down switch is on; all goods.php calls are
            // still recorded.
            return down[0] && "2".equals(call.get("page"))
                    ? new MockResponse().setResponseCode(500).setBody("Internal Server Error") : goods[0].answer(call, h);
        });
        DrugsListActivity list = phone.launch(DrugsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrugsListActivity.class).putExtra("cat_id", "2").putExtra("count", "25"));
        ListView rows = list.findViewById(R.id.lv_drugs_list);
        // The first page brings 20 rows.
        phone.waitFor(() -> rows.getCount() == 20);
        toTheBottom(rows);
        // Stopping at the bottom asks for page 2, which fails and shows the load-failure toast.
        stopScrolling(rows);
        phone.waitFor(() -> "加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        down[0] = false;
        // After the failure is switched off, further stop reports let the list ask for page 2
        // again, which brings the count to 25.
        stopScrolling(rows);
        stopScrolling(rows);
        phone.waitFor(() -> rows.getCount() == 25);
        toTheBottom(rows);
        stopScrolling(rows);
        phone.settle(500);
        assertEquals(25, rows.getCount());
        // Page 2 may be asked for twice, failed and then retried, but never page 3: the distinct
        // pages are exactly "1" and "2".
        assertEquals(Arrays.asList("1", "2"), pages.stream().distinct().collect(java.util.stream.Collectors.toList()));
    }

    void toTheBottom(ListView list) {
        // Selecting the last position moves the list to its end, and the pass gives time to lay
        // out.
        list.setSelection(list.getCount() - 1);
        phone.pass(100);
    }

    /** A short slow drag at the list's end: the list reports that scrolling stopped there. */
    static void stopScrolling(ListView list) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at the list's middle and moves 40 pixels up.
        int x = list.getWidth() / 2, y = list.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 1000 ms between events keeps the drag slow, so lifting the finger does not fling and
        // the scroll stops at once.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 40, 0));
    }

    @Test
    public void closedCatalogueAndSheetScreensLeaveNoRequestThreads() {
        Intent category = new Intent(RuntimeEnvironment.getApplication(), DrugsListActivity.class).putExtra("cat_id", "2").putExtra("count", "2");
        Intent details = new Intent(RuntimeEnvironment.getApplication(), DrugDetailsActivity.class).putExtra("goods_id", "3");
        Patient_info patient = new Patient_info();
        patient.setPatient_id("101");
        App.patient_info = patient;
        // The second round compares the count of request threads with its own starting count, so
        // threads created once in the first round are not counted.
        for (int round = 0; round < 2; round++) {
            long before = requestThreads();
            openAndClose(DrugsListActivity.class, category);
            openAndClose(DrugDetailsActivity.class, details);
            openAndClose(HandwrittenPrescriptionActivity.class, sheetFor(HandwrittenPrescriptionActivity.class, "101"));
            openAndClose(PrescriptionPhotosActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrescriptionPhotosActivity.class));
            openAndClose(PrescribeActivity.class, sheetFor(PrescribeActivity.class, "101"));
            // Once all five screens are closed, no more live request threads may remain than
            // before that round.
            if (round == 1) phone.waitFor(() -> requestThreads() <= before);
        }
    }

    void openAndClose(Class<? extends Activity> cls, Intent intent) {
        Activity screen = phone.launch(cls, intent);
        // Gives each screen time to start its requests before it is finished.
        phone.settle(300);
        screen.finish();
        phone.follow();
    }

    static long requestThreads() {
        // Counts live Volley NetworkDispatcher threads across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void moreCommonDrugsLoadOnceEach() {
        hand.giveCommonDrugs(backend, "4", "常用药");
        phone.launch(WestPrescriptionActivity.class, sheetFor(WestPrescriptionActivity.class, "101"));
        // Scrolling must bring the second page once: 22 rows, not a page added twice.
        assertEquals(22, hand.commonDrugsAfterScrolling(backend, "阿司匹林肠溶片"));
    }
}

/** Drives the screens as a finger would, through a Phone: finds, taps and waits. */
class Hand {

    /**
     * Every wait, time step and front-screen lookup goes through this phone.
     */
    private final Phone phone;

    Hand(Phone phone) {
        this.phone = phone;
    }

    static View root(Activity a) {
        // Lookups start at the decor view, so views anywhere in the window, including dialogs'
        // anchors, are found.
        return a.getWindow().getDecorView();
    }

    /** Waits until the front screen shows the text, and gives that view. */
    View shown(String text) {
        // Both the screen and the text must be present before the view is looked up again and
        // returned.
        phone.waitFor(() -> phone.front() != null && Phone.withText(root(phone.front()), text) != null);
        return Phone.withText(root(phone.front()), text);
    }

    /** The list row (a child of a ListView or RecyclerView) that shows the text. */
    View row(String text) {
        View v = shown(text);
        while (!(v.getParent() instanceof AbsListView) && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Taps the list row that shows the text, as a finger would. */
    void tap(String text) {
        View r = row(text);
        // ListView rows are clicked through performItemClick, which calls the list's item-click
        // listener; RecyclerView rows take their own click.
        if (r.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) r.getParent();
            int at = list.getPositionForView(r);
            list.performItemClick(r, at, list.getItemIdAtPosition(at));
        } else {
            r.performClick();
        }
        phone.follow();
    }

    /** Gives doctor 1 twenty-one more common drugs, copies of the given one. */
    void giveCommonDrugs(Backend backend, String copyOf, String name) {
        // The copies get goods ids 100 to 120 and names ending 0 to 20, and every copy becomes one
        // of doctor 1's common drugs.
        for (int i = 0; i < 21; i++) {
            JsonObject d = backend.hospital.find("drugs", "goods_id", copyOf).deepCopy();
            d.addProperty("goods_id", String.valueOf(100 + i));
            d.addProperty("goods_name", name + i);
            backend.hospital.table("drugs").add(d);
            JsonObject c = new JsonObject();
            c.addProperty("doctor_id", "1");
            c.addProperty("goods_id", String.valueOf(100 + i));
            backend.hospital.table("common_drugs").add(c);
        }
    }

    /** Opens the hub's 常用药 tab, scrolls to its bottom until the next page came, and counts the rows. */
    int commonDrugsAfterScrolling(Backend backend, String firstRow) {
        click("常用药");
        RecyclerView list = (RecyclerView) row(firstRow).getParent();
        // The list is scrolled to its end three times, each followed by a pause, so every page has
        // a chance to load.
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            phone.settle(300);
        }
        // At least two /common/drug/get requests show that the second page was asked for.
        phone.waitFor(() -> backend.requests("/common/drug/get").size() >= 2);
        phone.settle(300);
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** Gives doctor 1 three more templates, copies of the given one named name0 to name2. */
    void giveTemplates(Backend backend, String copyOf, String name) {
        for (int i = 0; i < 3; i++) {
            JsonObject t = backend.hospital.find("templates", "moban_id", copyOf).deepCopy();
            // The ids are the copied id, "0" and the index: copying "1" gives "100", "101" and
            // "102".
            t.addProperty("moban_id", copyOf + "0" + i);
            t.addProperty("moban_name", name + i);
            backend.hospital.table("templates").add(t);
        }
    }

    /** Has the path's second page fail (with 网络异常) while the returned switch is on. */
    static boolean[] failSecondPage(Backend backend, String path) {
        boolean[] down = {true};
        Backend.Endpoint[] page = new Backend.Endpoint[1];
        // Calls whose pageIndex is 2 (the default is 1) fail while the down switch is on; others
        // go to the endpoint that on gave back.
        page[0] = backend.on(path, (call, h) -> down[0] && call.getInt("pageIndex", 1) == 2 ? Backend.fail(1, "网络异常") : page[0].answer(call, h));
        // The caller switches the failure off by setting element 0 to false.
        return down;
    }

    /**
     * Scrolls the list until its footer offers a retry, turns the failure off and taps the footer:
     * gives the rows kept after the failure and the rows once the retried page came, e.g. "20 22".
     */
    String retried(RecyclerView list, boolean[] down) {
        phone.waitFor(() -> {
            // Each poll scrolls to the end again, so a footer that appears after a load is
            // reached.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Phone.withText(list, "加载失败，请点我重试") != null;
        });
        List<?> rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // The row count is read before the retry and is the first number in the result.
        int kept = rows.size();
        down[0] = false;
        ((View) Phone.withText(list, "加载失败，请点我重试").getParent()).performClick();
        phone.waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() > kept);
        phone.settle(300);
        return kept + " " + ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** Taps 删除 on two templates one after the other, before either answer came: gives the names left. */
    List<String> afterTwoQuickDeletes(Backend backend, String first, String second) {
        RecyclerView list = (RecyclerView) row(first).getParent();
        // Both delete buttons are found before either click, since the first delete can reorder
        // the rows.
        View a = row(first).findViewById(R.id.btn_del);
        View b = row(second).findViewById(R.id.btn_del);
        int before = backend.requests("/moban/delete").size();
        // A single pass before the two clicks; the clicks themselves follow with no time between
        // them.
        phone.pass(1000);
        a.performClick();
        b.performClick();
        // Both delete requests must reach the Backend before the remaining names are read.
        phone.waitFor(() -> backend.requests("/moban/delete").size() == before + 2);
        phone.settle(500);
        List<String> names = new ArrayList<>();
        // The adapter's data items are template beans, and their names form the result.
        for (Object t : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) names.add(((MobanEntity.DataBean) t).getMoban_name());
        return names;
    }

    /**
     * Once the hub lists its records, has them fail with a server error and goes to 常用药 and
     * back, which asks for them again: gives whether the no-data text then shows in the list's place.
     */
    boolean noRecordsShownAfterAFailedReload(Backend backend, Activity hub) {
        ListView list = hub.findViewById(R.id.lv_prescription_list);
        phone.waitFor(() -> list.getAdapter().getCount() > 0);
        Backend.Endpoint[] page = new Backend.Endpoint[1];
        // After the first load, chufang_list calls get HTTP 500 with no body.
        page[0] = backend.on("/app_api/prescription.php", (call, h) -> "chufang_list".equals(call.get("act"))
                ? new okhttp3.mockwebserver.MockResponse().setResponseCode(500) : page[0].answer(call, h));
        // The records requested so far are counted, so the reload can be told apart from the first
        // load.
        int asked = backend.requests("act=chufang_list").size();
        ViewPager tabs = hub.findViewById(R.id.view_pager);
        tabs.setCurrentItem(1);
        phone.settle(300);
        // Going to the tab at index 1 and back triggers the records request again.
        tabs.setCurrentItem(0);
        phone.waitFor(() -> backend.requests("act=chufang_list").size() > asked);
        phone.settle(500);
        // True only when the no-data text is on screen and the list itself is GONE.
        return hub.findViewById(R.id.tv_no_data).isShown() && list.getVisibility() == View.GONE;
    }

    /** Waits for the answer of /usage/get, whose lists the usage dialogs offer. */
    void unitsArrived(Backend backend) {
        // The pause after the first answer lets the dialog's lists fill.
        phone.waitFor(() -> !backend.requests("/usage/get").isEmpty());
        phone.settle(300);
    }

    /** Hands a finished screen's result to the screen that started it for one, as Android does. */
    void returnResult(Activity from, Activity to) {
        // The starter's request intent, the result code and the data come from the finished
        // screen's shadow.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        phone.follow();
    }

    /** Clicks the view a while after the last tap (the app ignores double taps). */
    void press(View v) {
        // One second past the previous tap, which keeps the app's double-tap guard from ignoring
        // this one.
        phone.pass(1000);
        v.performClick();
        phone.follow();
    }

    /** Clicks the view that shows the text, a while after the last tap (the app ignores double taps). */
    void click(String text) {
        View v = shown(text);
        phone.pass(1000);
        v.performClick();
        phone.follow();
    }

    <T extends Activity> T front(Class<T> cls) {
        // Waits until the front screen is of the class, then casts it.
        phone.waitFor(() -> cls.isInstance(phone.front()));
        return cls.cast(phone.front());
    }

    static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        // One stroke from (40,40) through (120,90) to (200,60) within 20 ms gives the pad a
        // nonempty drawing.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 60, 0));
    }
}
