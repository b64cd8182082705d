/*
 * A single yes-or-no test that ConditionChain runs in order.
 */
package com.welranex.app.condition;

public interface Condition {
    boolean check();
}
