// Stand-in for Minecraft's ObjectSelectionList: a selection list whose rows can be narrated.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {
    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
    }

    /** A row with something for the narrator to read. */
    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> {
        public abstract Component getNarration();
    }
}
