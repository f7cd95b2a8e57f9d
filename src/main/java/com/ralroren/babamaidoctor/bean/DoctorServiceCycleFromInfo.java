/*
 * Holds one service-cycle slot as plain properties: id and token strings, four int counters, long
 * start and end times, date and hour strings, a price, and fore/after select and clicked flags.
 * Each accessor only reads or writes its field, with no checks. The counters and times default to
 * 0, the flags to false and the rest to null. The select pair and the clicked pair are separate
 * fields, and nothing keeps one pair in step with the other.
 */
package com.ralroren.babamaidoctor.bean;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so any change to the fields changes the computed id and
 * breaks reading older serialized copies.
 */
public class DoctorServiceCycleFromInfo implements Serializable {

    private String did;
    private String token;

    /**
     * The counters are primitive int, so an absent value reads as 0 and cannot be told apart from
     * a real zero.
     */
    private int total;
    private int onhand;
    private int untreatedCount;
    private int alreadyBuyCount;

    private String cycleId;

    /**
     * The times are stored as raw longs, and no unit or time zone is applied or checked here.
     */
    private long startTime;
    private long endTime;

    private String date;

    private String dayOfWeek;


    private String noon;

    private String startHour;
    private String endHour;
    
    private  String timeType;

    /**
     * These flags are private and reached through isForeSelect() and setForeSelect().
     * JavaBeans-style access therefore sees properties named foreSelect and afterSelect, not
     * isForeSelect.
     */
    private boolean isForeSelect = false;
    private boolean isAfterSelect = false;

    /**
     * Unlike the select flags, the clicked flags are public and also have accessors, so code can
     * change them directly without calling setForeClicked or setAfterClicked.
     */
    public boolean isForeClicked = false;
    public boolean isAfterClicked = false;
    private String cycleDesc;
    private String cycleOnOff;
    private String isValid;
    /**
     * A primitive double, so an unset price is 0.0. Binary floating point cannot hold most decimal
     * amounts exactly; for example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double price;

    private String serviceAddress;

    public String getCycleDesc() {
        return cycleDesc;
    }

    public void setCycleDesc(String cycleDesc) {
        this.cycleDesc = cycleDesc;
    }

    public int getUntreatedCount() {
        return untreatedCount;
    }

    public void setUntreatedCount(int untreatedCount) {
        this.untreatedCount = untreatedCount;
    }

    public int getOnhand() {
        return onhand;
    }

    public int getTotal() {
        return total;
    }

    public String getNoon() {
        return noon;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setOnhand(int onhand) {
        this.onhand = onhand;
    }

    public void setNoon(String noon) {
        this.noon = noon;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public boolean isForeSelect() {
        return isForeSelect;
    }

    public void setForeSelect(boolean foreSelect) {
        isForeSelect = foreSelect;
    }

    public boolean isAfterSelect() {
        return isAfterSelect;
    }

    public void setAfterSelect(boolean afterSelect) { isAfterSelect = afterSelect; }

    public String getCycleId() {
        return cycleId;
    }

    public void setCycleId(String cycleId) {
        this.cycleId = cycleId;
    }

    public long getStartTime() { return startTime; }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() { return endTime; }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getDate() {return date;}

    public void setDate(String date) {
        this.date = date;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public boolean isForeClicked() {
        return isForeClicked;
    }

    public void setForeClicked(boolean foreClicked) {
        isForeClicked = foreClicked;
    }

    public boolean isAfterClicked() {
        return isAfterClicked;
    }

    public void setAfterClicked(boolean afterClicked) {
        isAfterClicked = afterClicked;
    }
    

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }
    
    public String getCycleOnOff() {
        return cycleOnOff;
    }
    
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setCycleOnOff(String cycleOnOff) {
        this.cycleOnOff = cycleOnOff;
    }
    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    private String orderBy;

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getDid() { return did;}

    public void setDid(String did) {
        this.did = did;
    }

    public int getAlreadyBuyCount() {
        return alreadyBuyCount;
    }

    public void setAlreadyBuyCount(int alreadyBuyCount) {
        this.alreadyBuyCount = alreadyBuyCount;
    }
}
