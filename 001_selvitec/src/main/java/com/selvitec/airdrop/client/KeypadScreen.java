/*
 * Shows a numeric keypad for one crate position, gathers digits from clicks or typed characters,
 * and sends the code to the server once it reaches KEYPAD_CODE_LENGTH digits. While a code is out,
 * the waiting flag blocks input until onReply clears it; onReply then closes the screen or clears
 * the digits and sets a status line. Drawing scales the whole panel about the screen centre from
 * 0.9 toward 1.0, following the settle spring, and a key pressed within the last 160 ms shows its
 * pressed texture.
 */
package com.selvitec.airdrop.client;

import com.selvitec.airdrop.AirdropRules;
import com.selvitec.airdrop.KeypadEntry;
import com.selvitec.airdrop.KeypadNetwork;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The keypad: textured keys, a row of digit dots, and a settle spring on open. The code itself is
 * sent to the server for checking.
 */
public class KeypadScreen extends Screen {
    static final Identifier PANEL = Identifier.fromNamespaceAndPath("selvitec", "textures/gui/keypad_panel.png");
    static final Identifier KEY = Identifier.fromNamespaceAndPath("selvitec", "textures/gui/keypad_key.png");
    static final Identifier KEY_PRESSED = Identifier.fromNamespaceAndPath("selvitec", "textures/gui/keypad_key_pressed.png");

    private static final int PANEL_WIDTH = 176;
    private static final int PANEL_HEIGHT = 200;
    /** GLFW key codes for Backspace, Enter and keypad Enter. */
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_ENTER = 257;
    private static final int KEY_KP_ENTER = 335;

    private static final int KEY_WIDTH = 40;
    private static final int KEY_HEIGHT = 28;
    private static final int KEY_GAP = 6;
    private static final double SETTLE_SECONDS = 1.5;

    /**
     * Row-major 3-by-4 grid: index i sits in column i % 3 and row i / 3, so "0" at index 10 is
     * column 1, row 3.
     */
    private static final String[] LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0", "OK"};

    private final BlockPos crate;
    /**
     * Captured at construction; the open animation's elapsed time is measured from here.
     */
    private final long openedAt = System.nanoTime();
    private final StringBuilder digits = new StringBuilder();
    /**
     * True from sending a code until onReply runs; every input path checks it.
     */
    private boolean waiting;
    private Component status = Component.empty();
    /** The key last pressed and when — for the brief sink the pressed-in texture shows. */
    private int pressed = -1;
    private long pressedAt;

    public KeypadScreen(BlockPos crate) {
        super(Component.translatable("screen.selvitec.supply_crate.keypad.title"));
        this.crate = crate;
    }

    /** The crate this keypad is unlocking — replies are matched against it. */
    public BlockPos crate() {
        return crate;
    }

    /** Scales up from 0.9 over the settle time. Driven in time, so it holds clear of framerate. */
    private float scale() {
        // Nanoseconds to seconds. Capping at SETTLE_SECONDS makes Spring.value return 1, so the
        // scale rests at exactly 1.0; at 0 s it is 0.9, and the spring's overshoot can briefly
        // push it above 1.0.
        double elapsed = (System.nanoTime() - openedAt) / 1e9;
        return (float) (0.9 + 0.1 * Spring.value(Math.min(elapsed, SETTLE_SECONDS)));
    }

    private int left() {
        return (width - PANEL_WIDTH) / 2;
    }

    private int top() {
        return (height - PANEL_HEIGHT) / 2;
    }

    /** Left edge of a key column on the three-wide pad. */
    private int keyX(int index) {
        // The grid is 3 × 40 + 2 × 6 = 132 wide, so it starts (176 − 132) / 2 = 22 in from the
        // panel edge; column 2 lands at left + 22 + 92 = left + 114.
        int gridWidth = 3 * KEY_WIDTH + 2 * KEY_GAP;
        return left() + (PANEL_WIDTH - gridWidth) / 2 + index * (KEY_WIDTH + KEY_GAP);
    }

    private int keyY(int index) {
        // Rows start 62 below the panel top and are 34 apart, so row 3 sits at top + 164.
        return top() + 62 + index * (KEY_HEIGHT + KEY_GAP);
    }

