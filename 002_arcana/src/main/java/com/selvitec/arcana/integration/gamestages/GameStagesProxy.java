/*
 * Stage checks with fixed answers: reachedStage is always true and reachedStageDefaultFalse is
 * always false, whatever the player or stage.
 */
package com.selvitec.arcana.integration.gamestages;

import net.minecraft.server.level.ServerPlayer;

public class GameStagesProxy {

	public boolean reachedStage(ServerPlayer player, String stageName) { return true; }

	public boolean reachedStageDefaultFalse(ServerPlayer player, String stageName) {return false; }
}
