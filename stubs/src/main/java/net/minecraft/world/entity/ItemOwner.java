// Stand-in for Minecraft's ItemOwner: whatever holds an item being drawn (an entity, or a fixed spot).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface ItemOwner {
    Level level();

    Vec3 position();

    float getVisualRotationYInDegrees();

    /** The living entity holding the item, if it is one. */
    @Nullable
    default LivingEntity asLivingEntity() {
        return null;
    }
}
