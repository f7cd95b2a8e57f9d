/*
 * Editable drug line for a prescription form: the same drug fields as DrugDoseFormBean plus an
 * edit-status code and a flag for showing the delete button. Unlike that class, the unit code is a
 * primitive int, so it reads 0 rather than null when unset.
 */
package com.ralroren.babamaidoctor.bean.rx;

import java.io.Serializable;

public class DrugInfo implements Serializable{

    private static final long serialVersionUID = 1L;
    private String drugId;//药品编码
    private String name;//药品名字
    /**
     * Dose and price stay null until set; the treatment code is a boxed Short and can also be
     * null.
     */
    private Double dose;//使用剂量
    private int unitInt;//单位
    private String unitName;//药品单位名字
    private Short drugTreatmentInt;// 用药方式
    private String drugTreatmentName;//用药方式名字
    private Double price;//单价
    /**
     * Defaults to 0, which matches none of the listed codes, until setEditStatus runs.
     */
    private int editStatus; //1 不需要修改  2 需要修改   3 需要删除 4 需要新增

    /**
     * Defaults to false, so the delete button starts hidden unless setDeleteVisible(true) is
     * called.
     */
    private boolean deleteVisible; //删除按钮是否显示，显示为true隐藏为false

    public String getDrugId() {
        return drugId;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getDose() {
        return dose;
    }

    public void setDose(Double dose) {
        this.dose = dose;
    }

    public int getUnitInt() {
        return unitInt;
    }

    public void setUnitInt(int unitInt) {
        this.unitInt = unitInt;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public Short getDrugTreatmentInt() {
        return drugTreatmentInt;
    }

    public void setDrugTreatmentInt(Short drugTreatmentInt) {
        this.drugTreatmentInt = drugTreatmentInt;
    }

    public String getDrugTreatmentName() {
        return drugTreatmentName;
    }

    public void setDrugTreatmentName(String drugTreatmentName) {
        this.drugTreatmentName = drugTreatmentName;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public boolean isDeleteVisible() {
        return deleteVisible;
    }

    public void setDeleteVisible(boolean deleteVisible) {
        this.deleteVisible = deleteVisible;
    }
}
