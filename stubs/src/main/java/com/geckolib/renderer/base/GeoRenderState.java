// Stand-in for GeckoLib's GeoRenderState: render states (entity ones included) carry GeckoLib data by ticket.
package com.geckolib.renderer.base;

import com.geckolib.constant.dataticket.DataTicket;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public interface GeoRenderState {
    /** Storage of each state's data (the state's identity is its key). */
    final class Data {
        private static final Map<GeoRenderState, Map<DataTicket<?>, Object>> BY_STATE =
                Collections.synchronizedMap(new WeakHashMap<>());

        private Data() {
        }

        static Map<DataTicket<?>, Object> of(GeoRenderState state) {
            return BY_STATE.computeIfAbsent(state, s -> new HashMap<>());
        }
    }

    /** A plain state for renderers that have no Minecraft render state of their own (items). */
    class Impl implements GeoRenderState {
    }

    default <D> void addGeckolibData(DataTicket<D> ticket, D data) {
        Data.of(this).put(ticket, data);
    }

    default boolean hasGeckolibData(DataTicket<?> ticket) {
        return Data.of(this).containsKey(ticket);
    }

    @SuppressWarnings("unchecked")
    default <D> D getGeckolibData(DataTicket<D> ticket) {
        return (D) Data.of(this).get(ticket);
    }

    default <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D defaultValue) {
        D value = getGeckolibData(ticket);
        return value != null ? value : defaultValue;
    }

    default Map<DataTicket<?>, Object> getDataMap() {
        return Data.of(this);
    }
}
