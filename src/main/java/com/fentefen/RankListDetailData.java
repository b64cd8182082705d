/*
 * Serializable list of Item rows, each an integer id, img and name strings, and an integer value.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行详细列表
 */
public class RankListDetailData implements SerializableEx {
    private final static long serialVersionUID = -6507371336113496675L;

    public List<Item> list = new ArrayList<Item>();

    /**
     * Item must be serializable too, because the outer list writes every element.
     */
    public static class Item implements SerializableEx {
        private final static long serialVersionUID = -4011371103373557335L;

        public int id;
        public String img;
        public String name;
        public int value;
    }
}
