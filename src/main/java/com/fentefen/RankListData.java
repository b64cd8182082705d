/*
 * Serializable wrapper holding only a list of strings, with no structure for each entry.
 */
package com.fentefen;

import java.util.ArrayList;
import java.util.List;

public class RankListData implements SerializableEx {
    private final static long serialVersionUID = 4088534021851541729L;

    public List<String> list = new ArrayList<String>();
}
