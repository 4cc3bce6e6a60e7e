// Stand-in for Minecraft's EntityTypes: the game's own entity types.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    private EntityTypes() {
    }

    public static final EntityType<Player> PLAYER = register("player",
            EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));
    /**
     * Only size and category are set for these types, so each keeps the builder's tracking range
     * of 5, update interval of 3 and eye height of 0.85 of its height, where Minecraft sets its
     * own values per type, such as a range of 8 for most monsters.
     */
    public static final EntityType<ItemEntity> ITEM = register("item",
            EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud",
            EntityType.Builder.<AreaEffectCloud>of(AreaEffectCloud::new, MobCategory.MISC).sized(6.0F, 0.5F));

    public static final EntityType<net.minecraft.world.entity.projectile.arrow.Arrow> ARROW = register("arrow",
            EntityType.Builder.<net.minecraft.world.entity.projectile.arrow.Arrow>of(net.minecraft.world.entity.projectile.arrow.Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));

    /**
     * Minecraft's lightning type is also not saved and has the largest int as its update interval;
     * this builder sets neither.
     */
    public static final EntityType<net.minecraft.world.entity.LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            EntityType.Builder.<net.minecraft.world.entity.LightningBolt>of(net.minecraft.world.entity.LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<net.minecraft.world.entity.monster.Creeper> CREEPER = register("creeper",
            EntityType.Builder.<net.minecraft.world.entity.monster.Creeper>of(net.minecraft.world.entity.monster.Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.Skeleton> SKELETON = register("skeleton",
            EntityType.Builder.<net.minecraft.world.entity.monster.skeleton.Skeleton>of(net.minecraft.world.entity.monster.skeleton.Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<net.minecraft.world.entity.monster.zombie.Zombie> ZOMBIE = register("zombie",
            EntityType.Builder.<net.minecraft.world.entity.monster.zombie.Zombie>of(net.minecraft.world.entity.monster.zombie.Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.spider.Spider> SPIDER = register("spider",
            EntityType.Builder.<net.minecraft.world.entity.monster.spider.Spider>of(net.minecraft.world.entity.monster.spider.Spider::new, MobCategory.MONSTER).sized(1.4F, 0.9F));
    public static final EntityType<net.minecraft.world.entity.animal.squid.Squid> SQUID = register("squid",
            EntityType.Builder.<net.minecraft.world.entity.animal.squid.Squid>of(net.minecraft.world.entity.animal.squid.Squid::new, MobCategory.WATER_CREATURE).sized(0.8F, 0.8F));
    public static final EntityType<net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull> WITHER_SKULL = register("wither_skull",
            EntityType.Builder.<net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull>of(net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<net.minecraft.world.entity.projectile.FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket",
            EntityType.Builder.<net.minecraft.world.entity.projectile.FireworkRocketEntity>of(net.minecraft.world.entity.projectile.FireworkRocketEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion> SPLASH_POTION = register("splash_potion",
            EntityType.Builder.<net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion>of(net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<net.minecraft.world.entity.item.FallingBlockEntity> FALLING_BLOCK = register("falling_block",
            EntityType.Builder.<net.minecraft.world.entity.item.FallingBlockEntity>of(net.minecraft.world.entity.item.FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));

    /** The boss and raid mobs the mods name; a plain monster stands in for each. */
    public static final EntityType<net.minecraft.world.entity.monster.Monster> ELDER_GUARDIAN = register("elder_guardian",
            EntityType.Builder.<net.minecraft.world.entity.monster.Monster>of((type, level) -> new net.minecraft.world.entity.monster.Monster(type, level) { }, MobCategory.MONSTER).sized(1.9975F, 1.9975F));
    /** The boss and raid mobs the mods name; a plain monster stands in for each. */
    public static final EntityType<net.minecraft.world.entity.monster.Monster> WARDEN = register("warden",
            EntityType.Builder.<net.minecraft.world.entity.monster.Monster>of((type, level) -> new net.minecraft.world.entity.monster.Monster(type, level) { }, MobCategory.MONSTER).sized(0.9F, 2.9F));
    /** The boss and raid mobs the mods name; a plain monster stands in for each. */
    public static final EntityType<net.minecraft.world.entity.monster.Monster> WITHER = register("wither",
            EntityType.Builder.<net.minecraft.world.entity.monster.Monster>of((type, level) -> new net.minecraft.world.entity.monster.Monster(type, level) { }, MobCategory.MONSTER).sized(0.9F, 3.5F));
    /** The boss and raid mobs the mods name; a plain monster stands in for each. */
    public static final EntityType<net.minecraft.world.entity.monster.Monster> RAVAGER = register("ravager",
            EntityType.Builder.<net.minecraft.world.entity.monster.Monster>of((type, level) -> new net.minecraft.world.entity.monster.Monster(type, level) { }, MobCategory.MONSTER).sized(1.95F, 2.2F));
    /** The boss and raid mobs the mods name; a plain monster stands in for each. */
    public static final EntityType<net.minecraft.world.entity.monster.Monster> EVOKER = register("evoker",
            EntityType.Builder.<net.minecraft.world.entity.monster.Monster>of((type, level) -> new net.minecraft.world.entity.monster.Monster(type, level) { }, MobCategory.MONSTER).sized(0.6F, 1.95F));
    /** The boss and raid mobs the mods name; a plain monster stands in for each. */
    public static final EntityType<net.minecraft.world.entity.monster.Monster> ENDER_DRAGON = register("ender_dragon",
            EntityType.Builder.<net.minecraft.world.entity.monster.Monster>of((type, level) -> new net.minecraft.world.entity.monster.Monster(type, level) { }, MobCategory.MONSTER).sized(16.0F, 8.0F));

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> ARMOR_STAND = register("armor_stand",
            EntityType.Builder.<net.minecraft.world.entity.decoration.ArmorStand>of(net.minecraft.world.entity.decoration.ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
            EntityType.Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
}
