/*
 * Groups a forenoon and an afternoon DoctorServiceCycleFromInfo under one int index, along with
 * its own fore/after select and clicked flags. These four flags are separate from the same-named
 * flags inside the two nested objects. Setting one here leaves the nested objects unchanged, so
 * code that needs both in step must set both.
 */
package com.ralroren.babamaidoctor.bean;

import java.io.Serializable;

public class DoctorServiceCycleFromInfo4show implements Serializable {
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Declared below its accessors. It defaults to 0, so an unset index cannot be told apart from
     * a real index 0.
     */
    private int index;
    
    private DoctorServiceCycleFromInfo forenoon;
    private DoctorServiceCycleFromInfo afternoon;

    public DoctorServiceCycleFromInfo getForenoon() { return forenoon;}

    public void setForenoon(DoctorServiceCycleFromInfo forenoon) {
        this.forenoon = forenoon;
    }

    public DoctorServiceCycleFromInfo getAfternoon() {
        return afternoon;
    }

    public void setAfternoon(DoctorServiceCycleFromInfo afternoon) {
        this.afternoon = afternoon;
    }

 

    private boolean isForeSelect = false;
    private boolean isAfterSelect = false;

    private boolean isForeClicked=false;
    private boolean isAfterClicked=false;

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

    public boolean isForeSelect() {
        return isForeSelect;
    }

    public void setForeSelect(boolean foreSelect) {
        isForeSelect = foreSelect;
    }

    public boolean isAfterSelect() {
        return isAfterSelect;
    }

    public void setAfterSelect(boolean afterSelect) {
        isAfterSelect = afterSelect;
    }
    
}
