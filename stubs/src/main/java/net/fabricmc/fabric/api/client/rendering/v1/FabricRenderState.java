// Stand-in for Fabric's FabricRenderState: render states that carry data mods attach by key.
package net.fabricmc.fabric.api.client.rendering.v1;

public interface FabricRenderState {
    <T> T getData(RenderStateDataKey<T> key);

    <T> void setData(RenderStateDataKey<T> key, T value);

    default <T> T getDataOrDefault(RenderStateDataKey<T> key, T defaultValue) {
        T value = getData(key);
        return value != null ? value : defaultValue;
    }

    default void clearExtraData() {
    }
}
