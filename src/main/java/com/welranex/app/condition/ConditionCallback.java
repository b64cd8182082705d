/*
 * Hooks that ConditionChain calls after a condition passes or fails.
 */
package com.welranex.app.condition;

public interface ConditionCallback {
    void onMatch();
    void onMismatch();
}
