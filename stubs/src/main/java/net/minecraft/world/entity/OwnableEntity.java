// Stand-in for Minecraft's OwnableEntity: an entity that may belong to another (a tamed pet).
package net.minecraft.world.entity;

public interface OwnableEntity {
    EntityReference<LivingEntity> getOwnerReference();

    /** The owner, looked up in the entity's level; null when unowned or not loaded. */
    default LivingEntity getOwner() {
        EntityReference<LivingEntity> ref = getOwnerReference();
        if (ref == null || !(this instanceof Entity self)) {
            return null;
        }
        return ref.getEntity(self.level(), LivingEntity.class);
    }
}
