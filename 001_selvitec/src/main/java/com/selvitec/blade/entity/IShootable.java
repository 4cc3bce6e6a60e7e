/*
 * Common contract for projectiles aimed by a vector and a speed that carry a shooter and a base
 * damage.
 */
package com.selvitec.blade.entity;

import net.minecraft.world.entity.Entity;

public interface IShootable {
    void shoot(double x, double y, double z, float velocity, float inaccuracy);
    Entity getShooter();
    void setShooter(Entity owner);
    double getDamage();
}
