package com.ralroren.babamaidoctor.db.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class DoctorFunInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * did is the primary key, and equals() compares only this field.
	 */
	@DatabaseField(id=true)
	private String 		did;
	@DatabaseField
	private String 		name;
	@DatabaseField
	private String 		headImgUrl;
	@DatabaseField
	private String 		jiahaoReg;
	@DatabaseField
	private String 		wenzhenReg;
	@DatabaseField
	private String 		fuzhenReg;
	@DatabaseField
	private String 		teachers;
	@DatabaseField
	private int         addno;
	@DatabaseField
	private int         askInquiry;
	@DatabaseField
	private int         subsequent;
	@DatabaseField
	private int         wenda;
	@DatabaseField
	private String      wendaReg;
	@DatabaseField
	private String		role;
	
	public String getDid() {
		return did;
	}

	public String getTeachers() {
		return teachers;
	}

	public DoctorFunInfo(String did, String name, String headImgUrl,
			String jiahaoReg, String wenzhenReg, String fuzhenReg,
			String teachers, int addno, int askInquiry, int subsequent,
			int wenda, String wendaReg, String role) {
		super();
		this.did = did;
		this.name = name;
		this.headImgUrl = headImgUrl;
		this.jiahaoReg = jiahaoReg;
		this.wenzhenReg = wenzhenReg;
		this.fuzhenReg = fuzhenReg;
		this.teachers = teachers;
		this.addno = addno;
		this.askInquiry = askInquiry;
		this.subsequent = subsequent;
		this.wenda = wenda;
		this.wendaReg = wendaReg;
		this.role = role;
	}


	public int getWenda() {
		return wenda;
	}

	public void setWenda(int wenda) {
		this.wenda = wenda;
	}

	public void setTeachers(String teachers) {
		this.teachers = teachers;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getJiahaoReg() {
		return jiahaoReg;
	}

	public void setJiahaoReg(String jiahaoReg) {
		this.jiahaoReg = jiahaoReg;
	}

	public String getWenzhenReg() {
		return wenzhenReg;
	}

	public void setWenzhenReg(String wenzhenReg) {
		this.wenzhenReg = wenzhenReg;
	}

	public String getFuzhenReg() {
		return fuzhenReg;
	}

	public void setFuzhenReg(String fuzhenReg) {
		this.fuzhenReg = fuzhenReg;
	}

	public String getWendaReg() {
		return wendaReg;
	}

	public void setWendaReg(String wendaReg) {
		this.wendaReg = wendaReg;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * ORMLite needs this no-arg constructor to build instances when it reads rows.
	 */
	public DoctorFunInfo(){
		
	}

	public int getAddno() {
		return addno;
	}

	public void setAddno(int addno) {
		this.addno = addno;
	}

	public int getAskInquiry() {
		return askInquiry;
	}

	public void setAskInquiry(int askInquiry) {
		this.askInquiry = askInquiry;
	}

	public int getSubsequent() {
		return subsequent;
	}

	public void setSubsequent(int subsequent) {
		this.subsequent = subsequent;
	}

	/**
	 * Only addno and askInquiry are counted; subsequent and wenda are left out. Example: addno 2,
	 * askInquiry 3, subsequent 4 gives 5.
	 */
	public int getTotalUnRead(){
		return addno + askInquiry ;
	}
	/**
	 * Copies only the four counters from dfi. Identity, name, avatar, the Reg strings, teachers
	 * and role keep their current values. dfi must not be null.
	 */
	public void sync(DoctorFunInfo dfi){
		this.addno     = dfi.getAddno();
		this.askInquiry= dfi.getAskInquiry();
		this.subsequent=dfi.getSubsequent();
		this.wenda     = dfi.getWenda();
	}

	/**
	 * Equality rests on did alone, so did must be non-null on this instance before comparing.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof DoctorFunInfo && ((DoctorFunInfo)o).did.equals(did);
	}
	
}
