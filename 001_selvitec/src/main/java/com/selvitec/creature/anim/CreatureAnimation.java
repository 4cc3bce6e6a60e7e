package com.selvitec.creature.anim;

import java.util.ArrayList;
import java.util.List;

/**
 * One keyframed animation of a box-model creature, with its length in ticks. Animations are
 * numbered in creation order, which is how the server names them to clients.
 */
public final class CreatureAnimation {
    private static final List<CreatureAnimation> ALL = new ArrayList<>();

    private final int id;
    private final int duration;

    public CreatureAnimation(int duration) {
        this.duration = duration;
        this.id = ALL.size();
        ALL.add(this);
    }

    public int getId() {
        return id;
    }

    public int getDuration() {
        return duration;
    }

    /** Null for an id no animation has. */
    static CreatureAnimation byId(int id) {
        return id >= 0 && id < ALL.size() ? ALL.get(id) : null;
    }
}
