// Stand-in for GeckoLib's DataTicket: a typed key for data carried in a GeckoLib render state.
package com.geckolib.constant.dataticket;

public final class DataTicket<D> {
    private final String id;
    private final Class<? extends D> objectType;

    private DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
        this.objectType = objectType;
    }

    public static <D> DataTicket<D> create(String id, Class<? extends D> objectType) {
        return new DataTicket<>(id, objectType);
    }

    public String id() {
        return id;
    }

    public Class<? extends D> objectType() {
        return objectType;
    }

    @Override
    public String toString() {
        return "DataTicket[" + id + "]";
    }
}
