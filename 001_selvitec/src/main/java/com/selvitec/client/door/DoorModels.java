package com.selvitec.client.door;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.door.SelvitecDoorKind;
import com.selvitec.door.SelvitecDoors;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.model.loading.v1.ExtraModelKey;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.SimpleUnbakedExtraModel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Extra block-state models for every door half and hinge side and for every hatch, loaded from
 * {@code block/door/} in the mod's namespace and looked up by name once baked.
 */
public final class DoorModels {
    /**
     * Filled only when models load. Until then every lookup finds no key and returns null.
     */
    private static final Map<String, ExtraModelKey<BlockStateModel>> KEYS = new HashMap<>();

    private DoorModels() {}

    /**
     * The same string names both the key and the model file. For example, a kind with id "x",
     * lower half, left hinge gives "x_lower_left".
     */
    private static String name(SelvitecDoorKind kind, DoubleBlockHalf half, DoorHingeSide hinge) {
        return kind.id() + "_"
                + (half == DoubleBlockHalf.LOWER ? "lower" : "upper") + "_"
                + (hinge == DoorHingeSide.LEFT   ? "left"  : "right");
    }

    public static void register() {
        // The plugin runs on each model load. Re-adding a name replaces its old key in the map.
        ModelLoadingPlugin.register(context -> {
            for (SelvitecDoorKind kind : SelvitecDoors.KINDS) {
                for (DoubleBlockHalf half : DoubleBlockHalf.values()) {
                    for (DoorHingeSide hinge : DoorHingeSide.values()) {
                        String name = name(kind, half, hinge);
                        ExtraModelKey<BlockStateModel> key =
                                ExtraModelKey.create(() -> "selvitec door " + name);
                        KEYS.put(name, key);
                        // Each model is read from block/door/<name> in the mod's namespace.
                        context.addModel(key, SimpleUnbakedExtraModel.blockStateModel(
                                SelvitecMaxMod.id("block/door/" + name)));
                    }
                }
            }
            // Only kinds listed in HATCHES get a hatch model; for any other kind, hatch returns
            // null.
            for (SelvitecDoorKind kind : SelvitecDoors.HATCHES) {
                String name = kind.id() + "_hatch";
                ExtraModelKey<BlockStateModel> key = ExtraModelKey.create(() -> "selvitec hatch " + name);
                KEYS.put(name, key);
                context.addModel(key, SimpleUnbakedExtraModel.blockStateModel(
                        SelvitecMaxMod.id("block/door/" + name)));
            }
        });
    }

    /** The hatch model, or null if none was registered for this kind. */
    static BlockStateModel hatch(SelvitecDoorKind kind) {
        ExtraModelKey<BlockStateModel> key = KEYS.get(kind.id() + "_hatch");
        return key == null ? null : Minecraft.getInstance().getModelManager().getModel(key);
    }

    /** The model for one door half and hinge side, or null if none was registered for it. */
    static BlockStateModel part(SelvitecDoorKind kind, DoubleBlockHalf half, DoorHingeSide hinge) {
        ExtraModelKey<BlockStateModel> key = KEYS.get(name(kind, half, hinge));
        return key == null ? null : Minecraft.getInstance().getModelManager().getModel(key);
    }
}
