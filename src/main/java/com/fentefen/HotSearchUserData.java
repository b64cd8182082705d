/*
 * Serializable titled list: a title string plus Item entries that each pair an integer uid with a
 * name.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class HotSearchUserData implements SerializableEx
{
    private final static long serialVersionUID = 3218912791717358291L;

    public String title;
    public List<Item> list = new ArrayList<Item>();

    public static class Item implements SerializableEx
    {
        private final static long serialVersionUID = 299085406143382153L;

        public int uid;
        public String name;
    }
}
