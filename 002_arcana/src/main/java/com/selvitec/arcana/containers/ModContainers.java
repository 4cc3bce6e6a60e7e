/*
 * Registers the scroll case menu type in the menu registry under the "selvitec" namespace, and
 * exposes it as SCROLL_CASE for ScrollCaseInventory to pass to its superclass.
 */
package com.selvitec.arcana.containers;

import com.selvitec.arcana.platform.menu.IMenuTypeExtension;
import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;

public class ModContainers {

    /**
     * Menus registered here get ids under the "selvitec" namespace.
     */
    public static final DeferredRegister<MenuType<?>> CONTAINERS = DeferredRegister.create(Registries.MENU, "selvitec");
    /**
     * The menu factory uses the three-argument constructor, which finds the case in the local
     * player's hands.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ScrollCaseInventory>> SCROLL_CASE = CONTAINERS.register("scroll_case_inventory", () -> IMenuTypeExtension.create(ScrollCaseInventory::new));
}
