package com.selvitec.ultrafast.item.melee;

import com.selvitec.ultrafast.combat.CombatProperties;
import com.selvitec.ultrafast.throwable.ThrowableCooldowns;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A drawable melee weapon with a LEFT swing ({@link #leftAttack}) and an optional
 *  RIGHT swing ({@link #use}). Each is hurt-list based (no projectile): whatever the
 *  hitbox finds when the swing's delay has passed is hit. Its tuning is a
 *  {@link MeleeSpec spec}. */
public class MeleeWeaponItem extends Item {

    /** Client hook run on the right-click that starts a right swing; never called
     *  server-side. */
    public static Consumer<MeleeWeaponItem> clientRight = w -> {};

    private final MeleeSpec spec;
    private final Identifier leftGroup, rightGroup;

    /**
     * Stacks to 1. The weapon name goes into the cooldown group ids, so each weapon has its own
     * left and right cooldowns, e.g. "ultrafast/melee/<weapon>/left".
     */
    public MeleeWeaponItem(Item.Properties properties, MeleeSpec spec, String weapon) {
        super(properties.stacksTo(1)
                .durability(spec.maxDurability())
                .attributes(attributes(spec)));
        this.spec = spec;
        this.leftGroup = Identifier.fromNamespaceAndPath("selvitec", "ultrafast/melee/" + weapon + "/left");
        this.rightGroup = Identifier.fromNamespaceAndPath("selvitec", "ultrafast/melee/" + weapon + "/right");
    }

    /** The per-action cooldown group. */
    public Identifier groupOf(MeleeAction action) {
        return action == MeleeAction.LEFT ? leftGroup : rightGroup;
    }

    public MeleeSpec spec() { return spec; }

    /**
     * Both modifiers apply only in the main hand. The speed modifier is a multiple of base speed,
     * so movement_speed_percent 0.1 adds 10% of base and -0.2 takes away 20%.
     */
    private static ItemAttributeModifiers attributes(MeleeSpec spec) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(id("damage"), spec.attackDamage(), AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(id("movement"), spec.movementSpeedPercent(), AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    /**
     * These modifier ids are the same for every melee weapon, unlike the cooldown groups.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("selvitec", "ultrafast/melee/" + path);
    }

    /** Left swing: untargeted — hits what is in front when the swing lands. */
    public InteractionResult leftAttack(Level level, Player player, ItemStack stack, Entity target) {
        // The target passed in is not used. Who is hit is decided by the left hitbox when the
        // swing lands.
        return acceptTargets(level, player, stack, MeleeAction.LEFT,
                () -> targets(level, player, spec.leftMaxAngle(), spec.leftRange(), spec.leftRay()));
    }

    /** Both actions funnel here: the draw gate and per-action cooldown, then one
     *  server-side hit after the action's {@code delay}, with the targets chosen at
     *  that moment. */
    public InteractionResult acceptTargets(Level level, Player player, ItemStack stack,
                                           MeleeAction action, Supplier<List<LivingEntity>> targetsAtHit) {
        boolean left = action == MeleeAction.LEFT;
        // PASS, not FAIL, so a weapon without a right attack leaves the click to normal handling.
        if (!left && !spec.hasRight()) return InteractionResult.PASS;
        Identifier group = left ? leftGroup : rightGroup;
        // The draw gate and the cooldown are checked on both sides. A refused swing starts
        // nothing.
        if (!CombatProperties.drawn(player, level.getGameTime()) || ThrowableCooldowns.isOn(player, group))
            return InteractionResult.FAIL;
        if (!level.isClientSide()) {
            // The cooldown starts when the swing is accepted, not when it lands, so the delay
            // counts inside the cooldown.
            ThrowableCooldowns.start(player, group, left ? spec.attackCooldown() : spec.rightCooldown());
            long now = level.getGameTime();
            float factor = left ? spec.leftFactor() : spec.rightFactor();
            int delay = left ? spec.leftDelay() : spec.rightDelay();
            float knockback = left ? spec.leftKnockback() : spec.rightKnockback();
            // Damage is fixed now from the current attribute value times the factor, e.g. 8 × 1.25
            // = 10. Changes during the delay do not affect it.
            float damage = (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE) * factor);
            // The targets are picked only when the delayed strike runs, so anything that moves
            // into or out of the hitbox during the delay counts as it stands at that moment.
            CombatProperties.schedule(now, now + delay, () -> {
                List<LivingEntity> hits = targetsAtHit.get();
                for (LivingEntity target : hits) {
                    target.hurt(player.damageSources().playerAttack(player), damage);
                    knock(player, target, knockback);
                }
                // Only the left swing costs durability, and only when it hit something. A miss
                // costs nothing.
                if (left && !hits.isEmpty() && spec.durabilityDamage() > 0)
                    stack.hurtAndBreak(spec.durabilityDamage(), player, EquipmentSlot.MAINHAND);
            });
        }
        return InteractionResult.SUCCESS;
    }

    /** Right swing: same gate as the left one, hurt list = whatever is in front when
     *  the swing lands. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // This check comes before clientRight, so the hook runs only for weapons with a right
        // attack. It runs on every such client click, even when the gate then refuses.
        if (!spec.hasRight()) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide()) clientRight.accept(this);
        return acceptTargets(level, player, stack, MeleeAction.RIGHT,
                () -> targets(level, player, spec.rightMaxAngle(), spec.rightRange(), spec.rightRay()));
    }

    /** In-front targets at this moment: every living entity within {@code range} whose
     *  box center lies inside a cone of {@code angle} degrees around the look direction,
     *  or, for a ray, the nearest entity whose box the look ray crosses. */
    public static List<LivingEntity> targets(Level level, Player player, float angle, float range, boolean ray) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 end = eye.add(look.scale(range));
        // This is a rough search box, one block larger than range around the player. The exact
        // range is tested below.
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(range + 1.0),
                entity -> entity != player && entity.isAlive());
        List<LivingEntity> hits = new ArrayList<>();
        if (ray) {
            LivingEntity nearest = null;
            double nearestSq = Double.MAX_VALUE;
            for (LivingEntity entity : candidates) {
                // clip gives the point where the look segment enters the box. Only the entity with
                // the closest entry point is hit, even if the ray crosses several.
                Optional<Vec3> entry = entity.getBoundingBox().clip(eye, end);
                if (entry.isPresent() && entry.get().distanceToSqr(eye) < nearestSq) {
                    nearestSq = entry.get().distanceToSqr(eye);
                    nearest = entity;
                }
            }
            if (nearest != null) hits.add(nearest);
            return hits;
        }
        // angle is the full cone width. For example, 90 allows up to 45° off the look line (cos ≈
        // 0.707), and 0 allows only centers lying exactly on the line.
        double halfAngleCos = Math.cos(Math.toRadians(angle / 2.0));
        for (LivingEntity entity : candidates) {
            Vec3 to = entity.getBoundingBox().getCenter().subtract(eye);
            double distance = to.length();
            // A distance of 0 is skipped because normalizing would divide by zero.
            if (distance > range || distance == 0)
                continue;
            if (look.dot(to.scale(1.0 / distance)) >= halfAngleCos)
                hits.add(entity);
        }
        return hits;
    }

    /**
     * Pushes the target horizontally away from the attacker by force. For example, dx 3, dz 4,
     * force 0.5 pushes (0.3, 0, 0.4). A force of zero or less, or the same x/z position, does
     * nothing.
     */
    private static void knock(Player attacker, LivingEntity target, float force) {
        if (force <= 0) return;
        double dx = target.getX() - attacker.getX(), dz = target.getZ() - attacker.getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length == 0) return;
        target.push(dx / length * force, 0.0, dz / length * force);
    }

    /** While the weapon is in the main hand, lets {@code CombatProperties} track the
     *  draw on server ticks. */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity holder, EquipmentSlot slot) {
        // Runs only for the main-hand slot, and only on the server, since it is given a
        // ServerLevel.
        if (slot == EquipmentSlot.MAINHAND && holder instanceof Player player)
            CombatProperties.heldTick(stack, player, level.getGameTime(), spec.drawTime());
    }
}
