/*
 * Maps spell ordinals to integer lists, with key enumeration and bulk copy, as ArcanaSettings and
 * SettingsArcanaStorage use it.
 */
package com.selvitec.arcana.dataattachments.settingsarcana;

import java.util.List;
import java.util.Set;

public interface ISettingsArcana {
     List<Integer> getIntSettings(int spell);

    void setIntSettings(int spell, List<Integer> provided);

    Set<Integer> getIntSettingsKeySet();

    void copyArcana(ISettingsArcana settings_arcana);
}
