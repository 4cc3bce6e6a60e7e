// Stand-in for Minecraft's ClickEvent: what clicking a piece of text does.
package net.minecraft.network.chat;

public interface ClickEvent {
    Action action();

    enum Action {
        OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD
    }

    /** Turns a book to a page, counted from 1. */
    record ChangePage(int page) implements ClickEvent {
        @Override
        public Action action() {
            return Action.CHANGE_PAGE;
        }
    }

    record RunCommand(String command) implements ClickEvent {
        @Override
        public Action action() {
            return Action.RUN_COMMAND;
        }
    }

    record SuggestCommand(String command) implements ClickEvent {
        @Override
        public Action action() {
            return Action.SUGGEST_COMMAND;
        }
    }
}
