/*
 * Plan record that adds its own id, price, day count, test flag and coupon fields to the inherited
 * ItemToBuy fields, so one object can be passed wherever an ItemToBuy is expected.
 */
package com.lanvaria.Items;

/**
 * A store plan; the coupon sets its discount and total.
 */
public class ItemMemberships extends ItemToBuy {

    private String id;
    /**
     * Price, days, test flag and discount are all kept as text, so any arithmetic or check on them
     * needs parsing by the caller.
     */
    private String price;
    private String days;
    private String isTestPlan;
    private String discountCode;
    private String discountValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getIsTestPlan() {
        return isTestPlan;
    }

    public void setIsTestPlan(String isTestPlan) {
        this.isTestPlan = isTestPlan;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public String getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(String discountValue) {
        this.discountValue = discountValue;
    }
}
