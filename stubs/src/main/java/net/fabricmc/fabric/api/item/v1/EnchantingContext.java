// Stand-in for Fabric's EnchantingContext: whether an enchantment is applied at the table or by other means.
package net.fabricmc.fabric.api.item.v1;

public enum EnchantingContext {
    PRIMARY,
    ACCEPTABLE
}
