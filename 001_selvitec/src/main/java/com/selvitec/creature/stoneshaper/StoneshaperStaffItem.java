/*
 * On the server, a use casts a ray up to SLING_REACH blocks from the player's eyes to choose the
 * rock material and a target block. It then spawns ROCKS rock entities in a fan in front of the
 * player and launches them. Unless the player is in creative mode, the staff loses durability, and
 * a cooldown follows every use. Rendering goes through geckolib with an empty controller set,
 * while the tooltip adds two translated gray lines.
 */
package com.selvitec.creature.stoneshaper;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.effect.EarthEffectEntity;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Stone-Shaper's Staff: geckolib-rendered with no animation controllers. Right-click slings
 * a fan of rocks taken from the aimed block (or dirt) in the look direction.
 */
public class StoneshaperStaffItem extends Item implements GeoItem {
    /** How far the staff looks for a block to take the rock material from. */
    public static final double SLING_REACH = 5.0;
    /** Rocks thrown per use. */
    public static final int ROCKS = 3;
    /** Cooldown in ticks after a use. */
    public static final int COOLDOWN = 15;

    /**
     * Geckolib keeps its per-animatable render state in this cache, which
     * getAnimatableInstanceCache hands back.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public StoneshaperStaffItem(Properties properties) {
        super(properties);
    }

    /**
     * No controllers are registered, so the staff has no animations.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        StoneshaperItemRenders.provide(this, consumer);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the server spawns the rocks and charges durability and cooldown; the client just
        // reports success.
        if (!level.isClientSide()) {
            Vec3 eye = player.getEyePosition(1.0F);
            Vec3 end = eye.add(player.getLookAngle().scale(SLING_REACH));
            // Fluids are ignored, so aiming through water finds the block behind it.
            BlockHitResult hit = level.clip(new ClipContext(
                    eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // The rocks take the aimed block's material; with nothing aimed at, they are dirt.
            BlockState surface = hit.getType() == HitResult.Type.BLOCK
                    ? level.getBlockState(hit.getBlockPos())
                    : Blocks.DIRT.defaultBlockState();
            // A block hit that resolves to air would give rocks no material, so it falls back to
            // dirt.
            if (surface.isAir()) surface = Blocks.DIRT.defaultBlockState();
            // With no block hit, the target is the block containing the player's feet.
            BlockPos node = hit.getType() == HitResult.Type.BLOCK
                    ? hit.getBlockPos()
                    : BlockPos.containing(player.position());
            // The vertical part of the look vector is cut by a tenth and the vector is not
            // renormalised. Looking straight up, (0, 1, 0) becomes (0, 0.9, 0), so steep throws
            // are slightly slower.
            Vec3 direction = player.getViewVector(1.0F).multiply(1.0, 0.9, 1.0);
            // Spread the rocks in a fan at -45, 0 and +45 degrees around the player's facing.
            for (int i = 0; i < ROCKS; i++) {
                // (0, -1, 2.5) rotated by the negated yaw points 2.5 blocks ahead of the player's
                // facing, and the second rotation turns it into the fan position.
                Vec3 launch = new Vec3(0, -1.0, 2.5)
                        .yRot((float) Math.toRadians(-player.getYRot()))
                        .yRot((float) Math.toRadians(-45 + i * 45))
                        .add(player.position());
                RockSlingEntity rock = new RockSlingEntity(SelvitecCreatures.ROCK_SLING, level, player,
                        surface, node, EarthEffectEntity.Tier.SMALL);
                // The -1 from the offset plus the +2 here puts each rock one block above the
                // player's feet, centred half a block over.
                rock.setPos(launch.x() + 0.5, launch.y() + 2.0, launch.z() + 0.5);
                rock.activate();
                level.addFreshEntity(rock);
                // All three rocks share the same direction, so they fly in parallel from their
                // spread starting points.
                rock.shoot(direction.scale(rock.getSpeed()));
            }
            ItemStack stack = player.getItemInHand(hand);
            if (!player.getAbilities().instabuild) {
                // Each use costs 2 durability, charged to whichever hand slot holds the staff.
                stack.hurtAndBreak(2, player, hand == InteractionHand.MAIN_HAND
                        ? EquipmentSlot.MAINHAND
                        : EquipmentSlot.OFFHAND);
            }
            // The cooldown applies in creative too; 15 ticks is three quarters of a second at 20
            // ticks per second.
            player.getCooldowns().addCooldown(stack, COOLDOWN);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        tooltip.accept(Component.translatable(getDescriptionId() + ".text.0").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable(getDescriptionId() + ".text.1").withStyle(ChatFormatting.GRAY));
    }
}
