package com.selvitec.arcana.item.spells.projection.HoardGate;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;
import com.selvitec.arcana.entity.arcane_circle.GateChainEntity;
import com.selvitec.arcana.entity.arcane_circle.GateWeaponProjectileEntity;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The hoard gate gauntlet, which the hoard gate scroll hands out. Held in use, it opens gates in
 * the air behind its wielder and launches copies of the weapons in the wielder's inventory (swords,
 * axes, tridents; iron swords when there are none) at the point the wielder looks at, a few every
 * second (GateWeaponProjectileEntity). Used while sneaking it throws chains from a gate to that
 * point instead (GateChainEntity), which pull at whatever they cross, and then rests for the chain
 * cooldown.
 */
public class HoardGateGauntlet extends ItemBase {

    /** Ticks between two launched weapons while the gauntlet is held in use. */
    public static final int LAUNCH_INTERVAL = 4;
    /** How far the wielder's look reaches for the aim point. */
    public static final int AIM_RANGE = 64;
    /** Chains thrown by one sneaking use. */
    public static final int CHAINS = 3;

    public HoardGateGauntlet() {
        super(new Item.Properties().stacksTo(1));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isDiscrete()) {
            if (!level.isClientSide()) {
                throwChains(level, player);
                player.getCooldowns().addCooldown(stack, MTConfig.HOARD_GATE_CHAINS_COOLDOWN);
            }
            return InteractionResult.SUCCESS;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public void onUseTick(Level level, LivingEntity living, ItemStack stack, int remainingUseDuration) {
        if (level.isClientSide() || !(living instanceof Player player)) {
            return;
        }
        int used = getUseDuration(stack, living) - remainingUseDuration;
        if (used % LAUNCH_INTERVAL != 0) {
            return;
        }
        List<ItemStack> hoard = hoard(player);
        ItemStack weapon = hoard.get((used / LAUNCH_INTERVAL) % hoard.size()).copyWithCount(1);
        launch(level, player, weapon);
        if (used == 0 && player instanceof ServerPlayer sp) {
            ModTriggers.HOARD_GATE.get().trigger(sp);
        }
    }

    /** The weapons the wielder carries, in inventory order; an iron sword when there are none. */
    public static List<ItemStack> hoard(Player player) {
        List<ItemStack> weapons = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (!s.isEmpty() && !(s.getItem() instanceof HoardGateGauntlet)
                    && (s.is(ItemTags.SWORDS) || s.is(ItemTags.AXES) || s.getItem() instanceof TridentItem)) {
                weapons.add(s);
            }
        }
        if (weapons.isEmpty()) {
            weapons.add(new ItemStack(Items.IRON_SWORD));
        }
        return weapons;
    }

    /** Where the wielder looks: the block or creature hit, or the end of the reach. */
    public static Vec3 aimPoint(Player player) {
        HitResult hit = Utils.rayTraceEyes(player, AIM_RANGE);
        if (hit != null && hit.getType() != HitResult.Type.MISS) {
            return hit.getLocation();
        }
        return player.getEyePosition().add(player.getLookAngle().scale(AIM_RANGE));
    }

    /** A random gate in the air behind the wielder's shoulders. */
    public static Vec3 gatePosition(Player player) {
        Vec3 look = player.getLookAngle();
        Vec3 right = Vec3.directionFromRotation(0, player.getYRot() + 90f);
        double side = (player.getRandom().nextDouble() - 0.5) * 6;
        double up = player.getRandom().nextDouble() * 2.5;
        return player.getEyePosition().add(right.scale(side)).add(0, up, 0).subtract(look.scale(1.5));
    }

    /** One weapon out of a gate, flying at the aim point. */
    public static GateWeaponProjectileEntity launch(Level level, Player player, ItemStack weapon) {
        Vec3 gate = gatePosition(player);
        Vec3 dir = aimPoint(player).subtract(gate).normalize();
        GateWeaponProjectileEntity projectile = new GateWeaponProjectileEntity(level, gate.x, gate.y, gate.z, weapon, player, (float) MTConfig.HOARD_GATE_SPEED);
        projectile.setDeltaMovement(dir.scale(3.0));
        List<Integer> colors = ArcanaSettings.getIntSettings(player, ArcanaSettings.Spell.HOARD_WEAPONS);
        projectile.setColor(Utils.colorConvert(colors.get(0)), Utils.colorConvert(colors.get(1)), Utils.colorConvert(colors.get(2)), 1f,
                Utils.colorConvert(colors.get(3)), Utils.colorConvert(colors.get(4)), Utils.colorConvert(colors.get(5)), 1f);
        level.addFreshEntity(projectile);
        return projectile;
    }

    /** Chains from gates to the aim point. */
    public static void throwChains(Level level, Player player) {
        Vec3 target = aimPoint(player);
        List<Integer> colors = ArcanaSettings.getIntSettings(player, ArcanaSettings.Spell.HOARD_CHAINS);
        for (int i = 0; i < CHAINS; i++) {
            Vec3 gate = gatePosition(player);
            GateChainEntity chain = new GateChainEntity(level, Utils.colorConvert(colors.get(0)), Utils.colorConvert(colors.get(1)), Utils.colorConvert(colors.get(2)), 1f, gate, target);
            chain.setCasterUUID(player.getUUID());
            Vec3 dir = target.subtract(gate);
            chain.shoot(dir.x, dir.y, dir.z);
            level.addFreshEntity(chain);
        }
    }
}
