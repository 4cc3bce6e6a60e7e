// Stand-in for Minecraft's ShoulderRidingEntity: a tamed animal that can perch on its owner's shoulder.
package net.minecraft.world.entity.animal.parrot;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public abstract class ShoulderRidingEntity extends TamableAnimal {
    private int rideCooldownCounter;

    protected ShoulderRidingEntity(EntityType<? extends ShoulderRidingEntity> type, Level level) {
        super(type, level);
    }

    /** Perches on the player's shoulder; the stand-in keeps the entity in the world beside the player. */
    public boolean setEntityOnShoulder(ServerPlayer player) {
        return false;
    }

    public boolean canSitOnShoulder() {
        return rideCooldownCounter > 100;
    }

    @Override
    public void tick() {
        rideCooldownCounter++;
        super.tick();
    }
}
