/*
 * Read-only view of the withdraw page: an amount and two labels, all text, with getters only and
 * no setters.
 */
package com.welranex.app.bean;

/**
 * Withdraw page from /m/cashoutpage (shape of com.fentefen.UserCashOutData).
 */
public class GetCashBean {
    private String price;
    private String label1;
    private String label2;

    public String getPrice() {
        return price;
    }

    public String getLabel1() {
        return label1;
    }

    public String getLabel2() {
        return label2;
    }
}
