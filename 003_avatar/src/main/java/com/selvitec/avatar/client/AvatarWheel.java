package com.selvitec.avatar.client;

import com.selvitec.avatar.avatar.Avatar;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.LuaFunction;

/**
 * The action wheel's client-side runtime: pages of actions, each action a title and a
 * Lua callback of the avatar's script.
 *
 * <p>At most eight pages of at most eight actions each; adding more throws
 * {@link IllegalStateException}.
 */
public final class AvatarWheel {
    public static final int MAX_PAGES = 8, MAX_ACTIONS = 8;

    /** A named page of actions. */
    public static final class Page {
        public final String name;
        final List<Action> actions = new ArrayList<>();

        Page(String name) {
            this.name = name;
        }
    }

    public record Action(String title, LuaFunction callback) {
    }

    private static final List<Page> PAGES = new ArrayList<>();

    private AvatarWheel() {
    }

    public static void addPage(String name) {
        // Page names are unique; a duplicate is refused before the page limit is checked.
        if (find(name) != null) {
            throw new IllegalArgumentException("the wheel already has a page named " + name);
        }
        if (PAGES.size() >= MAX_PAGES) {
            throw new IllegalStateException("the wheel has " + MAX_PAGES + " pages already");
        }
        PAGES.add(new Page(name));
    }

    public static void addAction(String page, String title, LuaFunction callback) {
        Page target = find(page);
        if (target == null) {
            throw new IllegalArgumentException("the wheel has no page named " + page);
        }
        if (target.actions.size() >= MAX_ACTIONS) {
            throw new IllegalStateException("the page " + page + " has " + MAX_ACTIONS + " actions already");
        }
        target.actions.add(new Action(title, callback));
    }

    /**
     * A button is pressed: the action's callback is run by the current avatar's Lua
     * runtime under an instruction limit; without one nothing runs.
     *
     * @param index from one, as Lua indexes
     * @throws IllegalArgumentException no such action
     */
    public static void press(String page, int index) {
        // The action is looked up first, so a bad page or index throws even when no avatar is
        // selected.
        Action action = action(page, index);
        Avatar avatar = AvatarSelection.current();
        if (avatar == null || avatar.luaRuntime == null) {
            return;
        }
        // Each press gets a fresh budget of 100000 instructions.
        avatar.luaRuntime.run(action.callback(), new Avatar.Instructions(100_000));
    }

    /** Calls an action's callback directly, for a script pressing it itself. */
    public static void pressFromScript(String page, int index) {
        action(page, index).callback().invoke(org.luaj.vm2.LuaValue.NIL);
    }

    private static Action action(String page, int index) {
        Page target = find(page);
        // One-based: 1 is the first action and actions.size() the last; 0 and negatives throw.
        if (target == null || index < 1 || index > target.actions.size()) {
            throw new IllegalArgumentException("the wheel has no action " + index + " on page " + page);
        }
        return target.actions.get(index - 1);
    }

    public static int pageCount() {
        return PAGES.size();
    }

    public static int actionCount(String page) {
        Page target = find(page);
        return target == null ? 0 : target.actions.size();
    }

    /** The titles of a page, in button order - for the wheel drawing. */
    public static List<String> titles(String page) {
        // A missing page gives an empty list, so the wheel draws no buttons.
        List<String> out = new ArrayList<>();
        Page target = find(page);
        if (target != null) {
            for (Action action : target.actions) {
                out.add(action.title());
            }
        }
        return out;
    }

    /** The page to open, or empty - the first page added is the first one you see. */
    public static String firstPage() {
        // The empty string stands for no pages; AvatarWheelKeys.tick opens no wheel then.
        return PAGES.isEmpty() ? "" : PAGES.get(0).name;
    }

    /** Removes every page. */
    public static void clear() {
        // Also frees every page name and the page limit.
        PAGES.clear();
    }

    private static Page find(String name) {
        for (Page page : PAGES) {
            if (page.name.equals(name)) {
                return page;
            }
        }
        return null;
    }
}
