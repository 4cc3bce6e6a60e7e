/*
 * Converts ArcanaSavedData to and from one CompoundTag. writeNBT emits spawns and contracts as
 * nested compounds under fixed list keys and each fiction as a numbered top-level entry, and
 * readNBT walks the same layout back into the instance's maps. ArcanaSavedData.CODEC calls both,
 * so the key constants here define the saved format, and renaming any of them leaves data stored
 * under the old key unread.
 */
package com.selvitec.arcana.dataattachments.worldsave;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;

public class WorldArcanaStorage {



    public static final String innerRealmPlayers = "selvitec_INNER_REALM_PLAYER_LIST";

    public static final String realmPlayerID = "selvitec_INNER_REALM_PLAYER_ID";
    public static final String realmPlayerSpawnX = "selvitec_INNER_REALM_PLAYER_SPAWN_X";
    public static final String realmPlayerSpawnY = "selvitec_INNER_REALM_PLAYER_SPAWN_Y";
    public static final String realmPlayerSpawnZ = "selvitec_INNER_REALM_PLAYER_SPAWN_Z";


    public static final String contractPlayers = "selvitec_CONTRACT_PLAYER_LIST";

    public static final String contractPlayerIDA = "selvitec_CONTRACT_PLAYER_A";
    public static final String contractPlayerIDB = "selvitec_CONTRACT_PLAYER_B";

    public static CompoundTag writeNBT(ArcanaSavedData instance)

        {
            CompoundTag compound = new CompoundTag();
            CompoundTag reality = new CompoundTag();

            int index = 0;
            for (UUID playerId : instance.getAllSpawns().keySet())
            {
                BlockPos pos = instance.getAllSpawns().get(playerId);
                // Entries with a null position are skipped, and the index advances only for
                // written entries, so the keys stay consecutive.
                if (pos != null)
                {
                    final CompoundTag playerTag = new CompoundTag();
                    playerTag.store(realmPlayerID, UUIDUtil.CODEC,playerId);
                    playerTag.putInt(realmPlayerSpawnX,pos.getX());
                    playerTag.putInt(realmPlayerSpawnY,pos.getY());
                    playerTag.putInt(realmPlayerSpawnZ,pos.getZ());
                    // Entry keys are only labels; readNBT iterates every key of this compound
                    // rather than parsing the numbers.
                    reality.put("selvitec_PLAYER_ID_"+index, playerTag);
                    index++;
                }
            }

            compound.put(innerRealmPlayers, reality);

            CompoundTag contracts = new CompoundTag();

            CompoundTag contractTag = null;
            int contractIndex = 0;
            // Because contracts are held in both directions, each pair produces two entries here,
            // A-B and B-A for one contract.
            for (UUID playerA : instance.getPlayerContracts().keySet())
            {
                for (UUID playerB : instance.getPlayerContracts().get(playerA))
                {
                    contractTag = new CompoundTag();
                    contractTag.store(contractPlayerIDA,UUIDUtil.CODEC,playerA);
                    contractTag.store(contractPlayerIDB,UUIDUtil.CODEC,playerB);
                    contracts.put("selvitec_CONTRACT_ID_"+contractIndex, contractTag);
                    contractIndex++;
                }
            }

            compound.put(contractPlayers, contracts);

            int fictionIndex = 0;
            for (FictionData d : instance.playerCreations.keySet())
            {
                // Fictions go at the top level with consecutive indices starting at 0, which
                // readNBT relies on to find them.
                compound.put("selvitec_STORED_FICTION_"+fictionIndex,d.toNBT());
                fictionIndex++;
            }

            return compound;
        }


        /**
         * Adds to the instance's existing maps rather than replacing them, and skips any section
         * that is absent.
         */
        public static void readNBT(ArcanaSavedData instance, CompoundTag nbt)
        {

            if (nbt.contains(innerRealmPlayers))
            {
                CompoundTag reality = nbt.getCompound(innerRealmPlayers).orElse( new CompoundTag());

                for (String key : reality.keySet()) {
                    CompoundTag playerTag = reality.getCompound(key).orElse(null);
                    if (playerTag != null && playerTag.contains(realmPlayerID)) {
                        UUID uuid = playerTag.read(realmPlayerID,UUIDUtil.CODEC).orElse(null);
                        if (uuid != null) {
                            // A missing coordinate defaults to 0.
                            BlockPos pos = new BlockPos(playerTag.getIntOr(realmPlayerSpawnX,0),playerTag.getIntOr(realmPlayerSpawnY,0),playerTag.getIntOr(realmPlayerSpawnZ,0));
                            instance.getAllSpawns().put(uuid, pos);
                        }
                    }
                }
            }

            if (nbt.contains(contractPlayers))
            {
                CompoundTag contracts = nbt.getCompound(contractPlayers).orElse( new CompoundTag());

                for (String key : contracts.keySet()) {
                    CompoundTag contractTag = contracts.getCompound(key).orElse(null);
                    if (contractTag != null && contractTag.contains(contractPlayerIDA) && contractTag.contains(contractPlayerIDB)) {
                        UUID uuidA = contractTag.read(contractPlayerIDA,UUIDUtil.CODEC).orElse(null);
                        UUID uuidB = contractTag.read(contractPlayerIDB,UUIDUtil.CODEC).orElse(null);
                        if (uuidA != null && uuidB != null) {
                            // Both directions are put again; the multimap keeps one copy of each
                            // pair, so the two entries written per contract collapse back to one
                            // pair in each direction.
                            instance.getPlayerContracts().put(uuidA,uuidB);
                            instance.getPlayerContracts().put(uuidB,uuidA);
                        }
                    }
                }
            }

            int index = 0;
            // Reads consecutive indices and stops at the first missing one, so a gap would drop
            // every later fiction; the creator UUID saved with each fiction becomes its map value.
            while(nbt.contains("selvitec_STORED_FICTION_"+index))
            {
                nbt.getCompound("selvitec_STORED_FICTION_"+index).map(FictionData::fromNBT).ifPresent(d -> {
                    instance.playerCreations.put(d,d.uuid);
                });

                index++;
            }
        }

}
