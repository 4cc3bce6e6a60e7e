// Stand-in for Minecraft's BookViewScreen: shows a written book a page at a time and turns pages by button or page link.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

import java.util.List;

public class BookViewScreen extends Screen {
    private final List<Component> pages;
    private int currentPage;

    public BookViewScreen(List<Component> pages) {
        super(Component.empty());
        this.pages = pages;
    }

    private int getNumPages() {
        return pages.size();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean setPage(int page) {
        int clamped = Math.max(0, Math.min(page, getNumPages() - 1));
        if (clamped != currentPage) {
            currentPage = clamped;
            return true;
        }
        return false;
    }

    protected void pageBack() {
        if (currentPage > 0) {
            currentPage--;
        }
    }

    protected void pageForward() {
        if (currentPage < getNumPages() - 1) {
            currentPage++;
        }
    }

    /** A page link turns to its page (counted from 1); other clicks are not the book's. */
    public boolean handleClickEvent(ClickEvent event) {
        if (event instanceof ClickEvent.ChangePage changePage) {
            setPage(changePage.page() - 1);
            return true;
        }
        return false;
    }
}
