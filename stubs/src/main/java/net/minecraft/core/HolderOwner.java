// Stand-in for Minecraft's HolderOwner: what a holder belongs to (a registry or lookup).
package net.minecraft.core;

public interface HolderOwner<T> {
    default boolean canSerializeIn(HolderOwner<T> owner) {
        return owner == this;
    }
}
