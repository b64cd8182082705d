/*
 * Serializable record of integer income and balance plus a list of Item rows, each with id, name,
 * img, uid, an integer price, a unit and a time string.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class UserIncomeData implements SerializableEx
{
    private final static long serialVersionUID = -9016054675949101724L;

    public static class Item implements SerializableEx
    {
        private final static long serialVersionUID = 8227868186079167727L;

        public int id;
        public String name;
        public String img;
        public int uid;
        public int price;
        public String unit;
        public String time;
    }

    public int income;
    public int balance;
    public List<Item> list = new ArrayList<Item>();
}
