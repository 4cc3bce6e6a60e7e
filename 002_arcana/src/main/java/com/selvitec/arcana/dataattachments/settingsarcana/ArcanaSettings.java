/*
 * Holds the spell list and the per-spell integer defaults, and resolves a player's settings
 * against those defaults. Each spell is identified by its enum ordinal, which keys both the
 * default map and the player's ISettingsArcana map. getIntSettings reads the player's list, pads
 * it from the defaults and falls back to the defaults on any failure. updateClientArcana sends the
 * player's whole settings object to that client.
 */
package com.selvitec.arcana.dataattachments.settingsarcana;

import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.SettingsArcanaPacket;
import com.selvitec.arcana.util.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class ArcanaSettings {
    /**
     * The ordinals are the keys persisted by SettingsArcanaStorage, so inserting or reordering
     * constants moves saved settings onto different spells.
     */
    public enum Spell {SEVENFOLD_BLOOM,
        HEX_BOLT,
        HOARD_WEAPONS, HOARD_CHAINS,
        MISTMOTHER, MISTMOTHER_BALL,
        MYSTIC_STAFF_BIG,MYSTIC_STAFF_BEAM, MYSTIC_STAFF_AOE,
        WEAPON_PROJECTILE,
        MATCHLOCK,
        PLAYWRIGHT_BOOK,PLAYWRIGHT_MAGIC,
        ABYSSAL_BOOK,ABYSSAL_MAGIC}

    /**
     * Contains all fifteen spells; hasPrimary checks membership here.
     */
    public static HashSet<Spell> primaryColor = new HashSet<>(Arrays.asList(Spell.SEVENFOLD_BLOOM,
            Spell.HEX_BOLT,
            Spell.HOARD_WEAPONS,Spell.HOARD_CHAINS,
            Spell.MISTMOTHER, Spell.MISTMOTHER_BALL,
            Spell.MYSTIC_STAFF_BIG,Spell.MYSTIC_STAFF_BEAM, Spell.MYSTIC_STAFF_AOE,
            Spell.WEAPON_PROJECTILE,
            Spell.MATCHLOCK,
            Spell.PLAYWRIGHT_BOOK,Spell.PLAYWRIGHT_MAGIC
            ,Spell.ABYSSAL_BOOK,Spell.ABYSSAL_MAGIC));

    /**
     * Holds nine of the fifteen spells; hasSecondary checks membership here.
     */
    public static HashSet<Spell> secondaryColor = new HashSet<>(Arrays.asList(Spell.SEVENFOLD_BLOOM,
            Spell.HEX_BOLT,
            Spell.MISTMOTHER_BALL,
            Spell.WEAPON_PROJECTILE,
            Spell.MATCHLOCK
            ,Spell.PLAYWRIGHT_BOOK,Spell.PLAYWRIGHT_MAGIC
            ,Spell.ABYSSAL_BOOK,Spell.ABYSSAL_MAGIC));

    /**
     * Every getIntDefaults call replaces this with a brand-new map.
     */
    public static ConcurrentHashMap<Integer, List<Integer>> intsettings;

    /**
     * Returns a ConcurrentHashMap with Integer Settings being mapped to their default, business-as-usual Values.
     */
    public static ConcurrentHashMap<Integer, List<Integer>> getIntDefaults() {
        // Building a fresh map on each call lets callers change the returned map without affecting
        // one another. The lists inside come from Arrays.asList and are fixed-size, so calling add
        // on them throws.
        intsettings = new ConcurrentHashMap<>();
        intsettings.put(Spell.SEVENFOLD_BLOOM.ordinal(),Arrays.asList(255, 94, 204, 255, 94, 204));
        intsettings.put(Spell.HEX_BOLT.ordinal(),Arrays.asList(216, 0,0,0,0,0));
        intsettings.put(Spell.HOARD_WEAPONS.ordinal(),Arrays.asList(255, 255, 150, 0,0,0));
        intsettings.put(Spell.HOARD_CHAINS.ordinal(),Arrays.asList(244, 237, 64, 0,0,0));
        intsettings.put(Spell.MISTMOTHER.ordinal(),Arrays.asList(255, 50, 50, 0,0,0));
        intsettings.put(Spell.MISTMOTHER_BALL.ordinal(),Arrays.asList(150, 0, 0, 0,0,0));
        intsettings.put(Spell.MYSTIC_STAFF_BIG.ordinal(),Arrays.asList(224, 64, 0, 0,0,0));
        intsettings.put(Spell.MYSTIC_STAFF_AOE.ordinal(),Arrays.asList(166, 125, 224, 0,0,0));
        intsettings.put(Spell.MYSTIC_STAFF_BEAM.ordinal(),Arrays.asList(140, 82, 191, 0,0,0));
        intsettings.put(Spell.WEAPON_PROJECTILE.ordinal(),Arrays.asList(179, 255, 255, 179, 255, 255));
        intsettings.put(Spell.MATCHLOCK.ordinal(),Arrays.asList(255, 255, 179, 255, 255, 255));
        intsettings.put(Spell.PLAYWRIGHT_BOOK.ordinal(),Arrays.asList(69, 5, 171, 196, 170, 149));
        intsettings.put(Spell.PLAYWRIGHT_MAGIC.ordinal(),Arrays.asList(100, 49, 181, 173, 122, 255));
        intsettings.put(Spell.ABYSSAL_BOOK.ordinal(),Arrays.asList(0, 51, 64, 90,90,90));
        intsettings.put(Spell.ABYSSAL_MAGIC.ordinal(),Arrays.asList(100, 255, 255, 100, 255, 255));
        return intsettings;
    }

    public static boolean hasPrimary(Spell spell) {
        return primaryColor.contains(spell);
    }
    public static boolean hasSecondary(Spell spell) {return secondaryColor.contains(spell);}

    public static List<Integer> getIntSettings(Player player, Spell spell) {
        ISettingsArcana settings = Utils.getSettingsArcana(player);
        if (settings != null) {
            try{
                List<Integer> ret = settings.getIntSettings(spell.ordinal());
                List<Integer> defaults = getIntDefaults().get(spell.ordinal());
                // A shorter stored list is padded in place from the tail of the defaults. For
                // example, a stored [255, 94, 204] for SEVENFOLD_BLOOM gets indices 3 to 5
                // appended and becomes [255, 94, 204, 255, 94, 204]. A list of equal or greater
                // length is returned unchanged.
                if (ret.size() < defaults.size()) {
                    for(int i = ret.size(); i < defaults.size(); ++i) {
                        ret.add(defaults.get(i));
                    }
                }
                return ret;
            } catch (Exception ignored) {}
        }
        // Any caught exception also ends here, such as a null list for a spell with no entry or an
        // add on a fixed-size list. It yields the full default list.
        return getIntDefaults().get(spell.ordinal());}

    public static void updateClientArcana(ServerPlayer player) {
        // Does nothing for a null player or a player without settings. Otherwise it sends the
        // entire settings object in one packet.
        if (player!=null) {
            ISettingsArcana arcana = Utils.getSettingsArcana(player);
            if (arcana!=null) {
                PacketHandler.sendTo(player, new SettingsArcanaPacket(arcana));
            }
        }
    }
}
