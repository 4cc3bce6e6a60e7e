package com.selvitec.arcana.enchant;

import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.datacomponents.projectorenchant.ProjectorEnchant;
import com.selvitec.arcana.networking.ProjectorRightClickPacket;
import com.selvitec.arcana.render.enchant.ProjectorValues;
import com.selvitec.arcana.tile.ArcaneCircleProjectorTileEntity;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Armour that carries circle projections: each entry is the settings of a circle projector, and
 * the wearer is drawn with those circles around them.
 */
public class ArcaneCircleProjectorEnchant {

    /**
     * Takes the projector's current settings onto the stack: in place of what it carried
     * (REPLACE), beside it (ADD), or takes them off again (REMOVE, which drops the last entry when
     * none matches). A stack left with no entries loses the enchant.
     */
    public static void setProjectorNBT(ItemStack stack, ArcaneCircleProjectorTileEntity projector, ProjectorRightClickPacket.ARMOR_ACTION action) {
        List<ProjectorValues> entries = Utils.hasProjectorEnchant(stack) ? new ArrayList<>(Utils.getProjectorEnchant(stack).getPv()) : new ArrayList<>();
        ProjectorValues values = copy(projector.pv);
        switch (action) {
            case REPLACE -> {
                entries.clear();
                entries.add(values);
            }
            case ADD -> entries.add(values);
            case REMOVE -> {
                if (!entries.remove(values) && !entries.isEmpty()) {
                    entries.remove(entries.size() - 1);
                }
            }
        }
        if (entries.isEmpty()) {
            stack.remove(DataComponents.PROJECTOR_ENCHANT_COMPONENT.get());
        } else {
            stack.set(DataComponents.PROJECTOR_ENCHANT_COMPONENT.get(), new ProjectorEnchant(entries));
        }
    }

    /** A separate copy, so later changes on the projector don't reach the armour. */
    private static ProjectorValues copy(ProjectorValues values) {
        ProjectorValues copy = new ProjectorValues(values.getAllInts(), values.getAllFloats(), values.getAllBools());
        copy.read(values.write(new CompoundTag()));
        return copy;
    }
}
