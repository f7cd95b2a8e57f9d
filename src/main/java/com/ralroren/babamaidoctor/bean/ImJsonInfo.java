/*
 * Holds two strings, prescriptionContentId and diagnose, with plain accessors. It does not
 * implement Serializable, so Java serialization cannot write an instance of it.
 */
package com.ralroren.babamaidoctor.bean;

public class ImJsonInfo {
    private String prescriptionContentId, diagnose;

    public String getPrescriptionContentId() {
        return prescriptionContentId;
    }

    public void setPrescriptionContentId(String prescriptionContentId) {
        this.prescriptionContentId = prescriptionContentId;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }
}
