// Stand-in for Minecraft's Entity: position, motion, bounding box, synced data, saving; simple block collision, no full physics engine.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps an entity's position, motion, rotation, bounding box, riding links, fire and removal
 * state, and rebuilds the box from the dimensions whenever setPos runs. Each tick, baseTick
 * records the old position for interpolation, checks for water at the entity's block, burns down
 * fire and calls onBelowWorld (discard by default) once the entity is 64 below the level's minimum
 * Y. move sweeps the box one axis at a time against block cubes, then updates the ground and
 * collision flags, fall distance and velocity, and lets blocks act on the entity. saveWithoutId
 * and load handle the common fields first, then subclass data, then persistent attachments.
 */
public abstract class Entity implements net.fabricmc.fabric.api.attachment.v1.AttachmentTarget {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    // Public, as mods that widen the game's access read it from outside.
    public RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private EntityDimensions dimensions;

    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRot;
    public float xRot;
    public float yRotO;
    public float xRotO;
    protected boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public int tickCount;
    public boolean noPhysics;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean shiftKeyDown;
    public double fallDistance;
    public float moveDist;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private Component customName;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    protected boolean wasTouchingWater;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        this.bb = dimensions.makeBoundingBox(position);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() {
        // The game styles the name with the team's format and adds a hover card; this stub returns
        // the bare name.
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    // ---- position and motion ----

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getX(double scale) {
        return position.x + getBbWidth() * scale;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return position.z + getBbWidth() * scale;
    }

    public double getRandomX(double scale) {
        return getX((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public double getRandomY() {
        return getY(random.nextDouble());
    }

    public double getRandomZ(double scale) {
        return getZ((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public BlockPos getOnPos() {
        return BlockPos.containing(position.x, position.y - 0.2, position.z);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox(position);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setOldPos() {
        xo = xOld = position.x;
        yo = yOld = position.y;
        zo = zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public void snapTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        setOldPos();
    }

    public void snapTo(Vec3 pos, float yaw, float pitch) {
        snapTo(pos.x, pos.y, pos.z, yaw, pitch);
    }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        snapTo(x, y, z, yaw, pitch);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 v) {
        this.deltaMovement = v;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 v) {
        setDeltaMovement(deltaMovement.add(v));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public void push(Vec3 v) {
        push(v.x, v.y, v.z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot(float partialTick) {
        return getViewXRot(partialTick);
    }

    public float getYRot(float partialTick) {
        return getViewYRot(partialTick);
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public float getYHeadRot() {
        return yRot;
    }

    public void setYHeadRot(float rot) {
    }

    public void setRot(float yaw, float pitch) {
        setYRot(yaw);
        setXRot(pitch);
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.rotLerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return dimensions;
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(Pose.STANDING);
        this.bb = makeBoundingBox(position);
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    /** The entity's pose, as the game keeps it in its synced data. */
    private Pose pose = Pose.STANDING;

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, position.x), Mth.lerp(partialTick, yo, position.y) + getEyeHeight(),
                Mth.lerp(partialTick, zo, position.z));
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, position.x), Mth.lerp(partialTick, yo, position.y),
                Mth.lerp(partialTick, zo, position.z));
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB box) {
        this.bb = box;
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public boolean isInLava() {
        // Always false in this stub, while the game reports true when the entity touches lava.
        return false;
    }

    public boolean isUnderWater() {
        // Same as isInWater here, while the game also needs the eyes to be in water.
        return wasTouchingWater;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isCrouching() {
        // Follows the shift key, while the game checks for the crouching pose.
        return shiftKeyDown;
    }

    public boolean isDiscrete() {
        return shiftKeyDown;
    }

    private boolean sprinting;

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        // Always false here, while the game reads a synced swimming flag.
        return false;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean startRiding(Entity other) {
        // Refuses while already riding, where the game dismounts first, and skips the game's
        // checks that the vehicle accepts this passenger and that no riding loop forms.
        if (vehicle != null || other == this) return false;
        vehicle = other;
        other.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity p : List.copyOf(passengers)) p.stopRiding();
    }

    /**
     * Moves by a vector, stopping at solid blocks one axis at a time (Y, then X, then Z), and sets
     * the collision and ground flags.
     */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(position.add(movement));
            return;
        }
        // Only block cubes stop the move here: there is no step-up onto ledges and no collision
        // with other entities or the world border, as the game has.
        double dy = collide(bb, 1, movement.y);
        AABB box = bb.move(0, dy, 0);
        double dx = collide(box, 0, movement.x);
        box = box.move(dx, 0, 0);
        double dz = collide(box, 2, movement.z);
        horizontalCollision = dx != movement.x || dz != movement.z;
        verticalCollision = dy != movement.y;
        onGround = verticalCollision && movement.y < 0;
        setPos(position.add(dx, dy, dz));
        moveDist += (float) Math.sqrt(dx * dx + dz * dz) * 0.6F;
        BlockPos on = blockPosition().below();
        checkFallDamage(dy, onGround, level.getBlockState(on), on);
        if (dx != movement.x || dy != movement.y || dz != movement.z) {
            setDeltaMovement(dx != movement.x ? 0 : deltaMovement.x, dy != movement.y ? 0 : deltaMovement.y,
                    dz != movement.z ? 0 : deltaMovement.z);
        }
        applyEffectsFromBlocks();
    }

    /** A fall adds up while the entity drops; landing hands it to causeFallDamage and starts afresh. */
    protected void checkFallDamage(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state, BlockPos pos) {
        if (onGround) {
            // causeFallDamage is called directly, while the game goes through the landed-on
            // block's fallOn, which lets blocks such as hay bales or slime change the damage.
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        } else if (y < 0) {
            fallDistance -= y;
        }
    }

    /** The blocks the entity's box is in act on it (a saloon door swings, fire burns), as after a move in the game. */
    protected void applyEffectsFromBlocks() {
        if (!isAlive()) return;
        AABB box = bb.deflate(1.0E-5);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            level.getBlockState(p).entityInside(level, p.immutable(), this, InsideBlockEffectApplier.NOOP, true);
            if (!isAlive()) return;
        }
    }

    /** How far box can move along one axis before it meets a solid block. */
    private double collide(AABB box, int axis, double d) {
        if (d == 0) return 0;
        AABB swept = switch (axis) {
            case 0 -> box.expandTowards(d, 0, 0);
            case 1 -> box.expandTowards(0, d, 0);
            default -> box.expandTowards(0, 0, d);
        };
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(swept.minX, swept.minY, swept.minZ),
                BlockPos.containing(swept.maxX - 1.0E-7, swept.maxY - 1.0E-7, swept.maxZ - 1.0E-7))) {
            // A block whose collision shape is empty (an open door, a saloon door) lets entities through.
            if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()) continue;
            // Any block with a non-empty collision shape counts as a full cube, so a slab or fence
            // stops the box at the cube's edge and not at its real shape.
            AABB block = new AABB(p);
            if (axis == 0 && box.maxY > block.minY && box.minY < block.maxY && box.maxZ > block.minZ && box.minZ < block.maxZ) {
                d = d > 0 ? Math.max(0, Math.min(d, block.minX - box.maxX)) : Math.min(0, Math.max(d, block.maxX - box.minX));
            } else if (axis == 1 && box.maxX > block.minX && box.minX < block.maxX && box.maxZ > block.minZ && box.minZ < block.maxZ) {
                d = d > 0 ? Math.max(0, Math.min(d, block.minY - box.maxY)) : Math.min(0, Math.max(d, block.maxY - box.minY));
            } else if (axis == 2 && box.maxX > block.minX && box.minX < block.maxX && box.maxY > block.minY && box.minY < block.maxY) {
                d = d > 0 ? Math.max(0, Math.min(d, block.minZ - box.maxZ)) : Math.min(0, Math.max(d, block.maxZ - box.minZ));
            }
        }
        return d;
    }

    // ---- ticking and life ----

    public void tick() {
        baseTick();
    }

    /** Struck by lightning: set alight and hurt. */
    public void thunderHit(ServerLevel level, LightningBolt lightning) {
        setRemainingFireTicks(Math.max(getRemainingFireTicks(), 160));
        hurtServer(level, damageSources().lightningBolt(), 5.0F);
    }

    /** Moves to the position and turns; the client would interpolate, here it is immediate. */
    public void moveOrInterpolateTo(net.minecraft.world.phys.Vec3 pos, float yRot, float xRot) {
        setPos(pos);
        setYRot(yRot);
        setXRot(xRot);
    }

    /** A player's box touched this entity this tick (arrows and items are picked up this way). */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
    }

    public void baseTick() {
        setOldPos();
        tickCount++;
        // Only the fluid in the block holding the entity's position is checked, while the game
        // tests fluid across the whole box and pushes the entity with the current.
        wasTouchingWater = level.getFluidState(blockPosition()).is(net.minecraft.world.level.material.Fluids.WATER);
        if (wasTouchingWater) {
            // Water puts out fire and breaks a fall.
            clearFire();
            resetFallDistance();
        }
        if (remainingFireTicks > 0) {
            // Burning hurts 1 each second; a fire-immune entity burns out four times as fast, unhurt.
            if (fireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
        if (getY() < level.getMinY() - 64) {
            onBelowWorld();
        }
    }

    protected void onBelowWorld() {
        discard();
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            ejectPassengers();
            stopRiding();
            level.removeEntity(this);
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public void onAddedToLevel() {
    }

    public void onRemovedFromLevel() {
    }

    // ---- damage ----

    /** Damage on the server; entities that are not living ignore it by default. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /** Damage from either side: only the server applies it. */
    public boolean hurt(DamageSource source, float amount) {
        return level instanceof ServerLevel server && hurtServer(server, source, amount);
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerableToBase(DamageSource source) {
        // Lacks two of the game's cases: damage from a creative player passes invulnerability, and
        // entity types tagged as immune to fall damage ignore falls.
        return isRemoved() || (invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY))
                || (source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) && fireImmune());
    }

    public boolean ignoreExplosion(Explosion explosion) {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    /** How far the box grows when the crosshair picks this entity. */
    public float getPickRadius() {
        return 0.0F;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Invisible entities are hidden from every player except spectators. */
    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player player) {
        // The game also lets a teammate see an invisible entity when the team allows seeing
        // friendly invisibles; this stub has no team check.
        return !player.isSpectator() && isInvisible();
    }

    private boolean customNameVisible;

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    /** Makes the previous tick's position and rotation the current ones, so nothing is interpolated. */
    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
    }

    /** The shared invisible flag; a living entity's effects set it. */
    private boolean invisible;

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /** Drawn within 64 times the entity's size (at least one block), as the game does by default. */
    public boolean shouldRenderAtSqrDistance(double distance) {
        double size = getBoundingBox().getSize();
        if (Double.isNaN(size)) {
            size = 1.0;
        }
        size *= 64.0;
        return distance < size * size;
    }

    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        // Always uses the NEUTRAL source here, while the game uses the entity's own sound source,
        // such as hostile or player.
        if (!silent) level.playSound(null, getX(), getY(), getZ(), sound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch);
    }

    public void playSound(net.minecraft.sounds.SoundEvent sound) {
        playSound(sound, 1.0F, 1.0F);
    }

    // ---- saving ----

    /** Writes this entity's common fields and then its own. */
    public void saveWithoutId(ValueOutput output) {
        // The keys differ from the game's, which keeps position, motion and rotation in Pos,
        // Motion and Rotation lists; load does not read those lists and keeps its defaults for
        // such fields.
        output.putString("UUID", uuid.toString());
        output.putDouble("X", getX());
        output.putDouble("Y", getY());
        output.putDouble("Z", getZ());
        output.putDouble("MX", deltaMovement.x);
        output.putDouble("MY", deltaMovement.y);
        output.putDouble("MZ", deltaMovement.z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.putBoolean("NoGravity", noGravity);
        output.putBoolean("Invulnerable", invulnerable);
        output.putInt("Fire", remainingFireTicks);
        addAdditionalSaveData(output);
        saveAttachments(output);
    }

    public void load(ValueInput input) {
        input.getString("UUID").ifPresent(s -> uuid = UUID.fromString(s));
        setPos(input.getDoubleOr("X", getX()), input.getDoubleOr("Y", getY()), input.getDoubleOr("Z", getZ()));
        setDeltaMovement(input.getDoubleOr("MX", 0), input.getDoubleOr("MY", 0), input.getDoubleOr("MZ", 0));
        setYRot(input.getFloatOr("Yaw", 0));
        setXRot(input.getFloatOr("Pitch", 0));
        noGravity = input.getBooleanOr("NoGravity", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        remainingFireTicks = input.getIntOr("Fire", 0);
        readAdditionalSaveData(input);
        loadAttachments(input);
    }

    /** Persistent Fabric attachments, saved under "fabric:attachments" by id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void saveAttachments(ValueOutput output) {
        var attached = net.fabricmc.fabric.api.attachment.v1.AttachmentTarget.Store.of(this, false);
        if (attached.isEmpty()) return;
        ValueOutput out = null;
        for (var e : attached.entrySet()) {
            var type = e.getKey();
            if (!type.isPersistent()) continue;
            if (out == null) out = output.child("fabric:attachments");
            out.store(type.identifier().toString(), (com.mojang.serialization.Codec) type.persistenceCodec(), e.getValue());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadAttachments(ValueInput input) {
        input.child("fabric:attachments").ifPresent(in -> {
            for (var type : net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry.types().values()) {
                if (!type.isPersistent()) continue;
                in.read(type.identifier().toString(), type.persistenceCodec())
                        .ifPresent(v -> setAttached((net.fabricmc.fabric.api.attachment.v1.AttachmentType) type, v));
            }
        });
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", " + position + "]";
    }

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }

    // ---- sync flags, teams, events ----

    /** Set when the server changed this entity's motion, so the game sends it to the client. */
    public boolean hurtMarked;

    public net.minecraft.core.RegistryAccess registryAccess() {
        return level().registryAccess();
    }

    /** The entity's team: its scoreboard name's team on the server's scoreboard. */
    public net.minecraft.world.scores.PlayerTeam getTeam() {
        return level() instanceof ServerLevel server ? server.getScoreboard().getPlayersTeam(getScoreboardName()) : null;
    }

    public boolean isAlliedTo(Entity other) {
        return getTeam() != null && getTeam() == other.getTeam();
    }

    public String getScoreboardName() {
        return getUUID().toString();
    }

    /** A status byte the server broadcast for this entity (the client side runs it). */
    public void handleEntityEvent(byte id) {
    }

    /** Called on the client when the entity is removed there. */
    public void onClientRemoval() {
    }

    public void startSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
    }

    public void stopSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
    }

    public void absSnapTo(double x, double y, double z, float yaw, float pitch) {
        snapTo(x, y, z, yaw, pitch);
        xo = x;
        yo = y;
        zo = z;
        yRotO = yaw;
        xRotO = pitch;
    }

    /** The entity's up direction as seen through its rotation at the partial tick. */
    public net.minecraft.world.phys.Vec3 getUpVector(float partialTick) {
        float pitch = getViewXRot(partialTick) - 90.0F;
        float yaw = getViewYRot(partialTick);
        return net.minecraft.world.phys.Vec3.directionFromRotation(pitch, yaw);
    }

    /** Moves the entity to the transition's level and place, turned and moving as it says. */
    public Entity teleport(net.minecraft.world.level.portal.TeleportTransition transition) {
        if (transition.newLevel() != level()) {
            level().removeEntity(this);
            setLevel(transition.newLevel());
            transition.newLevel().addFreshEntity(this);
        }
        setPos(transition.position());
        setYRot(transition.yRot());
        setXRot(transition.xRot());
        setDeltaMovement(transition.deltaMovement());
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    /** Set when the server changed the entity's motion, so its velocity is sent to the client. */
    public boolean needsSync;

    /** The entity's scoreboard tags. */
    public java.util.Set<String> entityTags() {
        return getTags();
    }

    public boolean removeTag(String tag) {
        return getTags().remove(tag);
    }

    public net.minecraft.world.level.ChunkPos chunkPosition() {
        return net.minecraft.world.level.ChunkPos.containing(blockPosition());
    }

    public net.minecraft.core.Holder<EntityType<?>> typeHolder() {
        return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(getType());
    }

    /** Every passenger, and theirs in turn. */
    public Iterable<Entity> getIndirectPassengers() {
        java.util.List<Entity> all = new java.util.ArrayList<>();
        for (Entity p : getPassengers()) {
            all.add(p);
            p.getIndirectPassengers().forEach(all::add);
        }
        return all;
    }

    /** Whether the two ride the same bottom vehicle. */
    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle() && getRootVehicle() != this;
    }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.getVehicle() != null) e = e.getVehicle();
        return e;
    }

