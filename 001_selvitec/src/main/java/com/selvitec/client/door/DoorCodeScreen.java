package com.selvitec.client.door;

import com.selvitec.door.DoorNetwork;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Outside keypad: a numpad in the bench screens' panel style and a seven-segment read-out of the
 * digits typed so far.
 */
public class DoorCodeScreen extends Screen {
    /* The panel, drawn like the bench screens. */
    private static final int W = 92;
    /**
     * The panel is 92 by 128 and is centred in init; the keys and read-out are laid out from its
     * top-left corner.
     */
    private static final int H = 128;

    /* Read-out colours. */
    private static final int DISPLAY_BACK   = 0xFF191919;
    private static final int DIGIT_UNLIT    = 0xFF003300;
    private static final int DIGIT_LIT      = 0xFF00CC00;
    private static final int DIGIT_WRONG    = 0xFFCC2222;

    /** Only one keypad can be open; the server's answer is addressed to whoever holds it. */
    private static DoorCodeScreen open;

    private final BlockPos pos;
    /**
     * Holds zero to six digits; empty means nothing has been typed yet.
     */
    private String code = "";
    private int wrongTicks;     // flashes the read-out red for a beat after a miss
    private int left, top;

    public DoorCodeScreen(BlockPos pos) {
        super(Component.translatable("gui.selvitec.door_code.title"));
        this.pos = pos;
    }

    public static void show(BlockPos pos) {
        Minecraft.getInstance().gui.setScreen(new DoorCodeScreen(pos));
    }

    /** Answers only the open keypad for the same door; any other answer is ignored. */
    public static void answer(DoorNetwork.CodeResult result) {
        // Reads the holder once, so the checks and the changes below apply to the same screen.
        DoorCodeScreen screen = open;
        // An answer for a different door, or one that arrives after the keypad has closed, is
        // dropped.
        if (screen == null || !screen.pos.equals(result.pos())) return;
        if (result.right()) {
            screen.onClose();
        } else {
            screen.code = "";
            // Sixteen ticks of red and shaking. The entry is cleared so the next try starts fresh.
            screen.wrongTicks = 16;
        }
    }

    @Override
    protected void init() {
        // Init runs again on every resize, so the screen claims the holder each time it is
        // rebuilt.
        open = this;
        left = (width  - W) / 2;
        top  = (height - H) / 2;

        int keysTop = top + 34;
        // Keys 1 to 9 sit in three rows of three. For example, key 5 is column 1, row 1, at left +
        // 36, keysTop + 20.
        for (int i = 1; i <= 9; i++) {
            final String digit = Integer.toString(i);
            addRenderableWidget(Button.builder(Component.literal(digit), b -> type(digit))
                    .bounds(left + 12 + ((i - 1) % 3) * 24, keysTop + ((i - 1) / 3) * 20, 20, 18)
                    .build());
        }
        // Clearing only empties the local entry; nothing is sent to the server.
        addRenderableWidget(Button.builder(Component.literal("C"), b -> code = "")
                .bounds(left + 12, keysTop + 60, 20, 18).build());
        addRenderableWidget(Button.builder(Component.literal("0"), b -> type("0"))
                .bounds(left + 36, keysTop + 60, 20, 18).build());
        addRenderableWidget(Button.builder(Component.literal("\u2713"), b -> submit())
                .bounds(left + 60, keysTop + 60, 20, 18)
                .tooltip(Tooltip.create(Component.translatable("gui.selvitec.door_code.enter")))
                .build());
    }

    private void type(String digit) {
        // Digits past the sixth are dropped, matching the six places on the read-out.
        if (code.length() < 6) code += digit;
    }

    private void submit() {
        // An empty code is never sent.
        if (code.isEmpty()) return;
        ClientPlayNetworking.send(new DoorNetwork.EnterCode(pos, code));
    }

    @Override
    public void tick() {
        if (wrongTicks > 0) wrongTicks--;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        int c = event.codepoint();
        // Only the ASCII digits 0 to 9 are taken; any other character goes to the default
        // handling.
        if (c >= '0' && c <= '9') {
            type(String.valueOf((char) c));
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Backspace on an empty entry falls through to the default key handling.
        if (event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE && !code.isEmpty()) {
            code = code.substring(0, code.length() - 1);
            return true;
        }
        // Both Enter keys are consumed even when submit sends nothing for an empty entry.
        if (event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER
                || event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
            submit();
            return true;
        }
        return super.keyPressed(event);
    }

    /** The panel goes under the widgets; the read-out has to sit on top of the panel it is set into. */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        BenchPanels.panel(g, left, top, W, H);

        /* A wrong code shakes as well as flashing. */
        int shake = wrongTicks > 0 ? (wrongTicks % 4 < 2 ? 1 : -1) : 0;
        // While wrongTicks is above zero, the shake alternates +1 and -1 pixels every two ticks.
        int dx = left + 10 + shake;
        g.fill(dx, top + 8, dx + 72, top + 28, DISPLAY_BACK);

        /* Six unlit segments behind, the real ones on top, centred. */
        int digitsX = dx + (72 - SevenSegment.width(6, 1)) / 2 + 1;
        SevenSegment.draw(g, "888888", digitsX, top + 12, 1, DIGIT_UNLIT);
        // Left-pads with spaces so the digits sit right-aligned. For example, "42" becomes "
        // 42".
        String shown = " ".repeat(6 - code.length()) + code;
        SevenSegment.draw(g, shown, digitsX, top + 12, 1, wrongTicks > 0 ? DIGIT_WRONG : DIGIT_LIT);
    }

    /** Foreground text goes over the widgets, or they paint across it. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        if (wrongTicks > 0) {
            g.centeredText(this.font, Component.translatable("gui.selvitec.door_code.wrong"),
                    width / 2, top + H + 4, 0xFFFF5555);
        }
    }

    @Override
    public void removed() {
        // Clears the holder only if this screen still holds it, so a keypad opened since then
        // keeps receiving answers.
        if (open == this) open = null;
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the keypad.
        return false;
    }
}
