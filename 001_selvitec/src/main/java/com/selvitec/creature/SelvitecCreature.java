/*
 * A pathfinding mob base that provides shared boss behaviour. Each tick it records ground history,
 * target distance and angle, and a landing prediction. It also refreshes the boss bar every fourth
 * server tick, toggles boss music through entity events, and ticks cooldowns, which are saved by
 * name. Tracking players are added to and removed from the bar. Death is stretched over
 * deathDuration ticks: die records the killing source and the last attacking player, and tickDeath
 * restores them just before dropping loot and removing the entity. Intermittent animations are
 * numbered in registration order and started by entity event ids offset by 4.
 */
package com.selvitec.creature;

import com.selvitec.creature.anim.IntermittentAnimation;
import com.selvitec.creature.boss.Cooldown;
import com.selvitec.creature.boss.CreatureBossBar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityEvent;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public abstract class SelvitecCreature extends PathfinderMob implements IntermittentAnimation.Host {
    /**
     * Entity event ids from 4 upward map to intermittent animations by index.
     */
    private static final byte INTERMITTENT_EVENT_OFFSET = 4;
    public static final byte MUSIC_PLAY_ID = 67;
    public static final byte MUSIC_STOP_ID = 68;

    /**
     * Incremented once per tick after the vanilla tick.
     */
    public int frame;
    public boolean prevOnGround, prevPrevOnGround;
    /**
     * Both stay -1 until a target exists, and keep their last values after the target is lost.
     */
    public float targetDistance = -1, targetAngle = -1;
    public boolean willLandSoon;
    protected boolean dropAfterDeathAnim = true;
    public boolean hurtInterruptsAnimation = false;
    public boolean playsHurtAnimation = true;
    private DamageSource killCause;
    private EntityReference<Player> killPlayer;
    private int killPlayerMemory;

    private final List<IntermittentAnimation<?>> intermittentAnimations = new ArrayList<>();

    protected final CreatureBossBar bossBar = new CreatureBossBar(this);
    /**
     * Null unless a subclass assigns it. When null, ticking, saving and loading of cooldowns are
     * skipped, so it must be set before readAdditionalSaveData for loading to take effect.
     */
    public Cooldown[] cooldowns;

    protected SelvitecCreature(EntityType<? extends SelvitecCreature> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createCreatureAttributes() {
        return Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE);
    }

    @Override
    public void tick() {
        // Shifted before super.tick moves the entity, so these hold the ground state of the two
        // previous ticks.
        prevPrevOnGround = prevOnGround;
        prevOnGround = onGround();
        super.tick();
        frame++;

        if(tickCount % 4 == 0 && !level().isClientSide()) {
            bossBar.update();
        }

        LivingEntity target = getTarget();
        if(target != null) {
            // Distance to the target's edge, for example 5.0 to its centre with width 0.6 gives
            // 4.7.
            targetDistance = (float) distanceTo(target) - target.getBbWidth()/2f;
            targetAngle = (float)angleBetween(this, target);
        }

        // True when airborne and the box, moved by one tick of current velocity, would collide.
        willLandSoon = !onGround() && !level().noCollision(getBoundingBox().move(getDeltaMovement()));

        if(!level().isClientSide() && hasBossMusic())
            level().broadcastEntityEvent(this, canPlayMusic() ? MUSIC_PLAY_ID : MUSIC_STOP_ID);

        if(cooldowns != null) {
            for(Cooldown c : cooldowns) c.tick();
        }
    }

    protected abstract int deathDuration();

    @Override
    public void die(DamageSource damageSource) {
        // Only the first death records the killer; repeated die calls keep the original values.
        if (!dead) {
            killCause = damageSource;
            killPlayer = lastHurtByPlayer;
            killPlayerMemory = lastHurtByPlayerMemoryTime;
        }

        super.die(damageSource);
        if (!isRemoved())
            bossBar.update();
    }

    @Override
    protected void tickDeath() {
        deathTime++;
        // At the end of the death animation on the server, the recorded attacker and memory time
        // are put back, so loot sees the original killer even if the memory ran out during the
        // animation.
        if (deathTime >= deathDuration() && level() instanceof ServerLevel s) {
            lastHurtByPlayer = killPlayer;
            lastHurtByPlayerMemoryTime = killPlayerMemory;
            if (dropAfterDeathAnim && killCause != null)
                dropAllDeathLoot(s, killCause);

            s.broadcastEntityEvent(this, EntityEvent.POOF);
            remove(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // With dropAfterDeathAnim, the vanilla call during die happens at deathTime 0 and is
        // skipped. The later call from tickDeath has deathTime above 0 and drops.
        if(!dropAfterDeathAnim || deathTime > 0)
            super.dropAllDeathLoot(level, source);
    }

    protected void addIntermittentAnimation(IntermittentAnimation<?> animation) {
        // The ID is the list index, so the third animation gets 2 and is triggered by event 6.
        animation.setID((byte) intermittentAnimations.size());
        intermittentAnimations.add(animation);
    }

    @Override
    public byte intermittentEventOffset() {
        return INTERMITTENT_EVENT_OFFSET;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Accepts only ids that map to a registered animation. All other ids fall through to the
        // music checks and then to vanilla.
        if (id >= INTERMITTENT_EVENT_OFFSET && id - INTERMITTENT_EVENT_OFFSET < intermittentAnimations.size()) {
            intermittentAnimations.get(id - INTERMITTENT_EVENT_OFFSET).start();
        }
        else if(id == MUSIC_PLAY_ID) {
            CreatureEffects.get().bossMusicRequest(this);
        }
        else if(id == MUSIC_STOP_ID) {
            CreatureEffects.get().bossMusicStop(this);
        }
        else super.handleEntityEvent(id);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossBar.removePlayer(player);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);

        // Cooldowns
        if(cooldowns != null) {
            for(Cooldown cooldown : cooldowns)
                output.putInt(cooldown.getName(), cooldown.getTimer());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);

        // Cooldowns
        if(cooldowns != null) {
            for(Cooldown cooldown : cooldowns)
                cooldown.setTimer(input.getIntOr(cooldown.getName(), 0));
        }
    }

    @Override
    public void load(ValueInput input) {
        super.load(input);

        // Pushes a loaded custom name onto the bar.
        if(hasCustomName())
            bossBar.setName(getDisplayName());
    }

    @Override
    public void setCustomName(Component name) {
        super.setCustomName(name);
        bossBar.setName(getDisplayName());
    }

    // Boss !! ========

    /**
     * Override to enable this creature having a boss bar.
     */
    public boolean hasBossBar() {
        return false;
    }

    /**
     * Override to change bar color.
     */
    public BossEvent.BossBarColor bossBarColor() {
        return BossEvent.BossBarColor.PURPLE;
    }

    public CreatureBossBar bossBar() {
        return bossBar;
    }

    public boolean hasBossMusic() {
        return false;
    }

    public SoundEvent bossMusic() {
        return null;
    }

    public boolean canPlayMusic() {
        // Music plays only when the creature is not silent and is targeting a player.
        return !isSilent() && getTarget() instanceof Player;
    }

    public boolean canPlayerHearMusic(Player player) {
        // 50 * 50 compares squared distance, so the limit is 50 blocks.
        return player != null && canAttack(player) && distanceToSqr(player) < 50*50;
    }

    public boolean resetHealthOnPlayerRespawn() {
        return false;
    }

    // Utility !! ========

    public boolean doHurtTarget(ServerLevel level, Entity target, float dmgMulti, float kbMulti) {
        // Attack damage is scaled by dmgMulti and then changed by enchantments. On a hit, kbMulti
        // scales the target's horizontal velocity before the normal knockback is applied along
        // this mob's yaw, and this mob's own horizontal speed is cut to 60%.
        float dmg = (float)this.getAttributeValue(Attributes.ATTACK_DAMAGE) * dmgMulti;
        ItemStack stack = this.getWeaponItem();
        DamageSource source = this.damageSources().mobAttack(this);
        dmg = EnchantmentHelper.modifyDamage(level, stack, target, source, dmg);
        boolean hurt = target.hurtServer(level, source, dmg);
        if (hurt) {
            target.setDeltaMovement(target.getDeltaMovement().multiply(kbMulti, 1, kbMulti));
            float knockback = this.getKnockback(target, source);
            if (knockback > 0.0F && target instanceof LivingEntity) {
                ((LivingEntity)target).knockback(knockback * 0.5F, Mth.sin(this.getYRot() * Mth.DEG_TO_RAD), -Mth.cos(this.getYRot() * Mth.DEG_TO_RAD));
                this.setDeltaMovement(this.getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }

            EnchantmentHelper.doPostAttackEffects(level, target, source);
            this.setLastHurtMob(target);
        }

        return hurt;
    }

    public float healthRatio() {
        return getHealth() / getMaxHealth();
    }

    public static double angleBetween(Entity source, Entity target) {
        // Yaw-style degrees from source to target: atan2 of dz and dx plus 90. For example, a
        // target straight along +z gives 90 + 90 = 180.
        return Math.atan2(target.getZ() - source.getZ(), target.getX() - source.getX()) * (180/Math.PI) + 90D;
    }

    public <T extends Entity> List<T> entitiesNearby(Class<T> type, double r) {
        // Cubic search box, then a distance filter allowing for half the other entity's width.
        // This creature itself is excluded.
        return level().getEntitiesOfClass(type, getBoundingBox().inflate(r, r, r),
                e -> e != this && this.distanceTo(e) <= r + (e.getBbWidth() / 2f));
    }

    public <T extends Entity> List<T> entitiesNearby(Class<T> type, double baseXZ, double y, double dist, double otherR) {
        // X is inflated by baseXZ, Y by y and Z by dist. Matches must also be within otherR plus
        // half width and no higher than this creature's Y plus y.
        AABB range = getBoundingBox().inflate(baseXZ, y, dist);
        return level().getEntitiesOfClass(type, range,
                e -> e != this && this.distanceTo(e) <= otherR + (e.getBbWidth() / 2f) && e.getY() <= (this.getY() + y));
    }

    public void playOneOf(List<SoundEvent> sounds, float volume, float pitch) {
        // An empty list plays nothing; otherwise one sound is picked uniformly at random.
        if(!sounds.isEmpty())
            playSound(sounds.get(random.nextInt(sounds.size())), volume, pitch);
    }
}
