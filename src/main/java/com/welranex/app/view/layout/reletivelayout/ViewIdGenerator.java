/*
 * Single process-wide source of ids for views that RelativeRules must reference but that have no
 * id.
 */
package com.welranex.app.view.layout.reletivelayout;

import java.util.LinkedList;
import java.util.List;

/**
 * @see RelativeRules
 */
public class ViewIdGenerator {

    private static final ViewIdGenerator INSTANCE = new ViewIdGenerator();
    private List<Integer> generatedIds;
    private int nextId;

    private ViewIdGenerator() {
        generatedIds = new LinkedList<>();
        nextId = 1000;
    }

    public static ViewIdGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * Each id is 1000 plus the count already handed out, giving 1000, 1001, 1002 and so on;
     * synchronized so concurrent callers never get the same id.
     */
    public synchronized int generateId() {
        int generatedId = nextId + generatedIds.size();
        generatedIds.add(generatedId);
        return generatedId;
    }

}
