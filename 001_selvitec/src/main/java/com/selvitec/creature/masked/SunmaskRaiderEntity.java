/*
 * Leads a raiding pack: it spawns with two to four followers beside it, and keeps them in a list
 * that holds no duplicates. It advances a clock each tick that its followers read in order to
 * circle it. When it is removed, it releases every follower before clearing the list. It wears
 * fury and, besides striking back, hunts players and animals.
 */
package com.selvitec.creature.masked;

import com.selvitec.creature.SelvitecCreatures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The leader of a raiding pack, in the mask of fury: it appears with followers, keeps the pack
 * circling, and leaves them to hunt alone when it dies.
 */
public class SunmaskRaiderEntity extends MaskedPersonEntity implements Enemy {
    /** Followers a raider brings along: two to four. */
    static final int MIN_FOLLOWERS = 2, MAX_FOLLOWERS = 4;

    /** The pack's circling clock. */
    public int circleTick;
    /**
     * The followers currently in the pack; getPackSize reports how many there are.
     */
    private final List<SunmaskRaiderFollower> pack = new ArrayList<>();

    public SunmaskRaiderEntity(EntityType<? extends SunmaskRaiderEntity> type, Level level) {
        super(type, level);
        // Set when constructed, before spawning or loading; saved data read later can still
        // replace it.
        setMaskType(MaskType.FURY);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return MaskedPersonEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0);
    }

    @Override
    protected void registerTargetGoals() {
        super.registerTargetGoals();
        // Priorities 4 and 5 come after the strike-back goal at 3, so a raider retaliates before
        // it picks new prey.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Animal.class, true));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        // nextInt(3) gives 0, 1 or 2, so count comes out as 2, 3 or 4.
        int count = MIN_FOLLOWERS + random.nextInt(MAX_FOLLOWERS - MIN_FOLLOWERS + 1);
        for (int i = 0; i < count; i++) {
            SunmaskRaiderFollower follower = new SunmaskRaiderFollower(SelvitecCreatures.SUNMASK_RAIDER_FOLLOWER, level.getLevel(), this);
            // Each follower is placed at a normally distributed offset in x and z around the
            // leader, at the leader's height and facing its way.
            follower.snapTo(getX() + random.nextGaussian(), getY(), getZ() + random.nextGaussian(), getYRot(), 0);
            // Each follower gets its own spawn setup, with no group data passed on.
            follower.finalizeSpawn(level, difficulty, reason, null);
            level.addFreshEntity(follower);
        }
        // The leader's own setup, including its weapon and awake flag, runs after its pack has
        // been added.
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    public void tick() {
        super.tick();
        // Advanced on every tick, on both client and server.
        circleTick++;
    }

    public int getPackSize() {
        return pack.size();
    }

    public void addPackMember(SunmaskRaiderFollower follower) {
        // A follower added twice is counted once.
        if (!pack.contains(follower)) pack.add(follower);
    }

    public void removePackMember(SunmaskRaiderFollower follower) {
        pack.remove(follower);
    }

    /** The pack hunts on its own once the leader is gone. */
    @Override
    public void remove(RemovalReason reason) {
        // The loop walks a copy, so changes made to the list while followers are released cannot
        // disturb it. Every follower is released before the list is emptied.
        for (SunmaskRaiderFollower follower : new ArrayList<>(pack)) follower.removeLeader();
        pack.clear();
        super.remove(reason);
    }
}
