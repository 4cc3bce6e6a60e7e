package com.selvitec.creature.stoneshaper;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.effect.EarthBlocks;
import com.selvitec.creature.effect.EarthEffectEntity;
import com.selvitec.creature.geomancy.BoulderProjectileEntity;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stoneshaper gear actions: gauntlet wear, crouch-jump pillars, robe boulders and the armour
 * set bonuses.
 */
public final class PlayerEarthActions {
    /** Gauntlet wear per raised pillar. */
    public static final int PILLAR_WEAR = 6;

    /** How far below the feet the ground may be and still have a pillar pulled up from it. */
    public static final int PILLAR_REACH = 12;

    // Set-bonus attribute modifiers, checked every tick so they follow the equipped pieces.
    private static final Identifier BEADS_ATTACK = SelvitecMaxMod.id("stoneshaper_beads_attack");
    /**
     * Each bonus has its own id, so each can be removed without touching the others.
     */
    private static final Identifier BELT_ARMOR = SelvitecMaxMod.id("stoneshaper_belt_armor");
    private static final Identifier BELT_KNOCKBACK = SelvitecMaxMod.id("stoneshaper_belt_knockback");

    private PlayerEarthActions() {}

    /**
     * Whether a living entity can use the gauntlet's abilities: the gauntlet in either hand, or
     * an empty main hand.
     */
    public static boolean canUse(LivingEntity entity) {
        // An empty main hand is enough on its own, even with no gauntlet anywhere. Only the pillar
        // requires actually holding the gauntlet.
        return entity.getMainHandItem().is(SelvitecItems.QUARRY_GAUNTLET) || entity.getMainHandItem().isEmpty()
                || entity.getOffhandItem().is(SelvitecItems.QUARRY_GAUNTLET);
    }

    /** Whether either hand holds the gauntlet. */
    public static boolean holdsGauntlet(LivingEntity entity) {
        return entity.getMainHandItem().is(SelvitecItems.QUARRY_GAUNTLET)
                || entity.getOffhandItem().is(SelvitecItems.QUARRY_GAUNTLET);
    }

