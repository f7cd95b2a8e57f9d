package com.ralroren.babamaidoctor.bean;

import com.ralroren.babamaidoctor.db.entity.SubjectIndex;

/**
 * The patient a chat shows beside the patient's messages (head picture, name, sex, age), in the
 * form the chat adapter reads it.
 */
public class PatientIMInfo extends SubjectIndex {

	public void setHeadPic(String headPic) {
		setPatientHeadPic(headPic);
	}

}
