// Stand-in for Minecraft's Weapon: marks an item as a weapon, with the wear per hit and the shield-disabling time.
package net.minecraft.world.item.component;

public record Weapon(int itemDamagePerAttack, float disableBlockingForSeconds) {
    public Weapon(int itemDamagePerAttack) {
        this(itemDamagePerAttack, 0.0F);
    }
}
