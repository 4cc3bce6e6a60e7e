package com.selvitec.arcana.advancements;

import net.minecraft.advancements.criterion.PlayerTrigger;

/**
 * An advancement criterion the mod fires itself with {@code trigger(player)} when a player does
 * what the advancement asks; advancements name it by its registered id.
 */
public class ArcanaTrigger extends PlayerTrigger {
}
