/*
 * A held charge lance whose damage, durability and weight come from suppliers. use starts an item
 * use for up to 72000 ticks. On each server tick the lance scans a box reaching three blocks along
 * the player's look for a living target, strikes the first one found, and ends the charge. attack
 * scales damage by the horizontal speed of the player or its mount, and each landed hit costs one
 * durability.
 */
package com.selvitec.arcana.item.lance;

import com.selvitec.arcana.item.ItemBase;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LanceItem extends Item {

    private final Supplier<Integer> durability;
    private final Supplier<Double> damage;
    private final Supplier<Double> weight;
    /**
     * The lance stacks to one and carries the id it is being registered under.
     */
    public LanceItem(Supplier<Integer> durability, Supplier<Double> damage, Supplier<Double> weight) {
        this(ItemBase.withRegisteredId(new Item.Properties()).stacksTo(1), durability, damage, weight);
    }

    public LanceItem(Properties properties, Supplier<Integer> durability, Supplier<Double> damage, Supplier<Double> weight) {
        // Durability is read once here, whereas damage and weight are read on every call.
        super(properties.durability(durability.get()));
        this.durability = durability;
        this.damage = damage;
        this.weight = weight;
    }

    public double lanceDamage() {
        return damage.get();
    }

    public double lanceWeight() {
        // The floor of 0.1 keeps the division in attack finite when the weight is zero or
        // negative.
        return Math.max(0.1d, weight.get());
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.SPEAR;
    }

    /**
     * 72000 ticks is an hour at 20 ticks per second, so the charge lasts until release or a hit.
     */
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return 72000;
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remaining) {
        if (!(level instanceof ServerLevel) || !(user instanceof Player player)) return;

        Vec3 look = player.getLookAngle();
        Vec3 tip  = player.getEyePosition().add(look.scale(3.0));

        // The box is axis-aligned, so a diagonal look covers more than a thin line. The vehicle is
        // excluded from targets so a rider never spears their own mount.
        AABB reach = new AABB(player.getEyePosition(), tip).inflate(0.4);
        var hits = level.getEntities(player, reach, e ->
                e instanceof LivingEntity && e.isAlive()&&e!=player.getVehicle()
        );

        if (!hits.isEmpty()) {
            Entity target = hits.iterator().next();
            attack(player,target);
            // Stopping here allows only one hit per charge.
            player.stopUsingItem();
        }
    }

    public boolean attack(Player player, Entity target) {
        if (!(player.level() instanceof ServerLevel level)) return false;
        // Damage scales with the horizontal speed of the player or its mount
        Entity mover = player.getVehicle()!=null?player.getVehicle():player;
        double speed = mover.getDeltaMovement().horizontalDistance();
        // With damage 10, weight 2 and speed 0.5, the amount is 10 × 3 / 2 × 2 = 30. A stationary
        // strike gives 10.
        float amount = (float)(lanceDamage() * (1 + speed * 4.0) / lanceWeight() * 2);
        boolean success = target.hurtServer(level,player.damageSources().playerAttack(player), amount);
        if (success) {
            // From onUseTick the use item is still set because stopUsingItem runs after the
            // attack. From simulateHit the fake player is not using anything, so the main hand is
            // charged.
            ItemStack held = player.getUseItem().isEmpty() ? player.getMainHandItem() : player.getUseItem();
            held.hurtAndBreak(1, player,
                    player.getUsedItemHand() == null ? InteractionHand.MAIN_HAND : player.getUsedItemHand());
        }
        return success;
    }
}
