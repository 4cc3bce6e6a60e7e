package com.selvitec.cinematic.client;

import com.selvitec.cinematic.net.AtStationPayload;
import com.selvitec.cinematic.net.EnchantDisplayPayload;
import com.selvitec.cinematic.net.EnchantFxPayload;
import com.selvitec.cinematic.net.FurnaceContentsPayload;
import com.selvitec.cinematic.net.FurnaceStatePayload;
import com.selvitec.cinematic.net.MenuDisplayPayload;
import com.selvitec.cinematic.net.MenuFxPayload;
import com.selvitec.cinematic.net.SessionClosePayload;
import com.selvitec.cinematic.net.TableContentsPayload;
import com.selvitec.cinematic.station.StationKind;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** Hands each payload from the server to the client state it feeds. Runs on the client thread. */
public final class ClientPayloads {
    /** Which station each player is at, by entity id. */
    public static final Map<Integer, StationKind> AT_STATION = new HashMap<>();

    private ClientPayloads() {}

    public static @Nullable StationKind atStation(int entityId) {
        return AT_STATION.get(entityId);
    }

    public static void atStation(AtStationPayload payload) {
        if (payload.pos().isPresent()) AT_STATION.put(payload.entityId(), payload.kind());
        else AT_STATION.remove(payload.entityId());
    }

    public static void tableContents(TableContentsPayload payload) {
        ClientTables.apply(payload);
    }

    public static void furnaceContents(FurnaceContentsPayload payload) {
        ClientFurnaces.apply(payload);
    }

    /** The counters only matter to the furnace being worked here. */
    public static void furnaceState(FurnaceStatePayload payload) {
        FurnaceStation station = Scene.station(FurnaceStation.class);
        if (station != null && station.pos.equals(payload.pos())) station.applyState(payload);
    }

    public static void enchantDisplay(EnchantDisplayPayload payload) {
        ClientEnchants.apply(payload);
    }

    public static void enchantFx(EnchantFxPayload payload) {
        ClientEnchants.flash(payload.pos());
    }

    public static void menuDisplay(MenuDisplayPayload payload) {
        ClientMenus.apply(payload);
    }

    /** Shelf cues fly books; a taken result plays a move; anything else is a use beat. */
    public static void menuFx(MenuFxPayload payload) {
        if (payload.kind() == StationKind.CHISELED_BOOKSHELF) ShelfBooks.cue(payload);
        else if (payload.cue() == MenuFxPayload.Cue.MOVE) ClientMenus.move(payload);
        else ClientMenus.fx(payload);
    }

    /** The server ended the session: the scene walks out without answering. */
    public static void close(SessionClosePayload payload) {
        if (Scene.active()) Scene.serverClosed();
    }

    public static void clear() {
        AT_STATION.clear();
    }
}
