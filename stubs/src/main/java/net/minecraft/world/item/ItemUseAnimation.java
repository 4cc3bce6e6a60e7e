// Stand-in for Minecraft's ItemUseAnimation: the arm pose while an item is used.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE, EAT, DRINK, BLOCK, BOW, TRIDENT, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH, BUNDLE, SPEAR
}