    /**
     * Crouch-jumping with the gauntlet pulls a pillar up out of the shapeable block below the
     * player.
     */
    public static void onJump(LivingEntity entity) {
        // Only a crouching server player holding the gauntlet in either hand raises a pillar.
        if (!(entity instanceof ServerPlayer player) || !player.isCrouching() || !holdsGauntlet(player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        // Find the ground below the player.
        Vec3 from = player.position();
        // The ray goes straight down PILLAR_REACH blocks from the feet. A player at y=70 casts to
        // y=58.
        Vec3 to = from.subtract(0.0, PILLAR_REACH, 0.0);
        BlockHitResult hit = level.clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Nothing solid within reach means no pillar and no wear.
        if (hit.getType() == HitResult.Type.MISS) return;

        BlockPos blockPos = hit.getBlockPos();
        BlockState state = level.getBlockState(blockPos);
        // When the ray hits anything but the top face, the pillar goes ahead only if the block
        // above is neither air nor suffocating.
        if (hit.getDirection() != Direction.UP
                && (level.getBlockState(blockPos.above()).isSuffocating(level, blockPos.above())
                || level.getBlockState(blockPos.above()).isAir())) return;
        if (!EarthBlocks.isShapeable(state)) return;

        ItemStack gauntlet = gauntletIn(player);
        // Wear is checked before spawning. A refused use raises nothing and leaves the gauntlet
        // untouched.
        if (!wear(player, gauntlet, PILLAR_WEAR)) return;

        GauntletPillarEntity pillar = new GauntletPillarEntity(SelvitecCreatures.GAUNTLET_PILLAR, level, player,
                EarthBlocks.raisedBlock(level, state));
        // Centred on the block with its base on the block's top face.
        pillar.setPos(blockPos.getX() + 0.5, blockPos.getY() + 1.0, blockPos.getZ() + 0.5);
        level.addFreshEntity(pillar);
    }

    /** The stack holding the gauntlet: the main hand if it has it, otherwise the off hand. */
    private static ItemStack gauntletIn(LivingEntity entity) {
        return entity.getMainHandItem().is(SelvitecItems.QUARRY_GAUNTLET)
                ? entity.getMainHandItem()
                : entity.getOffhandItem();
    }

    /**
     * Wear a gauntlet item by {@code amount}, reporting whether the use may proceed. Creative
     * players ignore durability; for anyone else a use that would break the gauntlet is refused.
     */
    static boolean wear(LivingEntity entity, ItemStack stack, int amount) {
        // Creative returns before any damage check, so creative use never wears the gauntlet.
        if (entity instanceof Player player && player.getAbilities().instabuild) return true;
        // A use is refused when it would reach max damage. With max 100, damage 94 and amount 6,
        // 94+6 >= 100 is refused, so wear alone never breaks the item.
        if (stack.getDamageValue() + amount >= stack.getMaxDamage()) return false;
        stack.hurtAndBreak(amount, entity, EquipmentSlot.MAINHAND);
        return true;
    }

    /**
     * Half the time, raises a small boulder from a shapeable block a few blocks around the
     * player; gives up after ten tries.
     */
    public static void spawnBoulderNearPlayer(Player player) {
        if (!(player.level() instanceof ServerLevel level)) return;

        // Only a roll above 0.5 goes on, about half of all calls.
        if (player.getRandom().nextFloat() <= 0.5f) return;

        int x = Mth.floor(player.getX());
        int y = Mth.floor(player.getY());
        int z = Mth.floor(player.getZ());

        for (int i = 0; i < 10; ++i) {
            // The square root spreads picks evenly over the ring's area rather than bunching near
            // the centre. The distance falls in [3, 13).
            double dist = Math.pow(player.getRandom().nextFloat(), 0.5) * 10.0 + 3.0;
            double angle = player.getRandom().nextFloat() * Math.PI * 2.0;
            // The int cast truncates toward zero.
            int fuzzX = x + (int) (Math.cos(angle) * dist);
            // Both bounds of nextInt are inclusive. The offset runs from -15 to 15 and is zero
            // whenever the sign factor is 0, about a third of the time.
            int fuzzY = y + Mth.nextInt(player.getRandom(), 0, 15) * Mth.nextInt(player.getRandom(), -1, 1);
            int fuzzZ = z + (int) (Math.sin(angle) * dist);

            BlockPos blockPos = new BlockPos(fuzzX, fuzzY, fuzzZ);
            BlockState state = level.getBlockState(blockPos);
            // A miss uses up one of the ten tries. Ten misses raise nothing.
            if (!EarthBlocks.isShapeable(state)) continue;

            BoulderProjectileEntity boulder = new BoulderProjectileEntity(SelvitecCreatures.BOULDER_PROJECTILE, level,
                    player, EarthBlocks.raisedBlock(level, state), blockPos, EarthEffectEntity.Tier.SMALL);
            boulder.setPos(fuzzX + 0.5, fuzzY + 1.0, fuzzZ + 0.5);
            boulder.activate();
            level.addFreshEntity(boulder);
            // At most one boulder per call.
            break;
        }
    }

    /** Landing after a fall strong enough while wearing the sandals gives a moment of speed. */
    public static void onFall(LivingEntity entity, double fallDistance) {
        // The fall must be strictly over 4 blocks. The effect is 60 ticks (3 s) of Speed I, with
        // no particles.
        if (fallDistance > 4.0 && entity.getItemBySlot(EquipmentSlot.FEET).is(SelvitecItems.STONESHAPER_SANDALS)) {
            entity.addEffect(new MobEffectInstance(MobEffects.SPEED, 60, 0, false, false));
        }
    }

    /**
     * Registers the robe's damage trigger and the per-tick armour bonuses and gauntlet ability
     * updates.
     */
    public static void init() {
        // The robe raises boulders when its wearer deals or takes damage.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damageTaken, blocked) -> {
            // Zero or negative base damage raises no boulders.
            if (baseDamage <= 0.0f) {
                return;
            }

            // The wearer took a hit.
            if (entity instanceof Player player
                    && player.getItemBySlot(EquipmentSlot.CHEST).is(SelvitecItems.STONESHAPER_ROBE)) spawnBoulderNearPlayer(player);

            // The wearer dealt a hit.
            Entity sourceEntity = source.getEntity();
            // This check is independent of the one above. Attacker and victim each get their own
            // roll, and a wearer who hurts themself gets two.
            if (sourceEntity instanceof Player player
                    && player.getItemBySlot(EquipmentSlot.CHEST).is(SelvitecItems.STONESHAPER_ROBE)) spawnBoulderNearPlayer(player);
        });

        // The set-bonus attributes follow the equipped pieces every tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Every online player, in every dimension, every tick.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                tickArmour(player);
                // Gauntlet abilities in progress advance here.
                if (player.level() instanceof ServerLevel level) GauntletAbilities.serverTick(level, player);
            }
        });
    }

    /**
     * The set's passive bonuses: the beads add attack damage while the main hand is empty or
     * holds a sword or axe; the belt adds armour and knockback resistance while under Slowness.
     * Only modifiers this set itself adds are touched.
     */
    public static void tickArmour(Player player) {
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // A player without the attribute is skipped.
        if (attack != null) {
            ItemStack held = player.getMainHandItem();
            boolean beads = player.getItemBySlot(EquipmentSlot.HEAD).is(SelvitecItems.STONESHAPER_BEADS)
                    && (held.isEmpty() || held.is(ItemTags.SWORDS) || held.is(ItemTags.AXES));
            // Flat +3 attack damage.
            setModifier(attack, BEADS_ATTACK, 3.0, beads);
        }

        boolean belt = player.getItemBySlot(EquipmentSlot.LEGS).is(SelvitecItems.STONESHAPER_BELT)
                && player.hasEffect(MobEffects.SLOWNESS);
        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        // Flat +4 armour and +1.0 knockback resistance, which is full resistance.
        if (armor != null) setModifier(armor, BELT_ARMOR, 4.0, belt);
        AttributeInstance knockback = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (knockback != null) setModifier(knockback, BELT_KNOCKBACK, 1.0, belt);
    }

    /**
     * Idempotent per tick. The modifier is added only if absent and removed whenever the condition
     * is false. Transient modifiers aren't saved, so the next tick after loading re-adds them.
     */
    private static void setModifier(AttributeInstance instance, Identifier id, double amount, boolean on) {
        if (on) {
            // An existing modifier under this id is kept as is, even if its amount differs.
            if (instance.getModifier(id) == null) {
                instance.addTransientModifier(
                        new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
            }
        } else {
            instance.removeModifier(id);
        }
    }
}
