/*
 * One VIP plan as sent by the backend: id, name, numeric price, former price as text, discount and
 * a check flag. Only check can change after parsing, through setCheck, and VipAdapter highlights
 * the plan where it is set.
 */
package com.calbevik.common.model.vip;

public class VipData {
    private long id;
    private String productName;
    private double productPrice;
    private String productVrPrice;
    private double discount;
    private boolean check;

    public long getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public String getProductVrPrice() {
        return productVrPrice;
    }

    public double getDiscount() {
        return discount;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
