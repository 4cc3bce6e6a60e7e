package com.selvitec.creature.masked;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A masked person that belongs to a leader's pack: it finds its leader again after a reload,
 * joins the pack, and while the pack has no quarry circles the leader in its own slot.
 */
public abstract class SunmaskFollower<L extends MaskedPersonEntity> extends MaskedPersonEntity {
    /** Distance of the pack circle from its leader. */
    static final double CIRCLE_RADIUS = 4.0;

    private final Class<L> leaderClass;
    protected L leader;
    private UUID leaderUUID;

    protected SunmaskFollower(EntityType<? extends SunmaskFollower<L>> type, Level level, Class<L> leaderClass, L leader) {
        super(type, level);
        this.leaderClass = leaderClass;
        this.leader = leader;
        if (leader != null) {
            leaderUUID = leader.getUUID();
            addAsPackMember();
        }
    }

    public void setLeaderUUID(UUID id) {
        this.leaderUUID = id;
    }

    /** The leader's circling clock, shared by the pack. */
    protected int getGroupCircleTick() {
        return 0;
    }

    protected int getPackSize() {
        return 0;
    }

    protected void addAsPackMember() {
    }

    protected void removeAsPackMember() {
    }

    /** Hunts players and animals by itself, as a follower does once it has no leader. */
    protected void registerHuntingTargetGoals() {
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Animal.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (leader == null && leaderUUID != null && level() instanceof ServerLevel server
                && leaderClass.isInstance(server.getEntity(leaderUUID))) {
            leader = leaderClass.cast(server.getEntity(leaderUUID));
            addAsPackMember();
        }
        if (leader != null && getTarget() == null && leader.getTarget() == null) circleLeader();
    }

    /** Walks to this follower's place on a circle round the leader, turning with the pack. */
    private void circleLeader() {
        int size = Math.max(1, getPackSize());
        int slot = Math.floorMod(getId(), size);
        double angle = (getGroupCircleTick() * 0.01) + slot * Math.PI * 2 / size;
        Vec3 spot = leader.position().add(Math.cos(angle) * CIRCLE_RADIUS, 0, Math.sin(angle) * CIRCLE_RADIUS);
        if (distanceToSqr(spot) > 1.0) getNavigation().moveTo(spot.x, spot.y, spot.z, 0.6);
    }

    @Override
    public void remove(RemovalReason reason) {
        removeAsPackMember();
        super.remove(reason);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (leaderUUID != null) output.store("leader", UUIDUtil.CODEC, leaderUUID);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        leaderUUID = input.read("leader", UUIDUtil.CODEC).orElse(null);
    }
}
