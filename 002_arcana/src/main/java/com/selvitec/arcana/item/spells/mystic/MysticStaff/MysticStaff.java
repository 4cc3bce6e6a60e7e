package com.selvitec.arcana.item.spells.mystic.MysticStaff;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;
import com.selvitec.arcana.entity.arcane_circle.MysticStaffAOEArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.MysticStaffArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.MysticStaffBeamArcaneCircleEntity;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.networking.BeamPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

/**
 * The bursting mana staff. Held, it gathers a great circle before its wielder; released once the
 * circle is charged, a smaller circle fires a beam that bursts into a great blast where it lands.
 * Held while sneaking, it pours out a continuous beam instead.
 */
public class MysticStaff extends ItemBase {
    /** Ticks of charging before a release fires. */
    public static final int CHARGE_TICKS = 20;
    /** Blocks from the circle to the end of the fired beam as shown. */
    private static final float SHOWN_BEAM = 32;

    /** What each wielder's staff has out: a charging circle or a beam. */
    private static final HashMap<UUID, Entity> CIRCLES = new HashMap<>();

    public MysticStaff() {
        super("mystic_staff", 1, 250);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide()) {
            Entity old = CIRCLES.remove(player.getUUID());
            if (old != null) {
                old.discard();
            }
            Entity circle;
            if (player.isShiftKeyDown()) {
                List<Integer> c = ArcanaSettings.getIntSettings(player, ArcanaSettings.Spell.MYSTIC_STAFF_BEAM);
                circle = new MysticStaffBeamArcaneCircleEntity(level, player, Utils.colorConvert(c.get(0)), Utils.colorConvert(c.get(1)),
                        Utils.colorConvert(c.get(2)), 0.8F, Utils.colorConvert(c.get(3)), Utils.colorConvert(c.get(4)), Utils.colorConvert(c.get(5)), 1F);
                level.addFreshEntity(circle);
                // Those who see the beam hear it hum.
                PacketHandler.sendTracking(circle, new BeamPacket(circle.getId()));
                ModTriggers.BEAM.get().trigger((ServerPlayer) player);
            } else {
                List<Integer> c = ArcanaSettings.getIntSettings(player, ArcanaSettings.Spell.MYSTIC_STAFF_BIG);
                MysticStaffArcaneCircleEntity big = new MysticStaffArcaneCircleEntity(level, player, Utils.colorConvert(c.get(0)),
                        Utils.colorConvert(c.get(1)), Utils.colorConvert(c.get(2)), 0.8F, Utils.colorConvert(c.get(3)), Utils.colorConvert(c.get(4)),
                        Utils.colorConvert(c.get(5)), 1F);
                big.setCircleSize(2.5F);
                big.setRotationSpeed(3);
                circle = big;
                level.addFreshEntity(circle);
            }
            CIRCLES.put(player.getUUID(), circle);
        }
        player.startUsingItem(hand);
        return InteractionResult.SUCCESS;
    }

    /** A charged great circle fires on release; an uncharged one, or a beam, just ends. */
    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        Entity circle = level.isClientSide() ? null : CIRCLES.remove(entity.getUUID());
        if (!level.isClientSide() && entity instanceof Player player && circle instanceof MysticStaffArcaneCircleEntity big
                && big.isAlive() && big.getLife() >= CHARGE_TICKS) {
            List<Integer> c = ArcanaSettings.getIntSettings(player, ArcanaSettings.Spell.MYSTIC_STAFF_AOE);
            MysticStaffAOEArcaneCircleEntity aoe = new MysticStaffAOEArcaneCircleEntity(level, player, Utils.colorConvert(c.get(0)),
                    Utils.colorConvert(c.get(1)), Utils.colorConvert(c.get(2)), 0.8F, Utils.colorConvert(c.get(3)), Utils.colorConvert(c.get(4)),
                    Utils.colorConvert(c.get(5)), 1F);
            aoe.setPos(big.getX(), big.getY(), big.getZ());
            level.addFreshEntity(aoe);
            big.fire(0, SHOWN_BEAM);
            stack.hurtAndBreak(1, player, player.getUsedItemHand());
        }
        return true;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    /**
     * The damage of the staff's magic, growing with the caster's mana beyond the start: a great
     * blast ({@code blast}) at its centre, or one bite of the beam.
     */
    public static float getExplosionDamage(boolean blast, IArcana arcana) {
        float scaling = arcana == null ? 0 : arcana.getScalingMaxMana();
        return blast ? 10 + scaling / 20F : 2 + scaling / 100F;
    }

    /** The width of the great circle's fired beam, swelling over its first ticks. */
    public static float getBeamSize(MysticStaffArcaneCircleEntity circle, float partialTicks) {
        float grown = Math.min(1, (circle.getLife() + partialTicks) / MysticStaffArcaneCircleEntity.BEAM_TICKS);
        return circle.getCircleSize() * 0.25F * grown;
    }
}
