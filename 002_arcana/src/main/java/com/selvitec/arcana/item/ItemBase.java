package com.selvitec.arcana.item;

import com.selvitec.arcana.platform.common.IItemExtension;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * Base of the mod's items. An item's properties must carry its registry id before the item is
 * built, so ModItems pushes the id it registers under while the item's constructor runs, and the
 * constructors here stamp it on; an item built outside registration takes selvitec:<name>.
 */
public class ItemBase extends Item implements IItemExtension {

    /** The ids of the items being built, innermost last; one stack per registering thread. */
    private static final ThreadLocal<Deque<Identifier>> REGISTERING = ThreadLocal.withInitial(ArrayDeque::new);

    public ItemBase(String name) {
        this(name, new Item.Properties());
    }

    public ItemBase(String name, Item.Properties properties) {
        super(withRegisteredId(properties, name));
    }

    public ItemBase(Item.Properties properties) {
        super(withRegisteredId(properties));
    }

    /** A single item that wears out after {@code durability} uses, at most {@code stackSize} a stack. */
    public ItemBase(String name, int stackSize, int durability) {
        this(name, new Item.Properties().stacksTo(stackSize).durability(durability));
    }

    /** Makes {@code id} the id of the items built until the matching {@link #popRegistrationId()}. */
    public static void pushRegistrationId(Identifier id) {
        REGISTERING.get().push(id);
    }

    public static void popRegistrationId() {
        REGISTERING.get().pop();
    }

    /** Stamps the id being registered on the properties; they are left alone outside registration. */
    public static Item.Properties withRegisteredId(Item.Properties properties) {
        Identifier id = REGISTERING.get().peek();
        return id == null ? properties : properties.setId(ResourceKey.create(Registries.ITEM, id));
    }

    private static Item.Properties withRegisteredId(Item.Properties properties, String name) {
        Identifier id = REGISTERING.get().peek();
        return properties.setId(ResourceKey.create(Registries.ITEM, id != null ? id : Identifier.fromNamespaceAndPath("selvitec", name)));
    }
}
