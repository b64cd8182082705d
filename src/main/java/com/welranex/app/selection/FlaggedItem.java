/*
 * Wraps a value with a set of integer flags. Only this package and subclasses can add or remove
 * flags, as SelectionController does, and isFlagged tests flag 0, the controller's base flag.
 */
package com.welranex.app.selection;

import java.util.HashSet;
import java.util.Set;

public class FlaggedItem<T> {
    public T value;
    Set<Integer> flags = new HashSet<Integer>();

    public FlaggedItem(T value) {
        this.value = value;
    }

    public boolean hasFlag(int flag) {
        return flags.contains(flag);
    }

    protected void addFlag(int flag) {
        flags.add(flag);
    }

    protected void removeFlag(int flag) {
        flags.remove(flag);
    }

    public boolean isFlagged() {
        return hasFlag(0);
    }
}
