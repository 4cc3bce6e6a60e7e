// Stand-in for Minecraft's LiquidSettings: whether placed template blocks take in water already there.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;

public enum LiquidSettings {
    IGNORE_WATERLOGGING("ignore_waterlogging"), APPLY_WATERLOGGING("apply_waterlogging");

    public static final Codec<LiquidSettings> CODEC = Codec.STRING.xmap(LiquidSettings::byName, LiquidSettings::getSerializedName);

    private final String name;

    LiquidSettings(String name) {
        this.name = name;
    }

    public String getSerializedName() {
        return name;
    }

    public static LiquidSettings byName(String name) {
        for (LiquidSettings s : values()) if (s.name.equals(name)) return s;
        // Unknown names fall back here; the game's codec rejects them.
        return APPLY_WATERLOGGING;
    }
}
