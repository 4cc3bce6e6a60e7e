/*
 * Places a player's sevenfold bloom arcane circle and shields everything inside such circles from
 * explosions. spawnSevenfoldBloom builds the circle on the server using colours converted from the
 * player's stored int settings. The detonate handler collects every circle entity in the server
 * level. It then removes from the explosion's own block and entity lists each block whose centre
 * lies within a circle's radius, and each entity whose feet or head point does.
 */
package com.selvitec.arcana.effects.mystic;

import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;
import com.selvitec.arcana.entity.arcane_circle.SevenfoldBloomArcaneCircleEntity;
import com.selvitec.arcana.platform.event.ExplosionEvent;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public class SevenfoldBloomSpellEffect {

	public static void spawnSevenfoldBloom(Player user) {
		if (!user.level().isClientSide()) {
			// Settings 0 to 5 are read, so the list needs at least six entries. They become two
			// colour triples, each followed by a float value.
			List<Integer> settings = ArcanaSettings.getIntSettings(user, ArcanaSettings.Spell.SEVENFOLD_BLOOM);
			SevenfoldBloomArcaneCircleEntity sevenfold_bloom = new SevenfoldBloomArcaneCircleEntity(user.level(), user,
					Utils.colorConvert(settings.get(0)), Utils.colorConvert(settings.get(1)), Utils.colorConvert(settings.get(2)), 0.95f,
					Utils.colorConvert(settings.get(3)), Utils.colorConvert(settings.get(4)), Utils.colorConvert(settings.get(5)), 4.0f);
			sevenfold_bloom.setRotationSpeed(0.2f);
			user.level().addFreshEntity(sevenfold_bloom);
		}
    }
	
	public static void sevenfoldBloomExplosionProtection(ExplosionEvent.Detonate event) {
		List<BlockPos> lst = event.getAffectedBlocks();
		if (event.getLevel() instanceof ServerLevel) {
			// Starting at the infinities lets the first position seen set both the minimum and the
			// maximum.
			float minX = Float.POSITIVE_INFINITY;
			float minY = Float.POSITIVE_INFINITY;
			float minZ = Float.POSITIVE_INFINITY;
			float maxX = Float.NEGATIVE_INFINITY;
			float maxY = Float.NEGATIVE_INFINITY;
			float maxZ = Float.NEGATIVE_INFINITY;
			
			// An explosion that touches no blocks and no entities skips all of the work below.
			if (lst.size() > 0 || event.getAffectedEntities().size() > 0) {
				for (BlockPos p : lst) {
					if (p.getX() < minX) {
						minX = p.getX();
					}
					if (p.getY() < minY) {
						minY = p.getY();
					}
					if (p.getZ() < minZ) {
						minZ = p.getZ();
					}
					if (p.getX() > maxX) {
						maxX = p.getX();
					}
					if (p.getY() > maxY) {
						maxY = p.getY();
					}
					if (p.getZ() > maxZ) {
						maxZ = p.getZ();
					}
				}
				
				for (Entity e : event.getAffectedEntities()) {
					BlockPos p = e.blockPosition();
					if (p.getX() < minX) {
						minX = p.getX();
					}
					if (p.getY() < minY) {
						minY = p.getY();
					}
					if (p.getZ() < minZ) {
						minZ = p.getZ();
					}
					if (p.getX() > maxX) {
						maxX = p.getX();
					}
					if (p.getY() > maxY) {
						maxY = p.getY();
					}
					if (p.getZ() > maxZ) {
						maxZ = p.getZ();
					}
				}
				//make bounding box
				minX -= 14.0f;
				minY -= 14.0f;
				minZ -= 14.0f;
				maxX += 14.0f;
				maxY += 14.0f;
				maxZ += 14.0f;
				ChunkPos c = ChunkPos.containing(Utils.toBlockPos(new Vec3(minX,minY,minZ)));
				ChunkPos d = ChunkPos.containing(Utils.toBlockPos(new Vec3(maxX,maxY,maxZ)));
				
				List<SevenfoldBloomArcaneCircleEntity> entities = new ArrayList<SevenfoldBloomArcaneCircleEntity>();
				((ServerLevel)event.getLevel()).getEntities().getAll().forEach((candidate) -> {
					if (candidate instanceof SevenfoldBloomArcaneCircleEntity) {
						entities.add((SevenfoldBloomArcaneCircleEntity)candidate);
					}
				});

				// With no circles in the level, the explosion lists are left unchanged.
				if (entities.size() > 0) {	
					for (Iterator<BlockPos> iter = lst.iterator(); iter.hasNext(); ) {
						boolean remove = false;
						BlockPos p = iter.next();
						for (SevenfoldBloomArcaneCircleEntity entity : entities) {
							// Each block is tested at its centre; for example block (3, 64, -2) is
							// tested at (3.5, 64.5, -1.5).
							Vec3 vec1 = EffectUtil.fromBlockPos(p).add(0.5, 0.5, 0.5);
							if (entity.isPointInRadiusOfCircle(vec1)) {
								remove = true;
								break;
							}
						}
						if (remove) {
							// Removing through the iterator edits the event's list in place, which
							// is what keeps the block intact. Removing inside a for-each loop
							// would throw ConcurrentModificationException.
							iter.remove();
						}
					}
					for (Iterator<Entity> iter = event.getAffectedEntities().iterator(); iter.hasNext(); ) {
						boolean remove = false;
						Entity e = iter.next();
						Vec3 p = e.position();
						// p2 is the top of the entity's bounding box, so an entity counts as
						// inside a circle if either its feet or its head is inside.
						Vec3 p2 = e.position().add(0,e.getBbHeight(),0);
						for (SevenfoldBloomArcaneCircleEntity entity : entities) {
							if (entity.isPointInRadiusOfCircle(p) || entity.isPointInRadiusOfCircle(p2)) {
								remove = true;
								break;
							}
						}
						if (remove) {
							iter.remove();
						}
					}
				}
			}
		}
	}
}
