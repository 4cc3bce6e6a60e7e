// Stand-in for Minecraft's DamageSources: makes damage sources of the registered damage types.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.lookupOrThrow(Registries.DAMAGE_TYPE);
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(damageTypes.getOrThrow(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(damageTypes.getOrThrow(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(damageTypes.getOrThrow(key), direct, causing);
    }

    /**
     * Each of these calls builds a new DamageSource here, so two calls never give the same object;
     * Minecraft builds one source per such type when DamageSources is made and hands back that
     * shared instance every time.
     */
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource freeze() { return source(DamageTypes.FREEZE); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource thrown(Entity projectile, Entity thrower) { return source(DamageTypes.THROWN, projectile, thrower); }
    public DamageSource hotFloor() { return source(DamageTypes.HOT_FLOOR); }
    public DamageSource inWall() { return source(DamageTypes.IN_WALL); }
    public DamageSource cramming() { return source(DamageTypes.CRAMMING); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
    public DamageSource cactus() { return source(DamageTypes.CACTUS); }
    public DamageSource flyIntoWall() { return source(DamageTypes.FLY_INTO_WALL); }
    public DamageSource dragonBreath() { return source(DamageTypes.DRAGON_BREATH); }
    public DamageSource dryOut() { return source(DamageTypes.DRY_OUT); }
    public DamageSource sweetBerryBush() { return source(DamageTypes.SWEET_BERRY_BUSH); }
    public DamageSource sting(LivingEntity attacker) { return source(DamageTypes.STING, attacker); }
    public DamageSource noAggroMobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK_NO_AGGRO, mob); }
    public DamageSource thorns(Entity source) { return source(DamageTypes.THORNS, source); }
    public DamageSource trident(Entity trident, Entity thrower) { return source(DamageTypes.TRIDENT, trident, thrower); }
    public DamageSource fireworks(Entity firework, Entity shooter) { return source(DamageTypes.FIREWORKS, firework, shooter); }
    public DamageSource witherSkull(Entity skull, Entity shooter) { return source(DamageTypes.WITHER_SKULL, skull, shooter); }
    public DamageSource arrow(net.minecraft.world.entity.projectile.arrow.AbstractArrow arrow, Entity shooter) { return source(DamageTypes.ARROW, arrow, shooter); }
    public DamageSource mobProjectile(Entity projectile, LivingEntity thrower) { return source(DamageTypes.MOB_PROJECTILE, projectile, thrower); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }

    public DamageSource explosion(Entity direct, Entity causing) {
        return source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    public DamageSource explosion(Vec3 pos) {
        return new DamageSource(damageTypes.getOrThrow(DamageTypes.EXPLOSION), pos);
    }
}
