/*
 * Shows the client settings as buttons, eight to a page, in the order the constructor lists them;
 * developerMode is not among them and is reached through a separate button that opens
 * DeveloperSettingsScreen. init() places the buttons for the current page. Clicking one flips a
 * boolean or steps an integer, relabels that button and saves the spec at once. The arrow buttons
 * change the page with wrap-around and rebuild the widgets. Closing saves again and returns to the
 * screen that opened this one.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A quick in-game panel for the client settings, eight to a page. */
public final class SettingsScreen extends Screen {

    /**
     * The screen to return to in onClose.
     */
    private final Screen parent;
    /**
     * Zero-based page index, kept in a field so it survives the rebuildWidgets calls that rerun
     * init().
     */
    private int page;
    /**
     * List order is display order; each key matches a config entry name and the suffix of its
     * translation and tooltip keys.
     */
    private final List<Option> options = new ArrayList<>();

    public SettingsScreen(Screen parent) {
        super(Component.translatable("selvitec.cinematic.settings.title"));
        this.parent = parent;
        options.add(new Option("heightLogic", Settings.HEIGHT_LOGIC));
        for (StationKind kind : StationKind.values()) {
            options.add(new Option(Settings.key(kind), Settings.SCENES.get(kind)));
        }
        options.add(new Option("controlHints", Settings.CONTROL_HINTS));
        options.add(new Option("campfireInvite", Settings.CAMPFIRE_INVITE));
        options.add(new Option("approachSpeed", Settings.APPROACH_SPEED));
        options.add(new Option("leaveSpeed", Settings.LEAVE_SPEED));
        options.add(new Option("leanStrength", Settings.LEAN_STRENGTH));
        options.add(new Option("sceneZoom", Settings.SCENE_ZOOM));
        options.add(new Option("quickReturn", Settings.QUICK_RETURN));
        options.add(new Option("quickWindow", Settings.QUICK_WINDOW));
        options.add(new Option("lookToggles", Settings.LOOK_TOGGLES));
        options.add(new Option("letterbox", Settings.LETTERBOX));
        options.add(new Option("livingCamera", Settings.LIVING_CAMERA));
        options.add(new Option("cameraShake", Settings.CAMERA_SHAKE));
        options.add(new Option("screenFlash", Settings.SCREEN_FLASH));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("selvitec.cinematic.configuration.developer"),
                b -> minecraft.gui.setScreen(new DeveloperSettingsScreen(this)))
                .bounds(width - 124, 12, 116, 20).build());
        final int perPage = 8;
        // The second condition cuts the last page short; on page 2 the loop reads options 16 to 23
        // and stops earlier if there are fewer.
        for (int i = 0; i < perPage && page * perPage + i < options.size(); i++) {
            Option option = options.get(page * perPage + i);
            addRenderableWidget(Button.builder(label(option), b -> {
                if (option.value instanceof ClientConfig.BooleanValue bv) {
                    bv.set(!bv.get());
                } else if (option.value instanceof ClientConfig.IntValue iv) {
                    // Steps through the option's range and wraps back to its minimum.
                    int min = option.key.equals("quickWindow") ? 5 : option.key.equals("leanStrength") || option.key.equals("sceneZoom") ? 0 : 50;
                    int max = option.key.equals("quickWindow") ? 30 : min == 0 ? 100 : 200;
                    int value = iv.get() + (option.key.equals("quickWindow") ? 1 : 10);
                    iv.set(value > max ? min : value);
                }
                // Only the clicked button is relabelled; the others keep their text until the next
                // rebuild.
                b.setMessage(label(option));
                Settings.SPEC.save();
            }).bounds(width / 2 - 155, 40 + i * 23, 310, 20)
                    .tooltip(Tooltip.create(Component.translatable("selvitec.cinematic.configuration." + option.key + ".tooltip")))
                    .build());
        }
        addRenderableWidget(Button.builder(Component.literal("←"), b -> {
            // The page count is rounded up, so 20 options give (20 + 7) / 8 = 3 pages; floorMod
            // makes going back from page 0 land on page 2 instead of -1.
            page = Math.floorMod(page - 1, (options.size() + perPage - 1) / perPage);
            // Reruns init() so the buttons for the new page replace the old ones.
            rebuildWidgets();
        }).bounds(width / 2 - 155, height - 30, 45, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 60, height - 30, 120, 20).build());
        addRenderableWidget(Button.builder(Component.literal("→"), b -> {
            // Going forward from the last page wraps back to page 0.
            page = (page + 1) % ((options.size() + perPage - 1) / perPage);
            rebuildWidgets();
        }).bounds(width / 2 + 110, height - 30, 45, 20).build());
    }

    private Component label(Option option) {
        // Booleans are shown as the game's translated on/off text; integers, the only other kind
        // in the list, are shown as their plain number.
        Component value = option.value.get() instanceof Boolean on
                ? Component.translatable(on ? "options.on" : "options.off")
                : Component.literal(option.value.get().toString());
        return Component.translatable("selvitec.cinematic.configuration." + option.key).append(": ").append(value);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        // The title is centred near the top in opaque white, drawn after the superclass has
        // finished its pass.
        g.centeredText(font, title, width / 2, 16, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        // Saves again on leaving, even though every click has already saved.
        Settings.SPEC.save();
        minecraft.gui.setScreen(parent);
    }

    /**
     * Value<?> lets boolean and integer entries share one list; the click handler tells them apart
     * with instanceof.
     */
    private record Option(String key, ClientConfig.Value<?> value) {
    }
}
