/*
 * Holds one discount tier: its value parsed from the server reply and whether it is checked in the
 * list. The setters can change both fields.
 */
package com.quaveto;

public class DiscountModel {
    Double discount_val;
    boolean isChecked;

    public DiscountModel(Double discount_val, boolean isChecked) {
        this.discount_val = discount_val;
        this.isChecked = isChecked;
    }

    public Double getDiscount_val() {
        return this.discount_val;
    }

    public boolean getisChecked(){
        return this.isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setDiscount_val(Double discount_val) {
        this.discount_val = discount_val;
    }
}
