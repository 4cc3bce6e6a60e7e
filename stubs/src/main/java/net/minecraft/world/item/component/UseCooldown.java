// Stand-in for Minecraft's UseCooldown: the cooldown an item starts when used, and its group.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.Identifier;

import java.util.Optional;

public record UseCooldown(float seconds, Optional<Identifier> cooldownGroup) {
    /**
     * The game's codec accepts only positive seconds; this one reads any float.
     */
    public static final Codec<UseCooldown> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("seconds").forGetter(UseCooldown::seconds),
            Identifier.CODEC.optionalFieldOf("cooldown_group").forGetter(UseCooldown::cooldownGroup)
    ).apply(i, UseCooldown::new));

    public UseCooldown(float seconds) {
        this(seconds, Optional.empty());
    }

    public int ticks() {
        return (int) (seconds * 20.0F);
    }
}
