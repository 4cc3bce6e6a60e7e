// Stand-in for Minecraft's TamableAnimal: an animal a player can tame and own.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private LivingEntity owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Tame here only while an owner entity is held, so a mob whose owner reference points at an
     * unloaded entity reads as untamed; Minecraft keeps a separate tame flag.
     */
    public boolean isTame() {
        return owner != null;
    }

    public LivingEntity getOwner() {
        if (owner == null && ownerReference != null) {
            owner = ownerReference.getEntity(level(), LivingEntity.class);
        }
        return owner;
    }

    public void tame(LivingEntity owner) {
        this.owner = owner;
    }

    private EntityReference<LivingEntity> ownerReference;
    private boolean orderedToSit;
    private boolean inSittingPose;

    /** The owner by UUID; kept even while the owner is not loaded. */
    @Override
    public EntityReference<LivingEntity> getOwnerReference() {
        if (ownerReference == null && owner != null) {
            ownerReference = EntityReference.of(owner);
        }
        return ownerReference;
    }

    public void setOwnerReference(EntityReference<LivingEntity> reference) {
        this.ownerReference = reference;
        this.owner = reference == null ? null : reference.getEntity(level(), LivingEntity.class);
    }

    /**
     * setTame(true, ...) does nothing here and the side-effects flag is ignored, whereas Minecraft
     * sets the tame flag and, when asked, applies the taming side effects.
     */
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        if (!tame) {
            this.owner = null;
            this.ownerReference = null;
        }
    }

    public boolean isOwnedBy(LivingEntity entity) {
        EntityReference<LivingEntity> ref = getOwnerReference();
        return ref != null && ref.getUUID().equals(entity.getUUID());
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    public boolean isInSittingPose() {
        return inSittingPose;
    }

    public void setInSittingPose(boolean inSittingPose) {
        this.inSittingPose = inSittingPose;
    }
}
