/*
 * A text-only link on the contents page. It draws a page name, shortens it with an ellipsis to fit
 * a wrap width and turns black when hovered; on click it asks the owning ContentsPageGui to open
 * its page. sizeStringToWidth counts how many characters fit, skipping formatting codes and
 * allowing for bold, and extractContents uses that count to trim the label.
 */
package com.selvitec.arcana.render.gui.guide;

import com.selvitec.arcana.item.guide.SpellPage;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class LinkGuiButton extends Button {

    /**
     * The displayed text: a bold or italic formatting code followed by the page name. Truncation
     * rewrites it in place, so later frames measure the already shortened text.
     */
    public String localized;
    public int pageLink;
    ContentsPageGui gui;
    boolean hovered;
    int wrap;

    public LinkGuiButton(int x, int y, int width, int height, String string, int pageNumber, ContentsPageGui gui, int wrap) {
        // The press handler navigates directly. The button message is empty, and the text drawn
        // comes from localized.
        super(x, y, width, height, Component.literal(""), (btn)->{gui.navigateToPage(pageNumber);}, DEFAULT_NARRATION);
        this.pageLink = pageNumber;
        this.gui = gui;

        // Spell pages are shown in italic and all other pages in bold. pageLink must be a valid
        // index into the guidebook's pages.
        if (gui.guidebook.getPages().get(pageLink) instanceof SpellPage) {
            this.localized = ChatFormatting.ITALIC + string;
        }
        else {
            this.localized = ChatFormatting.BOLD + string;
        }

        this.wrap = wrap;
    }

    protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        Font fontrenderer = Minecraft.getInstance().font;

        // wr counts the characters that do not fit. For example, a 20-character label with 15
        // characters fitting gives 5, so it is cut to 15 characters plus "...".
        int wr = localized.length() - sizeStringToWidth(localized, wrap, fontrenderer);

        if (wr > 3) {
            localized = localized.substring(0, localized.length() - wr) + "...";
        }
        else if (wr > 0 && wr <= 3) {
            // When only 1 to 3 characters overflow, 3 more are cut as well, so the "..." takes the room
            // of the removed text.
            localized = localized.substring(0, localized.length() - wr - 3) + "...";
        }

        // Hover is tested against the drawn text width rather than the button width.
        hovered = mouseX >= getX() && mouseY >= getY() && mouseX < getX() + fontrenderer.width(localized) && mouseY < getY() + getHeight();
        int color = hovered ? 0 : 0x444444;
        guiGraphics.text(fontrenderer, localized, getX(), getY(), DoubleInfoPageGui.opaque(color), false);
    }

    /**
     * Returns how many characters of the string fit into the given width, breaking at the last space where possible.
     */
    public int sizeStringToWidth(String str, int wrapWidth, Font font) {
        // A wrap width below 1 is treated as 1.
        int maxWidth = Math.max(1, wrapWidth);
        int length = str.length();
        float currentWidth = 0.0F;
        int index = 0;
        int lastSpace = -1;
        boolean bold = false;

        for (boolean firstChar = true; index < length; ++index) {
            char c = str.charAt(index);

            switch (c) {
                // A newline ends measurement. The decrement here and the increment below leave
                // index on the newline, so only the characters before it are counted.
                case '\n':
                    --index;
                    break;
                // There is no break here, so a space also falls into default and adds its width.
                case ' ':
                    lastSpace = index;
                default:
                    // firstChar stays true while nothing has been measured. An overflowing first
                    // character therefore still counts, so at least one character is returned.
                    if (currentWidth != 0.0F) {
                        firstChar = false;
                    }

                    currentWidth += this.getCharWidth(c, font);

                    if (bold)
                    {
                        // Bold text is measured one pixel wider per character.
                        ++currentWidth;
                    }

                    break;
                // A section sign starts a formatting code, and its code character is skipped
                // without adding width. Bold turns bold measuring on, and a colour or reset code
                // turns it off; other styles leave it unchanged.
                case '\u00a7':

                    if (index < length - 1) {
                        ++index;
                        ChatFormatting cf = ChatFormatting.getByCode(str.charAt(index));

                        if (cf == ChatFormatting.BOLD) {
                            bold = true;
                        }
                        else if (cf != null &&
                                 !EnumSet.of(ChatFormatting.OBFUSCATED, ChatFormatting.BOLD, ChatFormatting.STRIKETHROUGH, ChatFormatting.UNDERLINE, ChatFormatting.ITALIC).contains(cf)) {
                            bold = false;
                        }
                    }
            }

            if (c == '\n') {
                ++index;
                lastSpace = index;
                break;
            }

            if (currentWidth > maxWidth) {
                if (firstChar) {
                    ++index;
                }

                break;
            }
        }

        // When measuring stopped early and a space came before the stop, the cut moves back to
        // that space. For example, "ab cd" overflowing at "d" returns 2, which keeps "ab".
        return index != length && lastSpace != -1 && lastSpace < index ? lastSpace : index;
    }

    public float getCharWidth(char character, Font font) {
        return font.width(character + "");
    }
}
