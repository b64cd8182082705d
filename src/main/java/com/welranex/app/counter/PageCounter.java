package com.welranex.app.counter;

public class PageCounter {
    private int count;
    private boolean _exhausted;
    private int cutoff = -1;
    private int limit = -1;

    /**
     * 设置加载上限.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isExhausted() {
        return _exhausted;
    }

    public final void setCutoff(int cutoff) {
        this.cutoff = cutoff;
    }

    public final int getCutoff() {
        return cutoff;
    }

    /**
     * Alias of {@link #getCount()} * cutoff.
     */
    public final int getWeightedCount() {
        // While cutoff is still unset (-1) this returns the negated count.
        return count * cutoff;
    }

    public final int getCount() {
        return this.count;
    }

    public PageCounter reset() {
        this.count = 0;
        _exhausted = false;

        return this;
    }

    /**
     * Advance the count.
     * 
     * @param weight
     *            the weight of current load, pass <code>-1</code> to disable
     *            <code>cutoff</code> exhaust flagging.
     */
    public int advance(int weight) {
        // Once exhausted, further calls neither advance nor change the count.
        if (_exhausted) {
            return getCount();
        }

        // Example: with cutoff 20, advance(15) still returns the new count but marks the counter
        // exhausted.
        count++;
        int r = count;

        // A limit of -1 means no limit; with limit 3 the third advance exhausts it.
        if (limit != -1 && limit <= count) {
            _exhausted = true;
        }

        // If weight is -1, remain unchanged.
        if (weight != -1) {
            // We have been provided with an weight...
            if (weight < cutoff) {
                // Weight is below required.
                _exhausted = true;
            }
        }

        // Zero weight makes it exhausted.
        if (weight == 0) {
            // This applies even with cutoff unset, where the check above never fires for
            // non-negative weights.
            _exhausted = true;
        }

        return r;
    }
}
