/*
 * Runs the inner realm spell. It sends the caster, and optionally a targeted living entity, into a
 * dedicated dimension, fills that dimension's chunks with falling weapon projectiles as they load,
 * and sends a player back out when they are hurt with no enemy left. Each player's realm spawn
 * lives in world saved data and is allocated on first use, 3000 blocks past the largest stored x
 * or z. The caster's arcana data holds the return dimension and position, the cached realm spawn
 * and the current enemy: goToRealm writes them and innerRealmLivingHurt reads them. The static
 * Random is shared by every chunk load, so the weapons placed depend on the order in which chunks
 * load.
 */
package com.selvitec.arcana.effects.projection;

import com.google.common.base.Predicate;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.dataattachments.worldsave.ArcanaSavedData;
import com.selvitec.arcana.entity.WeaponProjectileEntity;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.platform.event.ChunkEvent;
import com.selvitec.arcana.platform.event.LivingFallEvent;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.SelvitecArcanaTeleporter;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class InnerRealmSpellEffect {
	/**
	 * Gap added on one axis when a new realm spawn is allocated.
	 */
	public static final int distance = 3000;
	public static Random random = new Random(53);
	public static int counter = 0;
	public static Identifier realm = Identifier.fromNamespaceAndPath("selvitec", "inner_realm");
	
	public static boolean inRealm(Level world) {
		// Compares the string form of the level's dimension id with that of realm.
		return EffectUtil.getDimension(world).toString().equals(realm.toString());
	}
	public static LivingEntity getEnemy(Player player) {
		Entity e = Utils.selectEntityNearCursor(player, MTConfig.GLOBAL_LOOK_RANGE, player.level(), candidate -> {return Utils.getPredicate(Utils.ARCANA_SELECTION.SCROLL_INNER_REALM, candidate, player);}, Utils.nearAllowed(Utils.ARCANA_SELECTION.SCROLL_INNER_REALM));
		// Returns null when nothing living is selected or the entity is on the realm mob
		// blacklist.
		return (e instanceof LivingEntity && !EffectUtil.inEntityBlacklist(e, MTConfig.REALM_MOB_BLACKLIST)) ? (LivingEntity)e : null;
	}
	public static BlockPos getInnerRealmSpawn(Level world, UUID uuid) {
		ArcanaSavedData save = Utils.getWorldArcana(world);
		// A stored spawn is reused; otherwise a new one is allocated and saved.
		BlockPos pos = save.getPlayerSpawn(uuid);
		if (pos == null) {
			pos = generateInnerRealmSpawn(world, save, uuid);
		}
		return pos;
	}
	/**
	 * Takes the largest x and the largest z over all stored spawns separately, starting from 0,
	 * then adds distance to one of them at random. For spawns (3000,120,0) and (0,120,6000), the
	 * maxima are 3000 and 6000, giving (6000,120,6000) or (3000,120,9000). The result is saved
	 * before it is returned, and null is returned only when getAllSpawns gives null.
	 */
	public static BlockPos generateInnerRealmSpawn(Level world, ArcanaSavedData save, UUID uuid) {
		ConcurrentHashMap<UUID, BlockPos> spawns = save.getAllSpawns();
		int maxX = 0;
		int maxZ = 0;
		if (spawns != null) {
			for (UUID tmp : spawns.keySet()) {
				BlockPos pos = spawns.get(tmp);
				if (pos.getX() > maxX) {
					maxX = pos.getX();
				}
				if (pos.getZ() > maxZ) {
					maxZ = pos.getZ();
				}
			}
			//generate potential position
			if (Math.random() < 0.5) {
				maxX += distance;
			}
			else {
				maxZ += distance;
			}
			BlockPos pos = new BlockPos(maxX,120,maxZ);
			save.changePlayerSpawn(uuid, pos);
			return pos;
		}
		return null;
	}
	/**
	 * When cast inside the realm, the saved return dimension and position are kept. Re-casting
	 * therefore never overwrites the way out with a realm location.
	 */
	public static boolean goToRealm(Player user) {
		//try to get enemy
		IArcana casterArcana = Utils.getPlayerArcana(user);
		if (casterArcana != null) {
			Identifier userdimension = EffectUtil.getDimension(user.level());
			boolean inrealm = inRealm(user.level());
			// The return dimension is recorded only when casting from outside the realm, falling
			// back to the overworld if the dimension is unknown. This is how re-casting inside the
			// realm keeps the way out.
			if (userdimension != null && !inrealm) {
				casterArcana.setPlayerOldDimension(userdimension.toString());
			}
			else if (!inrealm) {
				casterArcana.setPlayerOldDimension(EffectUtil.getOverworld().toString());
			}
			if (userdimension != null && !inrealm) {
				// The return position is only recorded together with a known dimension outside the
				// realm.
				casterArcana.setPlayerSavedSpawn(user.blockPosition());
			}
			// The realm spawn is cached in the player's arcana, so later casts reuse it without
			// touching world saved data.
			if (casterArcana.getPlayerRealmSpawn() == null) {
				casterArcana.setPlayerRealmSpawn(getInnerRealmSpawn(user.level(), user.getUUID()));
			}
			BlockPos pos = casterArcana.getPlayerRealmSpawn();
			if (pos != null) {
				// The enemy is selected before the caster teleports, because selection uses the
				// caster's current position and look.
				LivingEntity e = getEnemy(user);
				PlayerManaManager.updateClientArcana((ServerPlayer)user, casterArcana);
				SelvitecArcanaTeleporter.teleport(user, realm, new Vec3(pos.getX(), 120, pos.getZ()));
				if (e != null) {
					if (e instanceof ServerPlayer) {
						// An enemy player's return dimension, position and enemy link are only
						// written when casting from outside the realm.
						if (!inrealm) {
							//save enemy stats.
							IArcana enemyArcana = Utils.getPlayerArcana((Player)e);
							if (enemyArcana != null) {
								enemyArcana.setPlayerOldDimension(EffectUtil.getDimension(e.level()).toString());
								enemyArcana.setPlayerSavedSpawn(e.blockPosition());
								PlayerManaManager.updateClientArcana((ServerPlayer)e, enemyArcana);
								enemyArcana.setEnemy(user.getUUID());
							}
						}
					}
					casterArcana.setEnemy(e.getUUID());
					// The enemy lands 20 blocks toward +x from the caster, at the same height.
					SelvitecArcanaTeleporter.teleport(e, realm, new Vec3(pos.getX()+20, 120, pos.getZ()));
				}
				return true;
			}
			return false;
		}
		// Returns true when the caster has no arcana data, as well as on success. It returns false
		// only when no realm spawn could be obtained.
		return true;
	}
	/**
	 * Lays a grid with step distance around userSpawn, reaching size_count steps out on each side
	 * with random jitter, and spawns only at grid points inside the given chunk. Example: x=8,
	 * size_count 1, distance 16 and jitters of 5 and 3 give startX -3 and endX 27. The loop visits
	 * -3 and 13, and only 13 falls within chunk 0's range of 0 to 15.
	 */
	public static void spawnSwords(BlockPos userSpawn, Level world, ChunkAccess chunk, int size_count, int distance) {
		if (random == null) {
			random = new Random(42);
		}
		//variables for spawning swords
		int startX = userSpawn.getX();
		int endX = startX;
		int ux = endX;
		int startZ = userSpawn.getZ();
		int endZ = startZ;
		int uz = endZ;
		int y = 83;
		startX -= size_count*distance - random.nextInt(distance);
		startZ -= size_count*distance - random.nextInt(distance);
		endX += size_count*distance + random.nextInt(distance);
		endZ += size_count*distance + random.nextInt(distance);
		//save our additions as to not break the for loop
		ArrayList<WeaponProjectileEntity> spawns = new ArrayList<WeaponProjectileEntity>();
		for (int i = startX; i <= endX; i+=distance) {
			for (int j = startZ; j <= endZ; j+=distance) {
				boolean inrange = i <= chunk.getPos().getMaxBlockX() && i >= chunk.getPos().getMinBlockX() && j <= chunk.getPos().getMaxBlockZ() && j >= chunk.getPos().getMinBlockZ();
				// Random values are drawn only for in-range points and a non-empty list, so
				// skipped points do not advance the shared Random.
				if (MTConfig.REALM_SWORD_SPAWN_LIST.size() > 0 && inrange) {
					double rand = random.nextDouble();
					String name = MTConfig.REALM_SWORD_SPAWN_LIST.get(random.nextInt(MTConfig.REALM_SWORD_SPAWN_LIST.size()));
					Item item = getItemFromName(name, world);
					if (item == null) {
						Utils.err("No item with name "+name+" found.");
					}
					else {
						ItemStack stack = new ItemStack(item);
						//variable enchantment power
						if (0.6 < rand && rand < 0.8) {
							EffectUtil.addEnchantment(stack, Enchantments.SHARPNESS, 2, world);
						}
						else if (rand >= 0.8) {
							EffectUtil.addEnchantment(stack, Enchantments.KNOCKBACK, 2, world);
						}
						// The damage value is set so that the remaining durability equals
						// REALM_DIMENSION_DURABILITY.
						stack.setDamageValue(stack.getMaxDamage()-MTConfig.REALM_DIMENSION_DURABILITY); //set missing durability
						WeaponProjectileEntity wpe = new WeaponProjectileEntity(world, i, y, j, stack);
						// Horizontal speed points away from the centre column and is scaled by a
						// random factor, while the vertical speed is a fixed -2 downward.
						double velx = i < ux ? -0.6 : 0.6;
						double velz = j < uz ? -0.6 : 0.6;
						wpe.setDeltaMovement(random.nextDouble()*velx, -2, random.nextDouble()*velz);
						// Each candidate is kept with probability REALM_DIMENSION_SPAWN_CHANCE,
						// but its random draws have already been used even when it is dropped.
						if (random.nextDouble() < MTConfig.REALM_DIMENSION_SPAWN_CHANCE) {
							spawns.add(wpe);
						}
					}
				}
			}
		}
		// Weapons are only added on a server level; otherwise the collected list is discarded.
		spawns.forEach((weapon) -> {
			if (world instanceof ServerLevel) {
				chunk.addEntity(weapon);
				((ServerLevel)world).addFreshEntity(weapon);
			}
		});
	}
	public static Item getItemFromName(String s, Level level) {
		// Returns null when no item is registered under the name, and spawnSwords logs that case.
		Identifier r = Identifier.parse(s);
		return level.registryAccess().
		lookupOrThrow(Registries.ITEM).
		get(r).
		map((reference) -> {
			return reference.value();
		}).orElse(null);
	}
	
	public static void innerRealmChunkUnload(ChunkEvent.Unload event) {
	}
	public static void innerRealmChunkLoad(ChunkEvent.Load event) {
		Level world = ((LevelChunk)event.getChunk()).getLevel();
		if (world != null && !world.isClientSide() && inRealm(world)) {
			ChunkAccess c = event.getChunk();
			// Uses the centre of the chunk as the grid origin; for example chunk x 2 gives block x
			// 40.
			int x = (c.getPos().x()*16)+8;
			int z = (c.getPos().z()*16)+8;
			int y = 100;
			// One grid step each side of the chunk centre, spaced by REALM_DIMENSION_SPAWN_RATE.
			spawnSwords(new BlockPos(x,y,z),world,c,1, MTConfig.REALM_DIMENSION_SPAWN_RATE);
		}
		
	}
	public static boolean innerRealmLivingFall(LivingFallEvent event) {
		boolean ret = false;
		// Returns true for any entity on the server while it is inside the realm.
		if (!event.getEntity().level().isClientSide() && inRealm(event.getEntity().level())) {
			ret = true;
		}
		return ret;
	}
	public static void innerRealmLivingHurt(Entity e) {
		if (e instanceof ServerPlayer && inRealm(e.level())) {
			IArcana arcana = Utils.getPlayerArcana((Player)e);
			// An enemy that is not a player in the level is searched for as a living entity in a
			// cube 500 blocks each way. If it is not found, the link is dropped.
			if (arcana.getEnemy() != null && e.level().getPlayerByUUID(arcana.getEnemy()) == null) {
				//check nearby living entities
				boolean flag = true;
				double range = 500.0;
				List<LivingEntity> lst = e.level().getEntitiesOfClass(LivingEntity.class, new AABB(Vec3.atCenterOf(e.blockPosition().offset(-((int)range),-((int)range),-((int)range))),Vec3.atCenterOf(e.blockPosition().offset(((int)range),((int)range),((int)range)))), new Predicate<LivingEntity>() {
					@Override
					public boolean apply(@Nullable LivingEntity e) {
						return e != null && e.getUUID().equals(arcana.getEnemy());
					}
				});
				flag = lst.isEmpty();
				
				if (flag) {
					arcana.setEnemy(null);
				}
			}
			
			// With no enemy left, a hurt player is sent to the saved return dimension, or to the
			// overworld if that is missing or is the realm itself. The position is the saved one,
			// else the sleeping position, else the origin.
			if (arcana.getEnemy() == null) {
				BlockPos pos = arcana.getPlayerSavedSpawn();
				String dimension = (arcana.getPlayerOldDimension() != null && !arcana.getPlayerOldDimension().equals(realm.toString())) ? arcana.getPlayerOldDimension() : EffectUtil.getOverworld().toString();
				if (pos == null) {
					pos = ((Player)e).getSleepingPos().orElse(new BlockPos(0,0,0));
				}
				SelvitecArcanaTeleporter.teleport(e, pos.getX(), pos.getY(), pos.getZ(), Identifier.parse(dimension));
			}
		}
	}
}
