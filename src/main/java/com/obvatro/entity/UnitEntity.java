/*
 * Four lookup lists in one DataBean: two unit lists, a term list and a frequency list, each row a
 * single String value. The three row classes have the same shape but are separate types, so a
 * List<UnitBean> cannot be passed where a List<TermBean> is expected.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * Response of /usage/get (用药单位).
 */
public class UnitEntity {

    public static class DataBean {

        /**
         * Each of the four lists is null until set, so check each one before reading it.
         */
        private List<UnitBean> unit; //西药单位
        private List<UnitBean> unitTcm; //中药单位
        private List<TermBean> term; //疗程
        private List<FrequencyBean> frequency; //频次

        public List<UnitBean> getUnit() {
            return unit;
        }

        public void setUnit(List<UnitBean> unit) {
            this.unit = unit;
        }

        public List<UnitBean> getUnitTcm() {
            return unitTcm;
        }

        public void setUnitTcm(List<UnitBean> unitTcm) {
            this.unitTcm = unitTcm;
        }

        public List<TermBean> getTerm() {
            return term;
        }

        public void setTerm(List<TermBean> term) {
            this.term = term;
        }

        public List<FrequencyBean> getFrequency() {
            return frequency;
        }

        public void setFrequency(List<FrequencyBean> frequency) {
            this.frequency = frequency;
        }

        /**
         * Holds one String; nothing trims, checks or deduplicates it, so duplicate values stay
         * duplicates.
         */
        public static class UnitBean {

            private String value;

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        public static class TermBean {

            private String value;

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        /**
         * Same single-field shape as UnitBean and TermBean, but a change made to one of these
         * classes is not shared with the others.
         */
        public static class FrequencyBean {

            private String value;

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