    /** The key under a screen point, or -1. */
    private int keyAt(double mouseX, double mouseY) {
        for (int i = 0; i < LABELS.length; i++) {
            int kx = keyX(i % 3);
            int ky = keyY(i / 3);
            // Bounds are half-open, and points in the gaps between keys match nothing and fall
            // through to -1.
            if (mouseX >= kx && mouseX < kx + KEY_WIDTH && mouseY >= ky && mouseY < ky + KEY_HEIGHT) return i;
        }
        return -1;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        float s = scale();
        int cx = width / 2;
        int cy = height / 2;

        // Translating to the centre, scaling, then translating back makes the panel grow around
        // the screen centre instead of its top-left corner; popMatrix at the end restores the
        // pose.
        graphics.pose().pushMatrix();
        graphics.pose().translate(cx, cy);
        graphics.pose().scale(s, s);
        graphics.pose().translate(-cx, -cy);

        // The panel: one illustrated slab, chrome and all.
        graphics.blit(RenderPipelines.GUI_TEXTURED, PANEL, left(), top(), 0, 0, PANEL_WIDTH, PANEL_HEIGHT,
                PANEL_WIDTH, PANEL_HEIGHT);

        // The digit dots: lit for each digit entered, dim for the rest.
        int lcdY = top() + 30;
        int lcdLeft = left() + 54;
        for (int i = 0; i < AirdropRules.KEYPAD_CODE_LENGTH; i++) {
            // Same colour in both cases; only the alpha differs, 0xff lit versus 0x33 dim. Each
            // dot is 8 px wide on a 12 px pitch.
            int dot = i < digits.length() ? 0xffeaf2ff : 0x33eaf2ff;
            graphics.fill(lcdLeft + i * 12, lcdY, lcdLeft + i * 12 + 8, lcdY + 8, dot);
        }

        graphics.centeredText(font, Component.translatable("screen.selvitec.supply_crate.keypad.hint"),
                cx, top() + 12, 0xffd8e2f0);

        for (int i = 0; i < LABELS.length; i++) {
            int kx = keyX(i % 3);
            int ky = keyY(i / 3);
            // The pressed texture shows for 160 ms after the press.
            boolean lit = i == pressed && System.nanoTime() - pressedAt < 160_000_000L;
            Identifier texture = lit ? KEY_PRESSED : KEY;
            graphics.blit(RenderPipelines.GUI_TEXTURED, texture, kx, ky, 0, 0, KEY_WIDTH, KEY_HEIGHT,
                    KEY_WIDTH, KEY_HEIGHT);
            graphics.centeredText(font, LABELS[i], kx + KEY_WIDTH / 2, ky + KEY_HEIGHT / 2 - 4, 0xfff4f8ff);
        }

        // The status line is drawn only when it has text, as after a wrong or locked reply.
        if (!status.getString().isEmpty()) {
            graphics.centeredText(font, status, cx, top() + 168, 0xffffd27a);
        }

        graphics.pose().popMatrix();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int key = keyAt(event.x(), event.y());
        // While waiting, clicks on keys are not consumed here and go to the base screen.
        if (key >= 0 && !waiting) {
            press(key);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** A clicked key: a digit, clear, or enter. */
    private void press(int key) {
        pressed = key;
        pressedAt = System.nanoTime();
        String label = LABELS[key];
        if (label.equals("C")) {
            // Clear empties both the digits and any status message.
            digits.setLength(0);
            status = Component.empty();
        } else if (label.equals("OK")) {
            submitIfFull();
        } else {
            appendDigit(label.charAt(0));
        }
    }

    private void appendDigit(char digit) {
        // Digits past the code length, or entered while waiting, are ignored.
        if (waiting || digits.length() >= AirdropRules.KEYPAD_CODE_LENGTH) return;
        digits.append(digit);
        // Reaching the full length submits at once, without needing OK.
        if (digits.length() == AirdropRules.KEYPAD_CODE_LENGTH) submitIfFull();
    }

    private void submitIfFull() {
        // Sends only when exactly full and not already waiting, so OK and Enter on a short code do
        // nothing.
        if (digits.length() != AirdropRules.KEYPAD_CODE_LENGTH || waiting) return;
        waiting = true;
        status = Component.translatable("screen.selvitec.supply_crate.keypad.enter");
        // The code goes out as a string together with this keypad's crate position.
        ClientPlayNetworking.send(new KeypadNetwork.EnterCode(crate, digits.toString()));
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        String cp = event.codepointAsString();
        // Only a single character from 0 to 9 counts; anything else goes to the base handler.
        if (!waiting && cp.length() == 1 && cp.charAt(0) >= '0' && cp.charAt(0) <= '9') {
            appendDigit(cp.charAt(0));
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KEY_BACKSPACE && !waiting && digits.length() > 0) {
            // Backspace removes the last digit but leaves the status text.
            digits.setLength(digits.length() - 1);
            return true;
        }
        // Enter is consumed whenever not waiting, even if nothing is sent.
        if ((event.key() == KEY_ENTER || event.key() == KEY_KP_ENTER) && !waiting) {
            submitIfFull();
            return true;
        }
        return super.keyPressed(event);
    }

    /** The server's verdict on the guess just sent. */
    public void onReply(KeypadEntry.Reply reply) {
        // Any reply re-enables input and drops the pressed-key highlight.
        waiting = false;
        pressed = -1;
        switch (reply) {
            // A correct code closes the keypad; every other reply clears the digits so a new code
            // can be entered.
            case CORRECT_OPENED -> onClose();
            case WRONG -> {
                digits.setLength(0);
                status = Component.translatable("screen.selvitec.supply_crate.keypad.wrong");
            }
            case WRONG_LOCKED_NOW, LOCKED_OUT -> {
                digits.setLength(0);
                status = Component.translatable("screen.selvitec.supply_crate.keypad.locked");
            }
            default -> {
                digits.setLength(0);
                status = Component.empty();
            }
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The keypad does not pause the game while open.
        return false;
    }
}
