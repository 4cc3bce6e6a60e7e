/*
 * Builds the developer settings page. One button flips developer mode and saves at once. Below it,
 * one button per StationKind, up to eight a page, cycles that station's layout profile. Arrow
 * buttons change page and call rebuildWidgets, which runs init again for the new page; closing
 * saves the settings and returns to the parent screen.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The developer page of the settings: developer mode, which shows the layout editors, and the
 * saved layout profile each station uses, eight stations to a page.
 */
public final class DeveloperSettingsScreen extends Screen {
    /**
     * The number of profile buttons on each page.
     */
    private static final int ROWS = 8;
    private final Screen parent;
    /**
     * Held in a field, so it survives the init that rebuildWidgets runs again.
     */
    private int page;

    public DeveloperSettingsScreen(Screen parent) {
        super(Component.translatable("selvitec.cinematic.configuration.developer"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(developerLabel(), b -> {
            // Saves right after the flip, so the choice holds even if the screen is never closed.
            Settings.DEVELOPER_MODE.set(!Settings.DEVELOPER_MODE.get());
            Settings.SPEC.save();
            b.setMessage(developerLabel());
        }).bounds(width / 2 - 155, 40, 310, 20)
                .tooltip(Tooltip.create(Component.translatable("selvitec.cinematic.configuration.developerMode.tooltip")))
                .build());
        StationKind[] kinds = StationKind.values();
        // The second condition stops the last page early: with ten kinds, page 1 shows only two
        // rows.
        for (int i = 0; i < ROWS && page * ROWS + i < kinds.length; i++) {
            StationKind kind = kinds[page * ROWS + i];
            // Each press moves to the next of the three profiles and saves the choice.
            addRenderableWidget(Button.builder(profileLabel(kind), b -> {
                // Cycles 0 to 1 to 2 and back to 0.
                LayoutProfiles.select(kind, (LayoutProfiles.selected(kind) + 1) % 3);
                b.setMessage(profileLabel(kind));
            }).bounds(width / 2 - 155, 66 + i * 23, 310, 20).build());
        }
        // Page count, rounded up: nine kinds give 2 pages.
        int pages = (kinds.length + ROWS - 1) / ROWS;
        addRenderableWidget(Button.builder(Component.literal("←"), b -> {
            // floorMod wraps page 0 back to the last page, where a plain % would give -1.
            page = Math.floorMod(page - 1, pages);
            rebuildWidgets();
        }).bounds(width / 2 - 155, height - 30, 45, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 60, height - 30, 120, 20).build());
        addRenderableWidget(Button.builder(Component.literal("→"), b -> {
            page = (page + 1) % pages;
            rebuildWidgets();
        }).bounds(width / 2 + 110, height - 30, 45, 20).build());
    }

    private static Component developerLabel() {
        return Component.translatable("selvitec.cinematic.configuration.developerMode").append(": ")
                .append(Component.translatable(Settings.DEVELOPER_MODE.get() ? "options.on" : "options.off"));
    }

    private static Component profileLabel(StationKind kind) {
        return LayoutProfiles.name(kind).copy().append(": ").append(LayoutProfiles.value(LayoutProfiles.selected(kind)));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        g.centeredText(font, title, width / 2, 16, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        Settings.SPEC.save();
        // Returns to the screen this page was opened from.
        minecraft.gui.setScreen(parent);
    }
}
