package com.selvitec.arcana.tile.exchange;

import com.selvitec.arcana.dataattachments.worldsave.ArcanaSavedData;
import com.selvitec.arcana.tile.ArcaneCircleTickingTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.util.Utils;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The covenant circle. When its caster and another player stand on it together, the two are bound
 * by a contract, kept in the world data: from then on each one's spells, wards and circles spare
 * the other.
 */
public class ContractArcaneCircleTileEntity extends ArcaneCircleTickingTileEntity {

    public ContractArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.contract.get(), pos, state);
    }

    @Override
    public int blockCycle() {
        return 20;
    }

    @Override
    public void arcaneCircleTick(Level level, BlockPos pos, BlockState state, ArcaneCircleTickingTileEntity blockEntity) {
        UUID caster = getCasterUUID();
        ArcanaSavedData save = Utils.getWorldArcana(level);
        if (caster == null || save == null) {
            return;
        }
        java.util.List<Player> standing = level.getEntitiesOfClass(Player.class, new AABB(pos).expandTowards(0, 1, 0), Entity::isAlive);
        if (standing.stream().noneMatch(p -> caster.equals(p.getUUID()))) {
            return;
        }
        for (Player other : standing) {
            if (!caster.equals(other.getUUID()) && save.addContractIfNotExists(caster, other.getUUID())) {
                Player casterPlayer = getCaster();
                Component bound = Component.literal(casterPlayer.getDisplayName().getString() + " and " + other.getDisplayName().getString()
                        + " are bound by covenant.").withStyle(ChatFormatting.GOLD);
                casterPlayer.sendSystemMessage(bound);
                other.sendSystemMessage(bound);
            }
        }
    }

    /**
     * Whether the caster's spells spare {@code target}: the caster, what the caster owns (a
     * familiar) and the caster's covenant partners are immune. A client has no covenants, so there
     * only the first two count.
     */
    public static boolean isImmuneToSpell(Level level, UUID casterUUID, Entity target) {
        if (casterUUID == null || target == null) {
            return false;
        }
        if (casterUUID.equals(target.getUUID())) {
            return true;
        }
        if (target instanceof OwnableEntity owned && owned.getOwnerReference() != null
                && casterUUID.equals(owned.getOwnerReference().getUUID())) {
            return true;
        }
        ArcanaSavedData save = level == null ? null : Utils.getWorldArcana(level);
        return save != null && save.doesContractExist(casterUUID, target.getUUID());
    }

    /** The client's view of whether the player's spells spare {@code target}. */
    public static boolean isImmuneToSpellClient(Player player, Entity target) {
        return isImmuneToSpell(player.level(), player.getUUID(), target);
    }
}
