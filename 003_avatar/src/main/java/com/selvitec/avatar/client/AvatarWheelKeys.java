package com.selvitec.avatar.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/**
 * The keys of the avatar wheel and the avatar picker.
 *
 * <p>The wheel opens on press and commits the action under the cursor on release.
 */
public final class AvatarWheelKeys {
    /** Counts as the centre: a release gives up with no action. */
    public static final double DEAD_ZONE = 24;
    private static KeyMapping key;
    private static KeyMapping pickerKey;
    private static boolean opened;

    private AvatarWheelKeys() {
    }

    public static void register() {
        KeyMapping.Category category =
                KeyMapping.Category.register(Identifier.fromNamespaceAndPath("selvitec", "avatar"));
        key = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.selvitec_avatar.wheel",
                InputConstants.Type.KEYBOARD, 55, category));
        // Opens the avatar picker
        pickerKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.selvitec_avatar.picker",
                InputConstants.Type.KEYBOARD, 54, category));
    }

    /** The wheel's default binding. */
    public static InputConstants.Key defaultKey() {
        return InputConstants.Type.KEYBOARD.getOrCreate(55);
    }

    /** The picker key, or null before {@link #register()}. */
    public static KeyMapping pickerKey() {
        return pickerKey;
    }

    /** Called once per client tick. */
    public static void tick() {
        if (key == null) {
            return;
        }
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        // Drains every queued press; the picker opens only while no screen is showing, so presses
        // over a screen are dropped.
        while (pickerKey != null && pickerKey.consumeClick()) {
            if (minecraft.gui.screen() == null) {
                minecraft.gui.setScreen(new AvatarPickerScreen(null));
            }
        }
        boolean down = key.isDown();
        String page = AvatarWheel.firstPage();
        // opened records that this press opened the wheel; a press that found a screen open leaves
        // it false, so its release does nothing.
        if (down && !opened) {
            // Never open the wheel over a screen that is already open.
            if (minecraft.gui.screen() == null && !page.isEmpty()) {
                minecraft.gui.setScreen(new AvatarWheelScreen(page));
                opened = true;
            }
        } else if (!down && opened) {
            opened = false;
            // Nothing is pressed if another screen replaced the wheel before the release.
            if (minecraft.gui.screen() instanceof AvatarWheelScreen wheel) {
                // The cursor is read in GUI scale, the scale the ring's buttons are laid out in.
                double mouseX = minecraft.mouseHandler.getScaledXPos(minecraft.getWindow());
                double mouseY = minecraft.mouseHandler.getScaledYPos(minecraft.getWindow());
                int slot = selectSlot(wheel.buttonCentres(), mouseX, mouseY,
                        minecraft.gui.screen().width / 2.0, minecraft.gui.screen().height / 2.0);
                // Close first: a callback that opens a screen of its own must not land on a wheel
                // already standing on top of it.
                minecraft.gui.setScreen(null);
                if (slot >= 0) {
                    // Slots count from 0, wheel actions from 1.
                    AvatarWheel.press(page, slot + 1);
                }
            }
        }
    }

    /** Which button the cursor selects, by angle from the centre; -1 for none. */
    public static int selectSlot(java.util.List<int[]> centres, double mouseX, double mouseY,
                                 double centreX, double centreY) {
        double dx = mouseX - centreX;
        double dy = mouseY - centreY;
        // Within DEAD_ZONE of the centre, e.g. 20 GUI pixels away, no action is chosen.
        if (centres.isEmpty() || Math.hypot(dx, dy) < DEAD_ZONE) {
            return -1;
        }
        // GUI y grows downward, so positive angles point below the centre; the buttons' angles use
        // the same atan2, so the comparison holds.
        double mouseAngle = Math.atan2(dy, dx);
        int best = -1;
        double bestGap = Double.MAX_VALUE;
        for (int i = 0; i < centres.size(); i++) {
            int[] c = centres.get(i);
            // The gap is folded so angles across the ±PI seam compare as neighbours: a button at
            // -170° and the cursor at 175° differ by 15°, not 345°.
            double gap = Math.abs(normalise(Math.atan2(c[1] - centreY, c[0] - centreX) - mouseAngle));
            if (gap < bestGap) {
                bestGap = gap;
                best = i;
            }
        }
        return best;
    }

    /** The signed angle folded into [-PI, PI]. */
    private static double normalise(double angle) {
        while (angle > Math.PI) {
            angle -= 2 * Math.PI;
        }
        while (angle < -Math.PI) {
            angle += 2 * Math.PI;
        }
        return angle;
    }
}
