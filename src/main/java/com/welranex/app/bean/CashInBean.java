package com.welranex.app.bean;

import java.util.List;

/**
 * Recharge page from /m/cashinpage (shape of com.fentefen.UserCashInData).
 */
public class CashInBean {
    public int balance;
    public List<prices> prices;

    public static class prices {
        public int id;
        public int num;
        public int extra_num;
        public String price;
    }
}
