/*
 * Routes profile-slot reads and changes for a station kind to the layout set that kind uses: TABLE
 * to TableLayouts, FURNACE, SMOKER and BLAST_FURNACE to FurnaceLayouts, SMITHING and CARTOGRAPHY
 * to SurfaceLayouts, and every other kind to SpatialLayouts.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;

import net.minecraft.network.chat.Component;

/**
 * Cross-station access to the saved layout profile slot. These accessors route
 * to whichever layout set a station kind uses.
 */
final class LayoutProfiles {

    private LayoutProfiles() {}

    static Component name(StationKind kind) {
        return Component.translatable("selvitec.cinematic.configuration." + Settings.key(kind));
    }

    static Component value(int selected) {
        // Slots are zero-based, so slot 0 is shown as profile 1.
        return TableGridEditor.text("profile", selected + 1);
    }

    static int selected(StationKind kind) {
        return switch (kind) {
            case TABLE -> TableLayouts.selected();
            case FURNACE, SMOKER, BLAST_FURNACE -> FurnaceLayouts.selected(kind);
            case SMITHING, CARTOGRAPHY -> SurfaceLayouts.selected(kind);
            default -> SpatialLayouts.selected(kind);
        };
    }

    /**
     * Only slots 0 to 2 are accepted; choosing the slot already selected reports success without
     * saving, otherwise the set's current profiles and the new slot go to that set's save and its
     * result is returned.
     */
    static boolean select(StationKind kind, int slot) {
        if (slot < 0 || slot >= 3) {
            return false;
        }
        if (slot == selected(kind)) {
            return true;
        }
        return switch (kind) {
            case TABLE -> TableLayouts.save(TableLayouts.profiles(), slot);
            case FURNACE, SMOKER, BLAST_FURNACE ->
                    FurnaceLayouts.save(kind, FurnaceLayouts.profiles(kind), slot);
            case SMITHING, CARTOGRAPHY ->
                    SurfaceLayouts.save(kind, SurfaceLayouts.profiles(kind), slot);
            default -> SpatialLayouts.save(kind, SpatialLayouts.profiles(kind), slot);
        };
    }
}
