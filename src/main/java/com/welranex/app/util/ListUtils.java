/*
 * Small collection helpers: map applies a Transformer to each element into a new ArrayList, and
 * filter keeps the elements a Predicate accepts.
 */
package com.welranex.app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListUtils<T> {
    public static interface Predicate<Bean> {
        boolean test(int index, Bean bean);
    }

    public static interface Transformer<T1, T2> {
        T2 transform(T1 source);
    }

    /**
     * Output has one entry per input, in the same order, including any nulls the transformer
     * returns.
     */
    public static <T1, T2> List<T2> map(List<T1> list, Transformer<T1, T2> transfer) {
        List<T2> result = new ArrayList<>();
        for (T1 source : list) {
            T2 entity = transfer.transform(source);
            result.add(entity);
        }
        return result;
    }

    public static <T> List<String> mapToStrings(List<T> list, Transformer<T, String> transfer) {
        return map(list, transfer);
    }

    /**
     * The index given to test counts every element visited, kept or not, so test(2, x) sees the
     * third element in the collection's iteration order.
     */
    public static <Bean> List<Bean> filter(Collection<Bean> sourceList, Predicate<Bean> predicate) {
        List<Bean> result = new ArrayList<>();
        int i = 0;
        for (Bean object : sourceList) {
            if (predicate.test(i, object))
                result.add(object);
            i++;
        }
        return result;
    }
}
