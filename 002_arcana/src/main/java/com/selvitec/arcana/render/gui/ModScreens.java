/*
 * Registers the scroll case menu type with a factory, so each opened menu of that type is shown as
 * a ScrollCaseInventoryGui built from its menu, inventory and title.
 */
package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.containers.ModContainers;
import com.selvitec.arcana.containers.ScrollCaseInventory;
import com.selvitec.arcana.platform.event.RegisterMenuScreensEvent;

public class ModScreens {
    public static void register(RegisterMenuScreensEvent event){
        event.<ScrollCaseInventory, ScrollCaseInventoryGui>register(ModContainers.SCROLL_CASE.get(), (menu, inventory, title) -> new ScrollCaseInventoryGui(menu, inventory, title));
    }
}