    /** The block (or nothing) the entity's view ray meets within the distance. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTick, boolean fluids) {
        net.minecraft.world.phys.Vec3 from = getEyePosition(partialTick);
        net.minecraft.world.phys.Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return level().clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    /** Moves the entity into the level, at the place and turned as given (relative parts added to the current ones). */
    public boolean teleportTo(net.minecraft.server.level.ServerLevel level, double x, double y, double z,
                              java.util.Set<Relative> relative, float yRot, float xRot, boolean resetCamera) {
        double nx = relative.contains(Relative.X) ? getX() + x : x;
        double ny = relative.contains(Relative.Y) ? getY() + y : y;
        double nz = relative.contains(Relative.Z) ? getZ() + z : z;
        float ny2 = relative.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot;
        float nx2 = relative.contains(Relative.X_ROT) ? getXRot() + xRot : xRot;
        teleport(new net.minecraft.world.level.portal.TeleportTransition(level, new net.minecraft.world.phys.Vec3(nx, ny, nz),
                getDeltaMovement(), ny2, nx2, net.minecraft.world.level.portal.TeleportTransition.DO_NOTHING));
        return true;
    }

    /** The box the entity occupies at a position; its dimensions' box unless an entity shapes its own. */
    protected AABB makeBoundingBox(Vec3 pos) {
        return dimensions.makeBoundingBox(pos);
    }

