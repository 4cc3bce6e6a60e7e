// Stand-in for Minecraft's DamageTypes: keys of the game's damage types, and their definitions.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;

import java.util.LinkedHashMap;
import java.util.Map;

public interface DamageTypes {
    /** The game's own damage types, registered when the server builds its registries. */
    Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();

    ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire", 0.1F);
    ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt", 0.1F);
    ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire", 0.0F);
    ResourceKey<DamageType> LAVA = register("lava", "lava", 0.1F);
    ResourceKey<DamageType> DROWN = register("drown", "drown", 0.0F);
    ResourceKey<DamageType> FALL = register("fall", "fall", 0.0F);
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = register("out_of_world", "outOfWorld", 0.0F);
    ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0F);
    ResourceKey<DamageType> MAGIC = register("magic", "magic", 0.0F);
    ResourceKey<DamageType> WITHER = register("wither", "wither", 0.0F);
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob", 0.1F);
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1F);
    ResourceKey<DamageType> ARROW = register("arrow", "arrow", 0.1F);
    ResourceKey<DamageType> THROWN = register("thrown", "thrown", 0.1F);
    ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic", 0.0F);
    /**
     * Registered through the two-argument constructor, so explosion and player_explosion get
     * WHEN_CAUSED_BY_LIVING_NON_PLAYER scaling here; Minecraft gives both ALWAYS, so their damage
     * scales with difficulty whoever caused it.
     */
    ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion", 0.1F);
    ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player", 0.1F);
    ResourceKey<DamageType> MOB_PROJECTILE = register("mob_projectile", "mob", 0.1F);
    ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill", 0.0F);
    ResourceKey<DamageType> ORBITAL_STRIKE = register("orbital_strike", "orbitalStrike", 0.1F);
    ResourceKey<DamageType> FREEZE = register("freeze", "freeze", 0.0F);
    ResourceKey<DamageType> FALLING_BLOCK = register("falling_block", "fallingBlock", 0.1F);
    ResourceKey<DamageType> HOT_FLOOR = register("hot_floor", "hotFloor", 0.1F);
    ResourceKey<DamageType> IN_WALL = register("in_wall", "inWall", 0.0F);
    ResourceKey<DamageType> CRAMMING = register("cramming", "cramming", 0.0F);
    ResourceKey<DamageType> STARVE = register("starve", "starve", 0.0F);
    ResourceKey<DamageType> CACTUS = register("cactus", "cactus", 0.1F);
    ResourceKey<DamageType> FLY_INTO_WALL = register("fly_into_wall", "flyIntoWall", 0.0F);
    ResourceKey<DamageType> DRAGON_BREATH = register("dragon_breath", "dragonBreath", 0.0F);
    ResourceKey<DamageType> DRY_OUT = register("dry_out", "dryout", 0.1F);
    ResourceKey<DamageType> SWEET_BERRY_BUSH = register("sweet_berry_bush", "sweetBerryBush", 0.1F);
    ResourceKey<DamageType> STING = register("sting", "sting", 0.1F);
    ResourceKey<DamageType> THORNS = register("thorns", "thorns", 0.1F);
    ResourceKey<DamageType> TRIDENT = register("trident", "trident", 0.1F);
    ResourceKey<DamageType> FIREWORKS = register("fireworks", "fireworks", 0.1F);
    ResourceKey<DamageType> WITHER_SKULL = register("wither_skull", "witherSkull", 0.1F);
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = register("mob_attack_no_aggro", "mob", 0.1F);

    private static ResourceKey<DamageType> register(String name, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
        VANILLA.put(key, new DamageType(msgId, exhaustion));
        return key;
    }

    /** Puts the game's damage types into a fresh damage type registry. */
    static void bootstrap(Registry<DamageType> registry) {
        VANILLA.forEach((key, type) -> Registry.register(registry, key, type));
        // The game's own damage type tags, which data tags of the same name add to.
        tag(registry, DamageTypeTags.IS_FIRE, IN_FIRE, ON_FIRE, LAVA);
        tag(registry, DamageTypeTags.IS_DROWNING, DROWN);
        tag(registry, DamageTypeTags.IS_EXPLOSION, EXPLOSION, PLAYER_EXPLOSION);
        // Tags here hold fewer members than Minecraft's: there is_projectile also takes trident
        // and wither_skull, and is_fire takes hot_floor, though all three keys are defined above.
        tag(registry, DamageTypeTags.IS_PROJECTILE, ARROW, THROWN, MOB_PROJECTILE);
        tag(registry, DamageTypeTags.BYPASSES_SHIELD, ON_FIRE, DROWN, FALL, FELL_OUT_OF_WORLD, GENERIC_KILL, MAGIC, WITHER, INDIRECT_MAGIC);
        tag(registry, DamageTypeTags.BYPASSES_RESISTANCE, FELL_OUT_OF_WORLD, GENERIC_KILL);
        tag(registry, DamageTypeTags.BYPASSES_INVULNERABILITY, FELL_OUT_OF_WORLD, GENERIC_KILL);
    }

    @SafeVarargs
    private static void tag(Registry<DamageType> registry, net.minecraft.tags.TagKey<DamageType> tag, ResourceKey<DamageType>... members) {
        java.util.List<net.minecraft.core.Holder<DamageType>> holders = new java.util.ArrayList<>();
        for (ResourceKey<DamageType> k : members) holders.add(registry.getOrThrow(k));
        registry.bindTag(tag, holders);
    }
}
