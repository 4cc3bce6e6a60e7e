package com.selvitec.ultrafast.item.melee;

/** Which attack of a melee weapon is used: it decides the cooldown group, the hitbox
 *  ({@code attack_left}/{@code attack_right}) and whether the swing costs durability
 *  (only the left one does). */
public enum MeleeAction { LEFT, RIGHT }
