// Stand-in for Minecraft's EquipmentSlotGroup: the slots in which an item's attribute modifiers apply.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public enum EquipmentSlotGroup implements Predicate<EquipmentSlot>, Iterable<EquipmentSlot> {
    ANY(s -> true),
    MAINHAND(s -> s == EquipmentSlot.MAINHAND),
    OFFHAND(s -> s == EquipmentSlot.OFFHAND),
    HAND(s -> s.getType() == EquipmentSlot.Type.HAND),
    FEET(s -> s == EquipmentSlot.FEET),
    LEGS(s -> s == EquipmentSlot.LEGS),
    CHEST(s -> s == EquipmentSlot.CHEST),
    HEAD(s -> s == EquipmentSlot.HEAD),
    ARMOR(EquipmentSlot::isArmor),
    BODY(s -> s == EquipmentSlot.BODY);

    private final Predicate<EquipmentSlot> test;

    EquipmentSlotGroup(Predicate<EquipmentSlot> test) {
        this.test = test;
    }

    @Override
    public boolean test(EquipmentSlot slot) {
        return test.test(slot);
    }

    /** The slots in the group, in slot order. */
    @Override
    public java.util.Iterator<EquipmentSlot> iterator() {
        return java.util.Arrays.stream(EquipmentSlot.values()).filter(this).iterator();
    }

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> MAINHAND;
            case OFFHAND -> OFFHAND;
            case FEET -> FEET;
            case LEGS -> LEGS;
            case CHEST -> CHEST;
            case HEAD -> HEAD;
            // SADDLE maps to BODY in this stub, while Minecraft has its own SADDLE group for that
            // slot. This stub's enum has no SADDLE group at all.
            case BODY, SADDLE -> BODY;
        };
    }
}
