// Stand-in for Minecraft's AbstractArrow: flies with gravity, sticks in blocks, hurts what it hits, can be picked up.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Flies with gravity and drag, hits the first entity or block on its path on the server, sticks in
 * blocks and may be picked up by a touching player.
 */
public abstract class AbstractArrow extends Projectile {
    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }

    public Pickup pickup = Pickup.DISALLOWED;
    public double baseDamage = 2.0;
    private boolean inGround;
    private boolean critArrow;
    protected int life;
    private ItemStack pickupItemStack = ItemStack.EMPTY;
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItem, ItemStack firedFromWeapon) {
        this(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        this.pickupItemStack = pickupItem.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        if (owner instanceof Player) {
            pickup = Pickup.ALLOWED;
        }
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickupItem, ItemStack firedFromWeapon) {
        this(type, level);
        setPos(x, y, z);
        this.pickupItemStack = pickupItem.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
    }

    /**
     * Defines no synched data, so the crit and in-ground flags stay server-side; Minecraft syncs
     * them to clients.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /** The stack a player gets back when picking the arrow up. */
    protected abstract ItemStack getPickupItem();

    protected ItemStack getDefaultPickupItem() {
        return ItemStack.EMPTY;
    }

    public ItemStack getPickupItemStackOrigin() {
        return pickupItemStack;
    }

    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    public boolean isCritArrow() {
        return critArrow;
    }

    public void setCritArrow(boolean crit) {
        this.critArrow = crit;
    }

    public boolean isInGround() {
        return inGround;
    }

    protected void setInGround(boolean inGround) {
        this.inGround = inGround;
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public void setBaseDamage(double damage) {
        this.baseDamage = damage;
    }

    /** Counts the time stuck in the ground; gone after a minute. */
    protected void tickDespawn() {
        if (inGround && ++life >= 1200) {
            discard();
        }
    }

    /** Flies: gravity and drag, hits the first entity or block on its path. */
    @Override
    public void tick() {
        super.tick();
        // Stays stuck even if its block is removed; Minecraft's arrows start falling again then.
        if (inGround) {
            tickDespawn();
            return;
        }
        Vec3 motion = getDeltaMovement();
        Vec3 from = position();
        Vec3 to = from.add(motion);
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level(), this, from, to,
                getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity);
        if (entityHit != null) {
            hit = entityHit;
        }
        if (hit.getType() != HitResult.Type.MISS && !level().isClientSide()) {
            onHit(hit);
        }
        if (isRemoved() || inGround) {
            return;
        }
        setPos(from.add(motion));
        double h = motion.horizontalDistance();
        setYRot((float) (Mth.atan2(motion.x, motion.z) * Mth.RAD_TO_DEG));
        setXRot((float) (Mth.atan2(motion.y, h) * Mth.RAD_TO_DEG));
        // Drag is 0.99 everywhere; Minecraft slows arrows in water more strongly.
        setDeltaMovement(motion.scale(0.99).add(0, -0.05, 0));
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        return super.canHitEntity(target) && target != getOwner();
    }

    /** Damage from speed times base damage, more for a critical arrow. */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        double speed = getDeltaMovement().length();
        int damage = Mth.ceil(Mth.clamp(speed * baseDamage, 0.0, Integer.MAX_VALUE));
        if (critArrow) {
            damage += random.nextInt(damage / 2 + 2);
        }
        Entity owner = getOwner();
        if (level() instanceof ServerLevel server && target.hurtServer(server, damageSources().arrow(this, owner == null ? this : owner), damage)) {
            if (target instanceof LivingEntity living) {
                doPostHurtEffects(living);
            }
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Unlike Minecraft, hitting a block neither clears the crit flag nor plays a hit sound.
        super.onHitBlock(result);
        setPos(result.getLocation());
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    /** A player touching a grounded arrow picks it up when allowed. */
    @Override
    public void playerTouch(Player player) {
        if (!level().isClientSide() && inGround && tryPickup(player)) {
            discard();
        }
    }

    protected boolean tryPickup(Player player) {
        return switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.getAbilities().instabuild;
            default -> false;
        };
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putBoolean("inGround", inGround);
        output.putBoolean("crit", critArrow);
        output.putDouble("damage", baseDamage);
        output.putInt("pickup", pickup.ordinal());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        inGround = input.getBooleanOr("inGround", false);
        critArrow = input.getBooleanOr("crit", false);
        baseDamage = input.getDoubleOr("damage", 2.0);
        pickup = Pickup.values()[Math.max(0, Math.min(2, input.getIntOr("pickup", 0)))];
    }
}
