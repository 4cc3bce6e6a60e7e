/*
 * Stores a player's per-spell integer lists in a concurrent map seeded from
 * ArcanaSettings.getIntDefaults, so a new instance answers every spell with its default list.
 */
package com.selvitec.arcana.dataattachments.settingsarcana;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsArcana implements ISettingsArcana{
    // Per-spell color settings, keyed by spell ordinal, starting from ArcanaSettings.getIntDefaults
    public ConcurrentHashMap<Integer, List<Integer>> intsettings;
    {
        intsettings = ArcanaSettings.getIntDefaults();
    }

    @Override
    public void setIntSettings(int spell, List<Integer> lst) {
        intsettings.put(spell, lst);
    }

    @Override
    public void copyArcana(ISettingsArcana arcana) {
        // Starts again from defaults, then overwrites only the default keys with the source's
        // lists. Keys the source holds beyond the defaults are not carried over, and a null source
        // leaves plain defaults.
        intsettings = ArcanaSettings.getIntDefaults();
        if (arcana != null) {
            for (Integer i : intsettings.keySet()) {
                setIntSettings(i, arcana.getIntSettings(i));
            }
        }
    }

    @Override
    public List<Integer> getIntSettings(int spell) {
        return intsettings.get(spell);
    }

    @Override
    public Set<Integer> getIntSettingsKeySet() {
        return intsettings.keySet();
    }
}
