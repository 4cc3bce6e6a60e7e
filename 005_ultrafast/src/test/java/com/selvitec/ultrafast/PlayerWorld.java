package com.selvitec.ultrafast;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * The mods loaded once through the launcher; before each test the player stands at the origin
 * facing south (+z) on unbroken ground with full health, empty hands and no cooldown left, alone
 * in the world.
 */
public abstract class PlayerWorld {
    protected static ServerPlayer player;
    protected static ServerLevel level;
    protected static Minecraft client;

    @BeforeAll
    static void load() {
        Launcher.start();
        player = Launcher.player();
        level = Launcher.level();
        client = Minecraft.getInstance();
    }

    @BeforeEach
    void reset() {
        player.stopUsingItem();
        player.getInventory().clearContent();
        // Longer than any cooldown or draw time the specs give, so nothing carries over.
        Launcher.tick(220);
        player.removeAllEffects();
        player.setHealth(player.getMaxHealth());
        player.snapTo(0.5, 0.0, 0.5, 0.0F, 0.0F);
        player.setDeltaMovement(Vec3.ZERO);
        for (Entity e : level.getAllEntities()) {
            if (e != player) e.discard();
        }
        // Blasts break the ground the player stands on and tests build walls: the ground where the
        // tests play is put back as the untouched flat ground lies far away.
        BlockPos.betweenClosedStream(-8, -4, -8, 8, 2, 40).forEach(pos -> {
            BlockState ground = level.getBlockState(pos.offset(1000, 0, 0));
            if (level.getBlockState(pos) != ground) level.setBlockAndUpdate(pos, ground);
        });
        Launcher.tick(1);
    }

    /** Puts a stack in the main hand and waits out the last item's put-away and its own draw time. */
    protected static ItemStack hold(Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        Launcher.tick(20);
        return stack;
    }

    /** Uses the stack in the main hand once, as the server carries out a right click in the air. */
    protected static InteractionResult use() {
        return player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /** A plain living target standing at a position. */
    protected static Target target(double x, double z, float yaw) {
        Target t = new Target(Target.TYPE, level);
        t.snapTo(x, 0.0, z, yaw, 0.0F);
        level.addFreshEntity(t);
        return t;
    }

    /** A living entity with no behaviour of its own. */
    public static final class Target extends LivingEntity {
        static final EntityType<Target> TYPE = EntityType.Builder.<Target>of(Target::new, MobCategory.MISC).sized(0.6F, 1.8F)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("test", "target")));

        Target(EntityType<Target> type, Level level) {
            super(type, level);
        }
    }
}
