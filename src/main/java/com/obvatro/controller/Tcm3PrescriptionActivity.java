/*
 * Reuses the whole hub of Tcm2PrescriptionActivity and swaps only the three hook methods: the
 * catalogue, the title and the decoction-herb fragments. onCreate is inherited, so opening this
 * screen also rewrites the shared static patientId, act and type.
 */
package com.obvatro.controller;

import android.support.v4.app.Fragment;

import com.obvatro.fragment.TcmDrinkPrescriptionFragment;
import com.obvatro.fragment.TcmDrinkUseDrugsFragment;
import com.obvatro.fragment.TcmDrinkUsePrescriptionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 中药饮片处方: the TCM hub for decoction herbs, with their own tabs and catalogue. Its static
 * patientId, act and type are the hub's.
 */
public class Tcm3PrescriptionActivity extends Tcm2PrescriptionActivity {

    @Override
    protected Class<?> catalogue() {
        return TcmDrinkMedicalActivity.class;
    }

    @Override
    protected String title() {
        return "中药饮片处方";
    }

    @Override
    protected List<Fragment> tabs() {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new TcmDrinkPrescriptionFragment());
        fragmentList.add(new TcmDrinkUseDrugsFragment());
        fragmentList.add(new TcmDrinkUsePrescriptionFragment());
        return fragmentList;
    }
}
