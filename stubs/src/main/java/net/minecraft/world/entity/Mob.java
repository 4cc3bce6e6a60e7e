// Stand-in for Minecraft's Mob: a living entity that can be kept from despawning; goals and navigation are added where the mods use them.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private boolean persistenceRequired;
    public final net.minecraft.world.entity.ai.goal.GoalSelector goalSelector = new net.minecraft.world.entity.ai.goal.GoalSelector();
    protected final net.minecraft.world.entity.ai.goal.GoalSelector targetSelector = new net.minecraft.world.entity.ai.goal.GoalSelector();
    protected int xpReward;
    private final net.minecraft.world.entity.ai.navigation.PathNavigation navigation = createNavigation(level());
    /** Where the mob wants to move; flying mobs swap in a flying control. */
    protected net.minecraft.world.entity.ai.control.MoveControl moveControl = new net.minecraft.world.entity.ai.control.MoveControl(this);
    private final net.minecraft.world.entity.ai.control.LookControl lookControl = new net.minecraft.world.entity.ai.control.LookControl(this);
    private final net.minecraft.world.entity.ai.sensing.Sensing sensing = new net.minecraft.world.entity.ai.sensing.Sensing(this);
    private LivingEntity target;
    private boolean noAi;
    private net.minecraft.core.BlockPos homePosition = net.minecraft.core.BlockPos.ZERO;
    private int homeRadius = -1;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    /** The mob's navigation; called once while the mob is built, before its own fields are set. */
    protected net.minecraft.world.entity.ai.navigation.PathNavigation createNavigation(Level level) {
        return new net.minecraft.world.entity.ai.navigation.PathNavigation(this);
    }

    public net.minecraft.world.entity.ai.control.MoveControl getMoveControl() {
        return moveControl;
    }

    /** Where a mob adds its goals; called once, from the constructor. */
    protected void registerGoals() {
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 16.0);
    }

    public net.minecraft.world.entity.ai.navigation.PathNavigation getNavigation() {
        return navigation;
    }

    public net.minecraft.world.entity.ai.control.LookControl getLookControl() {
        return lookControl;
    }

    public net.minecraft.world.entity.ai.sensing.Sensing getSensing() {
        return sensing;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isNoAi() {
        return noAi;
    }

    /** Server side: the goals pick and run behaviours, then navigation and the look control act. */
    @Override
    public void aiStep() {
        if (!noAi && !isDeadOrDying() && level() instanceof net.minecraft.server.level.ServerLevel) {
            targetSelector.tick();
            goalSelector.tick();
            navigation.tick();
            moveControl.tick();
            lookControl.tick();
        }
        super.aiStep();
    }

    public void lookAt(Entity entity, float maxYaw, float maxPitch) {
        double dx = entity.getX() - getX(), dz = entity.getZ() - getZ();
        double dy = entity.getEyeY() - getEyeY();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        setYRot(getYRot() + net.minecraft.util.Mth.clamp(net.minecraft.util.Mth.wrapDegrees(yaw - getYRot()), -maxYaw, maxYaw));
        setXRot(getXRot() + net.minecraft.util.Mth.clamp(net.minecraft.util.Mth.wrapDegrees(pitch - getXRot()), -maxPitch, maxPitch));
    }

    /** A plain melee hit with the mob's attack damage. */
    public boolean doHurtTarget(net.minecraft.server.level.ServerLevel level, Entity target) {
        float damage = (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurtServer(level, damageSources().mobAttack(this), damage);
        if (hurt) setLastHurtMob(target);
        return hurt;
    }

    /** A player's use of this mob; PASS lets the use go on to the item. */
    protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return mobInteract(player, hand);
    }

    /** A right click anywhere on the mob is the mob's own interaction. */
    @Override
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
                                                          net.minecraft.world.phys.Vec3 location) {
        return interact(player, hand);
    }

    /** Called once when the mob is first spawned; the group data is handed to the next of a group. */
    public SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.DifficultyInstance difficulty,
                                        EntitySpawnReason reason, SpawnGroupData groupData) {
        return groupData;
    }

    public boolean requiresCustomPersistence() {
        return false;
    }

    public void setHomeTo(net.minecraft.core.BlockPos pos, int radius) {
        this.homePosition = pos;
        this.homeRadius = radius;
    }

    public net.minecraft.core.BlockPos getHomePosition() {
        return homePosition;
    }

    public boolean hasHome() {
        return homeRadius != -1;
    }

    public boolean isWithinHome() {
        return !hasHome() || homePosition.distSqr(blockPosition()) < (double) homeRadius * homeRadius;
    }

    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return null;
    }

    /** Turns this mob into another of the given type in its place, keeping its name and health share. */
    public <T extends Mob> T convertTo(EntityType<T> type, ConversionParams params, java.util.function.Consumer<T> afterConversion) {
        if (isRemoved() || !(level() instanceof net.minecraft.server.level.ServerLevel level)) return null;
        T converted = type.create(level, EntitySpawnReason.CONVERSION);
        if (converted == null) return null;
        converted.snapTo(getX(), getY(), getZ(), getYRot(), getXRot());
        if (hasCustomName()) converted.setCustomName(getCustomName());
        afterConversion.accept(converted);
        level.addFreshEntity(converted);
        if (params.keepEquipment()) {
            for (EquipmentSlot slot : EquipmentSlot.values()) converted.setItemSlot(slot, getItemBySlot(slot));
        }
        discard();
        return converted;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public boolean checkSpawnRules(net.minecraft.world.level.LevelAccessor level, EntitySpawnReason reason) {
        return true;
    }
}
