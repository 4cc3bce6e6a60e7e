// Stand-in for Minecraft's LightningBolt: strikes once, hurting and setting fire to what stands near it.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public void setCause(ServerPlayer cause) {
        this.cause = cause;
    }

    public ServerPlayer getCause() {
        return cause;
    }

    /** On its first tick it strikes everything within three blocks, then it fades. */
    @Override
    public void tick() {
        super.tick();
        // This stub strikes once and places no fire. Minecraft strikes on each tick while life is
        // not negative, places fire, and may flash again.
        if (life == 2 && !visualOnly && level() instanceof ServerLevel server) {
            List<Entity> struck = level().getEntities(this, new AABB(getX() - 3, getY() - 3, getZ() - 3, getX() + 3, getY() + 9, getZ() + 3), Entity::isAlive);
            for (Entity e : struck) {
                e.thunderHit(server, this);
            }
        }
        if (--life < 0) {
            discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
