// Stand-in for Minecraft's BossEvent: a boss bar's id, name, progress, colour, style and flags.
package net.minecraft.world;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import java.util.UUID;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen;
    protected boolean playBossMusic;
    protected boolean createWorldFog;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public UUID getId() { return id; }
    public Component getName() { return name; }
    public void setName(Component name) { this.name = name; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }
    public BossBarColor getColor() { return color; }
    public void setColor(BossBarColor color) { this.color = color; }
    public BossBarOverlay getOverlay() { return overlay; }
    public void setOverlay(BossBarOverlay overlay) { this.overlay = overlay; }
    public boolean shouldDarkenScreen() { return darkenScreen; }
    public BossEvent setDarkenScreen(boolean v) { darkenScreen = v; return this; }
    public boolean shouldPlayBossMusic() { return playBossMusic; }
    public BossEvent setPlayBossMusic(boolean v) { playBossMusic = v; return this; }
    public boolean shouldCreateWorldFog() { return createWorldFog; }
    public BossEvent setCreateWorldFog(boolean v) { createWorldFog = v; return this; }

    public enum BossBarColor {
        PINK("pink", ChatFormatting.RED), BLUE("blue", ChatFormatting.BLUE), RED("red", ChatFormatting.DARK_RED),
        GREEN("green", ChatFormatting.GREEN), YELLOW("yellow", ChatFormatting.YELLOW), PURPLE("purple", ChatFormatting.DARK_BLUE),
        WHITE("white", ChatFormatting.WHITE);

        private final String name;
        private final ChatFormatting formatting;

        BossBarColor(String name, ChatFormatting formatting) {
            this.name = name;
            this.formatting = formatting;
        }

        public ChatFormatting getFormatting() { return formatting; }
        public String getName() { return name; }
    }

    public enum BossBarOverlay {
        PROGRESS("progress"), NOTCHED_6("notched_6"), NOTCHED_10("notched_10"), NOTCHED_12("notched_12"), NOTCHED_20("notched_20");

        private final String name;

        BossBarOverlay(String name) {
            this.name = name;
        }

        public String getName() { return name; }
    }
}
