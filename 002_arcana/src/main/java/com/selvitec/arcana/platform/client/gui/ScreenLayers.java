package com.selvitec.arcana.platform.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * A stack of parent screens: {@link #push} opens a screen on top of the current
 * one, and {@link #pop} returns to the screen underneath.
 */
public final class ScreenLayers {
    /**
     * Each push should be paired with one pop. clear() drops the saved parents but leaves the
     * current screen as it is.
     */
    private static final List<Screen> PARENTS = new ArrayList<>();

    private ScreenLayers() {
    }

    public static void push(Screen child) {
        Minecraft mc = Minecraft.getInstance();
        // The current screen is saved before the switch, and it may be null when no screen is
        // open.
        PARENTS.add(mc.gui.screen());
        mc.gui.setScreen(child);
    }

    /** Restores whatever was on top before the matching {@link #push} (possibly none). */
    public static void pop() {
        Minecraft mc = Minecraft.getInstance();
        // Popping an empty stack sets a null screen rather than throwing.
        Screen parent = PARENTS.isEmpty() ? null : PARENTS.remove(PARENTS.size() - 1);
        mc.gui.setScreen(parent);
    }

    /** Drops all pending layers. */
    public static void clear() {
        PARENTS.clear();
    }
}
