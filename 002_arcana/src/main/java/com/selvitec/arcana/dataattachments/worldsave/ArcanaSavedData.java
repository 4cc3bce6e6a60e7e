/*
 * Holds the world-wide saved state for three kinds of player data: an inner-realm spawn position
 * per player UUID, two-way contracts between pairs of players, and a registry of written fictions
 * mapped to their creator. WorldArcana obtains the single instance through the server's data
 * storage using TYPE. CODEC converts it to and from one CompoundTag through WorldArcanaStorage.
 * The mutating methods call setDirty after a change so the game writes the state back on its next
 * save; direct edits to the exposed maps are not marked this way. Fiction creation charges mana
 * through PlayerManaManager and builds the playwright item with its arcana component and colours.
 */
package com.selvitec.arcana.dataattachments.worldsave;

import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultimap;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;
import com.selvitec.arcana.datacomponents.fiction.FictionArcana;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.playwright.WrittenEvaluation;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.util.AltChecker;
import com.selvitec.arcana.util.PlayerHelp;
import com.selvitec.arcana.util.Utils;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class ArcanaSavedData extends SavedData

{
    /**
     * Decoding builds an empty instance and fills it through WorldArcanaStorage.readNBT; encoding
     * writes the whole state as one tag with WorldArcanaStorage.writeNBT.
     */
    public static final Codec<ArcanaSavedData> CODEC = CompoundTag.CODEC.xmap(ArcanaSavedData::load, WorldArcanaStorage::writeNBT);
    /**
     * Registers the data under the id selvitec:selvitec_world, with the no-argument constructor
     * supplying the empty state for a world that has none saved yet; no data-fixer type is given.
     */
    public static final SavedDataType<ArcanaSavedData> TYPE = new SavedDataType<ArcanaSavedData>(Identifier.fromNamespaceAndPath("selvitec", "selvitec_world"), ArcanaSavedData::new, CODEC, null);

    /**
     * Spawn position per player UUID; changePlayerSpawn drops null input before it reaches this
     * map, which as a ConcurrentHashMap rejects null keys and values.
     */
    public ConcurrentHashMap<UUID, BlockPos> innerRealmSpawns = new ConcurrentHashMap<UUID,BlockPos>();
    /**
     * Each contract is stored in both directions, A to B and B to A; as a TreeMultimap the entries
     * are kept sorted and a repeated pair is held once.
     */
    public Multimap<UUID,UUID> playerContracts = TreeMultimap.create();

    /**
     * Maps each stored fiction to its creator's UUID, which matches the fiction's own uuid field
     * both when it is loaded and when it is added.
     */
    public ConcurrentHashMap<FictionData,UUID> playerCreations = new ConcurrentHashMap<FictionData,UUID>();

    public ArcanaSavedData()
    {

    }

    public ArcanaSavedData(ConcurrentHashMap<UUID,BlockPos> innerRealmSpawns, Multimap<UUID,UUID> playerContracts, ConcurrentHashMap<FictionData,UUID> playerCreations)
    {
        this.innerRealmSpawns = innerRealmSpawns;
        this.playerContracts = playerContracts;

        this.playerCreations = playerCreations;
    }


    /**
     * Starts from the empty constructor so the maps already exist before readNBT adds to them.
     */
    private static ArcanaSavedData load(CompoundTag nbt)
    {
        ArcanaSavedData worldData = new ArcanaSavedData();
        WorldArcanaStorage.readNBT(worldData,nbt);
        return worldData;
    }

    public int addFameIfExists(int increase, String text, ServerLevel l)
    {
        return addFameIfExists(increase,text,null, l);
    }
    /**
     * Adds increase to the fame of the first stored fiction whose text matches exactly and returns
     * the new total, or 0 when none matches. When not_me is given, fictions whose creator
     * AltChecker treats as the same player are skipped; passing null, as the three-argument
     * overload does, accepts any creator. Only one entry changes even if several share the text,
     * and which one depends on map iteration order.
     */
    public int addFameIfExists(int increase, String text, UUID not_me, ServerLevel l)
    {
        for (FictionData d : playerCreations.keySet())
        {
            if (d.text.equals(text) && (not_me == null || !AltChecker.isSamePlayer(not_me, d.uuid,l)))
            {
                // A zero increase leaves the data unchanged, so nothing is marked for saving.
                if (increase != 0) setDirty();
                d.fame+= increase;
                return d.fame;
            }
        }
        return 0;
    }

    /**
     * Registers or re-issues a fiction for bookText and returns the resulting playwright stack, or
     * ItemStack.EMPTY when mana is short or the text belongs to someone else. The text is owned by
     * whoever stored it first: the scan finds the oldest stored entry with identical text, and
     * only when there is none is a new fiction evaluated, charged and stored. A caster repeating
     * their own text gets a fresh copy carrying the stored style and fame, and no new entry is
     * added.
     */
    public ItemStack addPlayerFictionIfDifferent(String bookText, UUID caster, WrittenBookContent content, Player player)
    {
        FictionData data = new FictionData();
        data.creationTime = System.currentTimeMillis();
        data.text = bookText;
        data.fame = 0;
        data.uuid = caster;
        data.content = content;

        // Per-caster cap on stored fictions; once it is reached, adding a new one evicts the
        // caster's oldest.
        int CREATION_LIMIT = 10;

        int creations = 0;

        // Both searches start from the new entry, whose timestamp is now, so any older stored
        // entry replaces it; if nothing replaces earliest_for_text, the text is new.
        FictionData earliest_for_caster = data;
        FictionData earliest_for_text = data;

        for (FictionData d : playerCreations.keySet())
        {
            UUID creator = playerCreations.get(d);
            if (creator != null && creator.equals(caster))
            {
                if (d.creationTime < earliest_for_caster.creationTime) earliest_for_caster = d;
                creations++;
            }

            // The length comparison is a cheap filter before the full string comparison.
            if (d.text.length() == data.text.length() && d.text.equals(data.text) && d.creationTime < earliest_for_text.creationTime)
            {
                earliest_for_text = d;
            }
        }

        // Null when earliest_for_text is still the new, unstored entry.
        UUID author = playerCreations.get(earliest_for_text);

        ItemStack stack;

        if (earliest_for_text == data) //this is a new book being created
        {
            int evaluate = WrittenEvaluation.evaluateString(bookText,playerCreations);
            int cost = getCreationCost(evaluate);

            // The item is created only when drainMana returns exactly the cost.
            if (PlayerManaManager.drainMana(player,cost,false,false) == cost)
            {
                stack = new ItemStack(ModItems.playwright.get());
                FictionArcana arcana = Utils.getFictionArcana(stack);
                arcana.setCaster(caster); arcana.setStyle(evaluate); arcana.setFame(0);
                Utils.setFictionArcana(stack,arcana);
                setColors(stack,player,evaluate);
                data.style = evaluate;
                // The count was taken before this insert. Example: a caster with 10 stored
                // fictions adds an 11th, so the oldest is removed first and the count stays at 10.
                if (creations >= CREATION_LIMIT) playerCreations.remove(earliest_for_caster);
                playerCreations.put(data,caster);
                PlayerHelp.sendHelpMessage(player, PlayerHelp.Message.FICTION_CREATED);
                setDirty();
            }
            else
            {
                PlayerHelp.sendHelpMessageReplaced(player, PlayerHelp.Message.FICTION_NOT_ENOUGH_MANA,evaluate,cost);
                stack = ItemStack.EMPTY;
            }
        }
        else if (author != null && author.equals(caster))
        {
            // Recreation charges by the stored style rather than re-evaluating the text.
            int cost = getCreationCost(earliest_for_text.style);

            if (PlayerManaManager.drainMana(player,cost,false,false) == cost)
            {
                stack = new ItemStack(ModItems.playwright.get());
                FictionArcana arcana = Utils.getFictionArcana(stack);
                arcana.setCaster(caster); arcana.setStyle(earliest_for_text.style); arcana.setFame(earliest_for_text.fame);
                Utils.setFictionArcana(stack,arcana);
                setColors(stack,player,earliest_for_text.style);
                PlayerHelp.sendHelpMessage(player, PlayerHelp.Message.FICTION_RECREATED);
                setDirty();
            }
            else
            {
                PlayerHelp.sendHelpMessageReplaced(player, PlayerHelp.Message.FICTION_NOT_ENOUGH_MANA,earliest_for_text.style,cost);
                stack = ItemStack.EMPTY;
            }
        }
        else //this is a player already making something but it isn't theirs
        {
            stack = ItemStack.EMPTY;
            PlayerHelp.sendHelpMessage(player, PlayerHelp.Message.FICTION_NOT_YOURS);
        }

        return stack;
    }

    /**
     * Scales style by the configured multiplier, truncates to int and floors at 0; with a
     * multiplier of 1.5, style 7 costs 10, and any negative style costs 0.
     */
    public int getCreationCost(int style)
    {
        return Math.max(0,(int)(style*MTConfig.PLAYWRIGHT_CREATION_COST));
    }

    /**
     * Negative styles take the abyssal colour settings and others the playwright ones; each
     * settings list is read at indices 0 to 5, so it must hold at least six values.
     */
    public void setColors(ItemStack stack, Player player, int style)
    {
        List<Integer> settings;
        if (style >= 0)
        {
            settings = ArcanaSettings.getIntSettings(player, ArcanaSettings.Spell.PLAYWRIGHT_BOOK);
            Utils.color(stack,settings.get(0),settings.get(1),settings.get(2),settings.get(3),settings.get(4),settings.get(5));
            settings = ArcanaSettings.getIntSettings(player, ArcanaSettings.Spell.PLAYWRIGHT_MAGIC);
            Utils.secondcolor(stack,settings.get(0),settings.get(1),settings.get(2),settings.get(3),settings.get(4),settings.get(5));
        }
        else
        {
            settings = ArcanaSettings.getIntSettings(player, ArcanaSettings.Spell.ABYSSAL_BOOK);
            Utils.color(stack,settings.get(0),settings.get(1),settings.get(2),settings.get(3),settings.get(4),settings.get(5));
            settings = ArcanaSettings.getIntSettings(player, ArcanaSettings.Spell.ABYSSAL_MAGIC);
            Utils.secondcolor(stack,settings.get(0),settings.get(1),settings.get(2),settings.get(3),settings.get(4),settings.get(5));
        }
    }

    public void changePlayerSpawn(UUID uuid, BlockPos pos)
    {
        if (uuid == null || pos == null) return;
        innerRealmSpawns.put(uuid,pos);
        setDirty();
    }

    /**
     * Returns false for null input or for a pair already linked in either direction; otherwise it
     * stores both directions, so doesContractExist and removeContract work whichever order the
     * UUIDs come in.
     */
    public boolean addContractIfNotExists(UUID uuid, UUID otherUuid)
    {
        if (uuid == null || otherUuid == null) return false;
        if (playerContracts.containsEntry(uuid,otherUuid)
                || playerContracts.containsEntry(otherUuid,uuid)) return false;

        playerContracts.put(uuid,otherUuid);
        playerContracts.put(otherUuid,uuid);
        setDirty();
        return true;
    }

    public boolean doesContractExist(UUID uuid, UUID otherUuid)
    {
        if (uuid == null || otherUuid == null || playerContracts == null) return false;
        return (playerContracts.containsEntry(uuid,otherUuid)
                || playerContracts.containsEntry(otherUuid,uuid));
    }


    /**
     * Removes both directions of the pair, and marks the data dirty even when no contract existed.
     */
    public void removeContract(UUID uuid,UUID otherUuid)
    {
        if (playerContracts.containsEntry(uuid,otherUuid))
            playerContracts.remove(uuid,otherUuid);

        if (playerContracts.containsEntry(otherUuid,uuid))
            playerContracts.remove(otherUuid,uuid);

        setDirty();
    }

    /**
     * Returns null for a player with no recorded spawn.
     */
    public BlockPos getPlayerSpawn(UUID uuid)
    {
        return innerRealmSpawns.getOrDefault(uuid,null);
    }

    /**
     * Returns the live map, not a copy; readNBT fills it directly, and writes made through it are
     * not marked dirty here.
     */
    public ConcurrentHashMap<UUID, BlockPos> getAllSpawns()
    {
        return this.innerRealmSpawns;
    }

    public Multimap<UUID, UUID> getPlayerContracts()
    {
        return playerContracts;
    }
}
