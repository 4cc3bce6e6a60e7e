/*
 * Abstract layer under AbstractArcaneCircleEntity that adds nothing but a pass-through
 * constructor.
 */
package com.selvitec.arcana.entity.arcane_circle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class ArcaneCircleEntity extends AbstractArcaneCircleEntity {
	public ArcaneCircleEntity(EntityType<?> entityType, Level level) {
		super(entityType, level);
	}

}
