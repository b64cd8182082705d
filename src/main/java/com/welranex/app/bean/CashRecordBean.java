/*
 * Holds withdraw rows. price, time and status stay text, and status can be read through its getter
 * but is never set here.
 */
package com.welranex.app.bean;

import java.util.List;

/**
 * Withdraw history from /m/cashouthistory (shape of com.fentefen.UserCashOutHistoryData).
 */
public class CashRecordBean {
    public List<list> list;

    public static class list {
        public String price;
        public String time;
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
