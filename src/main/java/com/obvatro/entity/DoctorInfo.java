/*
 * Holds the doctor name and hospital id shown on a prescription, and toString prints both.
 */
package com.obvatro.entity;

/**
 * 处方上医生信息
 */
public class DoctorInfo {

    private String doctorName;
    private String hospital_id;

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getHospital_id() {
        return hospital_id;
    }

    public void setHospital_id(String hospital_id) {
        this.hospital_id = hospital_id;
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside the quotes; for example, a fresh object gives
        // DoctorInfo{doctorName='null', hospital_id='null'}.
        return "DoctorInfo{" +
                "doctorName='" + doctorName + '\'' +
                ", hospital_id='" + hospital_id + '\'' +
                '}';
    }
}
