/*
 * Keys the cache in PackSyncPayload; each constant is sent by ordinal, so the order of the
 * constants matters.
 */
package com.selvitec.ultrafast.network;

public enum DataType {
    CONSUMABLE_INDEX,
    THROWABLE_INDEX,
    MELEE_INDEX,
}
