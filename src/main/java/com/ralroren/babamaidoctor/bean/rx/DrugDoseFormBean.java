/*
 * Serializable record of one drug in a dose form: code, name, dose, unit code and name,
 * treatment-method code and name, and unit price, each kept in a nullable field with a getter and
 * setter.
 */
package com.ralroren.babamaidoctor.bean.rx;

import java.io.Serializable;

public class DrugDoseFormBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps saved or transferred instances readable after fields are
     * added; fields absent from older data come back null.
     */
    private static final long serialVersionUID = 1L;
    private String drugId;//药品编码
    private String name;//药品名字
    /**
     * Dose and price are boxed Double and the unit and treatment codes are boxed Short, so any of
     * them can be null, and unboxing an unset one throws NullPointerException.
     */
    private Double dose;//使用剂量
    private Short unitInt;//单位
    private String unitName;//药品单位名字
    private Short drugTreatmentInt;// 用药方式
    private String drugTreatmentName;//用药方式名字
    private Double price;//单价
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

    public Short getUnitInt() {
        return unitInt;
    }

    public void setUnitInt(Short unitInt) {
        this.unitInt = unitInt;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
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

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }


}
