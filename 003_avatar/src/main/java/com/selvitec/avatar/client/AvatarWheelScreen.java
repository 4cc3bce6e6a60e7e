package com.selvitec.avatar.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The action wheel: a page's action buttons laid out in a ring around the centre of the
 * screen, closed by {@link AvatarWheelKeys#tick} when the key is released.
 */
public final class AvatarWheelScreen extends Screen {
    private static final int WIDTH = 96, HEIGHT = 20;
    /** Distance from the screen centre to each button's centre. */
    public static final int RADIUS = 80;
    private final String page;
    private final List<int[]> centres = new ArrayList<>();

    public AvatarWheelScreen(String page) {
        super(Component.literal("Avatar wheel"));
        this.page = page;
    }

    @Override
    protected void init() {
        // init runs again when the screen is resized, so the centres are rebuilt rather than
        // appended.
        centres.clear();
        List<String> titles = AvatarWheel.titles(page);
        int n = titles.size();
        int cx = width / 2, cy = height / 2;
        for (int i = 0; i < n; i++) {
            final int index = i + 1;
            // Button 0 sits straight above the centre and the rest follow clockwise at equal
            // steps; e.g. on a 320x240 GUI the first centre is (160, 40).
            double angle = -Math.PI / 2 + 2 * Math.PI * i / n;
            int x = (int) Math.round(cx + RADIUS * Math.cos(angle));
            int y = (int) Math.round(cy + RADIUS * Math.sin(angle));
            centres.add(new int[]{x, y});
            addRenderableWidget(Button.builder(Component.literal(titles.get(i)),
                            button -> AvatarWheel.press(page, index))
                    .bounds(x - WIDTH / 2, y - HEIGHT / 2, WIDTH, HEIGHT).build());
        }
    }

    /** The centres of the buttons in action order, for choosing one by the cursor's angle. */
    public List<int[]> buttonCentres() {
        // A copy, so callers cannot change the layout the buttons were placed by.
        return new ArrayList<>(centres);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
