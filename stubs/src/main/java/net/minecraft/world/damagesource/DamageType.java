// Stand-in for Minecraft's DamageType: a data-driven kind of damage (message id, scaling, exhaustion).
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Unlike Minecraft's DamageType, this stub has no effects or death message type.
 */
public record DamageType(String msgId, DamageScaling scaling, float exhaustion) {
    public static final Codec<DamageType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("message_id").forGetter(DamageType::msgId),
            DamageScaling.CODEC.fieldOf("scaling").forGetter(DamageType::scaling),
            Codec.FLOAT.fieldOf("exhaustion").forGetter(DamageType::exhaustion)
    ).apply(i, DamageType::new));

    public DamageType(String msgId, float exhaustion) {
        this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion);
    }
}
