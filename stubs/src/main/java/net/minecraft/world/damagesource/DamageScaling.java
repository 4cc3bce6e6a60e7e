// Stand-in for Minecraft's DamageScaling: whether damage scales with difficulty.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;

public enum DamageScaling {
    NEVER, WHEN_CAUSED_BY_LIVING_NON_PLAYER, ALWAYS;

    public static final Codec<DamageScaling> CODEC = Codec.STRING.xmap(s -> valueOf(s.toUpperCase(java.util.Locale.ROOT)),
            d -> d.name().toLowerCase(java.util.Locale.ROOT));
}
