/*
 * Collects menu-type and screen-constructor pairs during a registration pass. Listeners call
 * register, and whoever fires the event then reads the gathered list through getEntries.
 */
package com.selvitec.arcana.platform.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class RegisterMenuScreensEvent extends Event {
    public record Entry(MenuType<?> type, MenuScreens.ScreenConstructor<?, ?> constructor) {}
    private final List<Entry> entries = new ArrayList<>();
    /**
     * The type bounds make the constructor's menu type match the MenuType argument, so a wrong
     * pairing fails to compile. Entry keeps only wildcards after that.
     */
    public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(MenuType<M> type, MenuScreens.ScreenConstructor<M, U> constructor) { entries.add(new Entry(type, constructor)); }
    public List<Entry> getEntries() { return entries; }
}
