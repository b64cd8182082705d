/*
 * Serializable list of Item entries, each holding an integer id, an img string, a name and an
 * integer price.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class GiftData implements SerializableEx
{
    private final static long serialVersionUID = -610798091721422444L;

    public List<Item> list = new ArrayList<Item>();

    public static class Item implements SerializableEx
    {
        private final static long serialVersionUID = -5273505076550775647L;

        public int id;
        public String img;
        public String name;
        public int price;
    }
}
