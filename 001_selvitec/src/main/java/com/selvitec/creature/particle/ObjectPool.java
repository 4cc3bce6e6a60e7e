/*
 * Holds spare objects in a last-in-first-out stack for reuse; poll returns null when none are
 * spare, and the creation count rises only when callers call noteCreated.
 */
package com.selvitec.creature.particle;

import java.util.ArrayDeque;

public final class ObjectPool<T> {
    private final ArrayDeque<T> free = new ArrayDeque<>();
    private int created;

    public T poll() {
        return this.free.pollLast();
    }

    public void noteCreated() {
        this.created++;
    }

    public void recycle(T object) {
        this.free.addLast(object);
    }

    public int createdCount() {
        return this.created;
    }

    public int freeCount() {
        return this.free.size();
    }

    /**
     * Drops spare objects only; the created count is kept.
     */
    public void clear() {
        this.free.clear();
    }
}
