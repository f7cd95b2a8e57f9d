/*
 * Pairs a treatment-method code with its display name; the code is a primitive int, so it reads 0
 * when never set.
 */
package com.ralroren.babamaidoctor.bean.rx;

public class RxMethodInfo {
	private int treatmentInt;
    private String treatmentName;
	public int getTreatmentInt() {
		return treatmentInt;
	}
	public void setTreatmentInt(int treatmentInt) {
		this.treatmentInt = treatmentInt;
	}
	public String getTreatmentName() {
		return treatmentName;
	}
	public void setTreatmentName(String treatmentName) {
		this.treatmentName = treatmentName;
	}
    
}
