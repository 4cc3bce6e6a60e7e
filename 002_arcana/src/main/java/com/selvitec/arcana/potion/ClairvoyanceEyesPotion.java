/*
 * For a player with the clairvoyance effect, finds the pathfinding mobs in a configured cube
 * around them that have an unfinished, non-empty path. Their ids and paths go to that player in
 * one packet.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.networking.EntityPathPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.util.EffectUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ClairvoyanceEyesPotion extends EyesPotion {

	public static ConcurrentHashMap<PathfinderMob, Path> predictionMap = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<PathfinderMob, CompoundTag> entityNBTMap = new ConcurrentHashMap<>();
	public static Iterator<PathfinderMob> iterator = null;

	protected ClairvoyanceEyesPotion() {
		super(ModEffects.getColorNumber(59, 204, 209));
	}

	public static void clairvoyanceEyesPlayerTick(Player player) {
		int range = MTConfig.CLAIRVOYANCE_RANGE;
		Level world = player.level();

		// Corners are block centres range blocks away on each axis; a range of 32 spans 64 blocks
		// per side.
		AABB aabb = new AABB(Vec3.atCenterOf(player.blockPosition().offset(-range, -range, -range)),
				Vec3.atCenterOf(player.blockPosition().offset(range, range, range)));
		if (EffectUtil.hasBuff(player, ModEffects.CLAIRVOYANCE.getDelegate())) {
			List<PathfinderMob> lst = world.getEntitiesOfClass(PathfinderMob.class, aabb);
			ArrayList<Integer> entities = new ArrayList<>();
			ArrayList<Path> paths = new ArrayList<>();
			Path p;
			for (PathfinderMob e : lst) {
				p = e.getNavigation().getPath();
				// Null, empty and finished paths are skipped. The two lists are filled together,
				// so id i belongs with path i.
				if (p != null && p.getNodeCount() > 0 && !p.isDone()) {
					entities.add(e.getId());
					paths.add(p);
				}
			}
			// The cast requires the player to be a ServerPlayer.
			PacketHandler.sendTo((ServerPlayer) player, new EntityPathPacket(entities, paths));
		}
	}

}
