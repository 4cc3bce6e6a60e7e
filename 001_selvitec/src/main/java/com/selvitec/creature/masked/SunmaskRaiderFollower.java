package com.selvitec.creature.masked;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A raider pack member that follows its leader's target, hunts alone once leaderless, or guards a
 * player after summonFor.
 */
public class SunmaskRaiderFollower extends SunmaskFollower<SunmaskRaiderEntity> implements Enemy {

    private boolean huntingOnItsOwn; // if a follower has no living entity leader to follow
    private UUID summonerUuid;
    private Player summonerRef;

    public SunmaskRaiderFollower(EntityType<? extends SunmaskRaiderFollower> type, Level level) {
        this(type, level, null);
    }

    public SunmaskRaiderFollower(EntityType<? extends SunmaskRaiderFollower> type, Level level, SunmaskRaiderEntity leader) {
        super(type, level, SunmaskRaiderEntity.class, leader);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return MaskedPersonEntity.createAttributes();
    }

    @Override
    protected void registerTargetGoals() {
        // Only fight back when hit — never auto-target and swarm players or
        // summoned creatures.
        this.targetSelector.addGoal(3, new SunmaskHurtByTargetGoal(this, true));
    }

    @Override
    public void tick() {
        super.tick();
        // A summoner takes priority over the pack leader; a summoned raider ignores the leader's
        // target.
        Player summoner = summoner();
        if (summoner != null) {
            tickSummoned(summoner);
        } else if (leader != null) { // follow the leader's orders (target the leader is focusing)
            this.setTarget(leader.getTarget());
        }
        // Runs after the follow logic. Only raiders with no summoner UUID are removed on Peaceful.
        if (!level().isClientSide() && level().getDifficulty() == Difficulty.PEACEFUL && summonerUuid == null) {
            discard(); // Raiders are always hostile, so they disappear on Peaceful — but not a summoned ally.
        }
    }

    @Override
    protected int getGroupCircleTick() {
        // Without a leader, group values fall back to 0.
        return (leader == null) ? 0 : leader.circleTick;
    }

    @Override
    protected int getPackSize() {
        return (leader == null) ? 0 : leader.getPackSize();
    }

    @Override
    protected void addAsPackMember() {
        if (leader != null) {
            leader.addPackMember(this);
        }
    }

    @Override
    protected void removeAsPackMember() {
        if (leader != null) {
            leader.removePackMember(this);
        }
    }

    public void removeLeader() {
        this.setLeaderUUID(null);
        this.leader = null;
        this.setTarget(null); // forget the old leader's target
        // The flag stops hunting goals from being registered twice when removeLeader is called
        // again.
        if (!huntingOnItsOwn) {
            huntingOnItsOwn = true;
            registerHuntingTargetGoals();
        }
    }

    public boolean isHuntingOnItsOwn() {
        return huntingOnItsOwn;
    }

    /**
     * Recruits this raider into {@code player}'s sunmask following: it stops
     * hunting, follows its summoner, and defends against other mobs. Registers
     * itself into the player's persisted pack.
     */
    public void summonFor(Player player) {
        this.summonerUuid = player.getUUID();
        this.summonerRef = player;
        MaskedPackAttachments.add(player, this.getUUID());
        this.huntingOnItsOwn = false; // Don't hunt on its own anymore.
    }

    /** The player who summoned this raider, or null if it wasn't summoned. */
    public Player summoner() {
        if (summonerUuid == null) {
            return null;
        }
        // The cached player is used only while it is still in the world. Otherwise it is looked up
        // by UUID, which yields null when that player is not in this level.
        if (summonerRef != null && !summonerRef.isRemoved()) {
            return summonerRef;
        }
        return level().getPlayerByUUID(summonerUuid);
    }

    /**
     * Follows and guards a summoned raider's summoner. Loyal to the summoner
     * unconditionally — it only switches targets to a non-summoner mob attacking
     * its summoner, and simple-follows nearby.
     */
    private void tickSummoned(Player summoner) {
        // 16.0 is a squared distance, so the raider closes in once it is more than 4 blocks away.
        if (this.distanceToSqr(summoner) > 16.0D) {
            this.getNavigation().moveTo(summoner, 1.0D); // Catch up to its summoner.
        } else {
            this.getNavigation().stop(); // Stop walking if already close.
        }
        // A mob attacked its summoner
        LivingEntity attacker = summoner.getLastHurtByMob();
        // Other raider followers are never picked up as targets, so a summoner's raiders do not
        // turn on each other.
        if (attacker != null && attacker != summoner && !(attacker instanceof SunmaskRaiderFollower) && attacker.isAlive()) {
            this.setTarget(attacker); // Retaliate when mobs attack its summoner.
        }

        LivingEntity target = this.getTarget(); // Never target player / protect player
        // Whether to drop the target is decided from two facts: whether it is the summoner and
        // whether it is a raider follower.
        if (target != null && SummonedTargets.drops(target == summoner, target instanceof SunmaskRaiderFollower)) {
            this.setTarget(null);
        }
    }

    /** Removes this raider from its summoner's persisted pack. */
    private void leaveSummoner(boolean forget) {
        if (summonerUuid == null) {
            return;
        }
        Player player = summoner();
        if (player != null) {
            MaskedPackAttachments.remove(player, this.getUUID());
        }
        if (forget) {
            this.summonerUuid = null;
            this.summonerRef = null;
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // The pack entry is removed, but the summoner UUID stays set.
        leaveSummoner(false); // a dead raider is gone; keep the link
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Only a discard clears the summoner link. Other removal reasons leave both the pack entry
        // and the UUID in place.
        if (reason == Entity.RemovalReason.DISCARDED) {
            leaveSummoner(true); // discarded — forget the summoner
        }
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The key is written only for summoned raiders.
        if (summonerUuid != null) {
            output.store("summonerUUID", UUIDUtil.CODEC, summonerUuid);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key reads back as null, meaning not summoned. The player reference is not
        // restored and is resolved later in summoner().
        summonerUuid = input.read("summonerUUID", UUIDUtil.CODEC).orElse(null);
    }
}
