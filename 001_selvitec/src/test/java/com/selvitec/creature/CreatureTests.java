package com.selvitec.creature;

import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/** What the creature tests share: the loaded game, spawning at a test's own place, the player sent there. */
public final class CreatureTests {
    private CreatureTests() {
    }

    public static ServerLevel level() {
        Launcher.start();
        return Launcher.level();
    }

    /**
     * The player, healed, not burning or falling, empty-handed, in survival, standing at x, y, z (on a block
     * put under his feet, up in the air).
     */
    public static ServerPlayer playerAt(double x, double y, double z) {
        level();
        ServerPlayer player = Launcher.player();
        player.getInventory().clearContent();
        player.removeAllEffects();
        player.setHealth(player.getMaxHealth());
        player.clearFire();
        player.resetFallDistance();
        player.teleportTo(x, y, z);
        player.setDeltaMovement(0, 0, 0);
        BlockPos below = BlockPos.containing(x, y, z).below();
        if (level().getBlockState(below).isAir()) level().setBlockAndUpdate(below, Blocks.STONE.defaultBlockState());
        return player;
    }

    public static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level(), EntitySpawnReason.COMMAND);
        entity.snapTo(x, y, z, 0, 0);
        level().addFreshEntity(entity);
        return entity;
    }

    /** The items lying within r blocks of the entity's place, of the given kind. */
    public static List<ItemEntity> dropped(Entity near, double r, Item item) {
        return level().getEntitiesOfClass(ItemEntity.class, new AABB(near.blockPosition()).inflate(r),
                e -> e.getItem().is(item));
    }

    /** Removes every entity but the player in a box around the position. */
    public static void clear(double x, double y, double z, double r) {
        for (Entity e : level().getEntitiesOfClass(Entity.class, new AABB(x - r, y - r, z - r, x + r, y + r, z + r),
                e -> !(e instanceof ServerPlayer))) {
            e.discard();
        }
    }
}