    /** Whether the client draws the entity seen from the camera at (x, y, z). */
    public boolean shouldRender(double x, double y, double z) {
        return shouldRenderAtSqrDistance(distanceToSqr(x, y, z));
    }

    /** Fall damage on landing; plain entities take none. */
    public boolean causeFallDamage(double fallDistance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        return false;
    }

    public boolean fireImmune() {
        return false;
    }

    /** Drops a stack at the entity as an item entity (nothing for an empty stack). */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(ServerLevel level, net.minecraft.world.item.ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    /** The packet that makes this entity appear on a client. */
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getAddEntityPacket(
            net.minecraft.server.level.ServerEntity serverEntity) {
        return new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(this, serverEntity);
    }

    /** Takes the state a client receives when the entity appears. */
    public void recreateFromPacket(net.minecraft.network.protocol.game.ClientboundAddEntityPacket packet) {
        // The game also takes the entity id and UUID from the packet; here both stay as
        // constructed.
        setPos(packet.getX(), packet.getY(), packet.getZ());
        setYRot(packet.getYRot());
        setXRot(packet.getXRot());
        setDeltaMovement(packet.getMovement());
    }

    /** A player right-clicks the entity at a point on it. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, Vec3 location) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public int getBlockY() {
        return getBlockPosForY();
    }

    private int getBlockPosForY() {
        return net.minecraft.util.Mth.floor(getY());
    }

    public Vec3 getForward() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    protected void markHurt() {
        this.hurtMarked = true;
    }

    private int airSupply = 300;

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public float getLightLevelDependentMagicValue() {
        // Gives only 1 by day or 0 by night, while the game uses the light level at the entity's
        // position.
        return level().isBrightOutside() ? 1.0F : 0.0F;
    }

    public final void setPosRaw(double x, double y, double z) {
        setPos(x, y, z);
    }

    protected net.minecraft.world.phys.Vec3 collide(net.minecraft.world.phys.Vec3 movement) {
        // Returns the movement unchanged, unlike the game, whose collide clips it against blocks
        // and entities; move uses the private per-axis collide instead.
        return movement;
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    /**
     * Only this entity moves, away from other, while the game pushes both apart and skips a pushed
     * entity that is a vehicle or not pushable. For example, with other one block east, d is 1 and
     * this entity gets dx of -0.05.
     */
    public void push(Entity other) {
        double dx = getX() - other.getX();
        double dz = getZ() - other.getZ();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d >= 0.01) {
            d = Math.sqrt(d);
            dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05;
            dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
            push(dx, 0.0, dz);
        }
    }

    public static double getViewScale() {
        return 1.0;
    }

    /** A synced value changed (on the client: an update arrived). */
    public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> accessor) {
    }

    /** Starts riding; force rides even where the vehicle would refuse, sendEvent tells listeners (no effect here). */
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        // force is ignored too, so the same refusals apply as in startRiding(Entity).
        return startRiding(vehicle);
    }

    public boolean displayFireAnimation() {
        return isOnFire() && !isSpectator();
    }

    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(ServerLevel level, net.minecraft.world.item.ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        var item = new net.minecraft.world.entity.item.ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        // The game gives the item its default pickup delay before adding it; this stub does not.
        level.addFreshEntity(item);
        return item;
    }

    public boolean saveAsPassenger(net.minecraft.world.level.storage.ValueOutput output) {
        net.minecraft.resources.Identifier id = EntityType.getKey(getType());
        if (id == null || isRemoved()) {
            return false;
        }
        output.putString("id", id.toString());
        saveWithoutId(output);
        return true;
    }
}
