package com.selvitec.creature.boss;

/**
 * A named countdown a creature keeps for one of its attacks; saved under its name.
 */
public class Cooldown {
    private final String name;
    private int timer;

    public Cooldown(String name) {
        this.name = name;
    }

    public void tick() {
        if (timer > 0) timer--;
    }

    public String getName() {
        return name;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }
}
