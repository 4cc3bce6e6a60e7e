// Stand-in for Minecraft's RegistryOps: another format's ops, carrying the registries that codecs of registry entries need.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;

/**
 * Minecraft's RegistryOps also gives codecs a registry's owner and entry lookup by key; this stub
 * offers neither and only hands back the provider through registries().
 */
public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider registries;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>(delegate, registries);
    }

    public HolderLookup.Provider registries() {
        return registries;
    }

    @Override public T empty() { return delegate.empty(); }
    @Override public T createNumeric(Number value) { return delegate.createNumeric(value); }
    @Override public T createString(String value) { return delegate.createString(value); }
    @Override public T createList(Stream<T> values) { return delegate.createList(values); }
    @Override public T createMap(Map<T, T> values) { return delegate.createMap(values); }
    @Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    @Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    @Override public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
    @Override public DataResult<Stream<Pair<T, T>>> getMapValues(T input) { return delegate.getMapValues(input); }
    @Override public T createBoolean(boolean value) { return delegate.createBoolean(value); }
    @Override public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
    @Override public T createInt(int value) { return delegate.createInt(value); }
    @Override public T createLong(long value) { return delegate.createLong(value); }
    @Override public T createFloat(float value) { return delegate.createFloat(value); }
    @Override public T createDouble(double value) { return delegate.createDouble(value); }
    @Override public T createByte(byte value) { return delegate.createByte(value); }
    @Override public T createShort(short value) { return delegate.createShort(value); }
    @Override public DataResult<Map<String, T>> getMap(T input) { return delegate.getMap(input); }

    /** Copies a tree into another format as the wrapped format does it. */
    @Override
    public <U> U convertTo(DynamicOps<U> out, T input) {
        return delegate.convertTo(out, input);
    }
}
