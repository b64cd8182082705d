/*
 * Serializable record of a unit, three labels and an integer balance. It also holds a list of
 * Price options, each with id, num, extra_num and a price held as a String. A list of Pay methods
 * gives each one a short id and a name.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class UserCashInData implements SerializableEx
{
    private final static long serialVersionUID = -3929726007651113556L;

    public static class Price implements SerializableEx
    {
        private final static long serialVersionUID = -9071079577700392690L;

        public int id;
        public int num;
        public int extra_num;
        public String price;
    }

    /**
     * Separate from UserCashOutData.Pay, which adds formitems, so the two types cannot be swapped.
     */
    public static class Pay implements SerializableEx
    {
        private final static long serialVersionUID = -7379609290766739887L;

        public short id;
        public String name;
    }

    public String unit;
    public String label1;
    public String label2;
    public String label3;
    public int balance;
    public List<Price> prices = new ArrayList<Price>();
    public List<Pay> pays = new ArrayList<Pay>();
}
