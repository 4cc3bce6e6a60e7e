/*
 * Base screen for every guidebook page. It draws the scaled book background, owns the previous,
 * next and home buttons plus any buttons subclasses add, and turns clicks and scrolling into page
 * changes. navigateToPage updates the shared GuidebookInstance and replaces this screen with a new
 * one matched to the new page's type. On close it sends the current page to the server.
 */
package com.selvitec.arcana.render.gui.guide;

import com.selvitec.arcana.item.guide.ContentsPage;
import com.selvitec.arcana.item.guide.DoubleInfoPage;
import com.selvitec.arcana.item.guide.GuidebookInstance;
import com.selvitec.arcana.item.guide.InfoPage;
import com.selvitec.arcana.item.guide.SpellPage;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.SavePagePacket;
import com.selvitec.arcana.render.gui.ArcanaImageButton;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class PageGui extends Screen {
    /**
     * The texture holds both the book background and the button sprites, and is addressed as a 256
     * × 256 sheet.
     */
    Identifier guidebookTex = Identifier.fromNamespaceAndPath("selvitec", "textures/gui/guidebook.png");

    public int xSize;
    public int ySize;

    /**
     * Source rectangle of the book background in the texture: origin (tx, ty), size tx2 by ty2.
     */
    public int tx = 0;
    public int ty = 10;
    public int tx2 = 256;
    public int ty2 = 191;

    /**
     * Texture origin (Tx, Ty) and size (Tx2, Ty2) of each button sprite, as passed to
     * ArcanaImageButton.
     */
    public int tleftButtonTx = 72;
    public int tleftButtonTy = 211;
    public int tleftButtonTx2 = 18;
    public int tleftButtonTy2 = 10;

    public int trightButtonTx = 91;
    public int trightButtonTy = 211;
    public int trightButtonTx2 = 18;
    public int trightButtonTy2 = 10;

    public int thomeButtonTx = 115;
    public int thomeButtonTy = 211;
    public int thomeButtonTx2 = 10;
    public int thomeButtonTy2 = 10;

    /**
     * Buttons are kept here rather than registered as screen widgets. This class draws them and
     * forwards clicks itself, in the order they were added.
     */
    ArrayList<Button> buttonList = new ArrayList<>();

    ArcanaImageButton leftArrow;
    ArcanaImageButton rightArrow;
    ArcanaImageButton home;
    int id = 0;

    public float scaleFactor;

    GuidebookInstance guidebook;

    public PageGui(GuidebookInstance guidebook) {
        super(Component.translatable(""));
        this.guidebook = guidebook;

        // Scales the 256 × 191 background by 180/146 (about 1.233), which gives a 315 × 235 panel.
        scaleFactor = 180f/146f;
        this.xSize = (int)(scaleFactor  * tx2);
        this.ySize = (int)(scaleFactor * ty2);
        // width and height start equal to the panel, so the centring offsets compute to zero until
        // the screen gets its window size.
        this.width = xSize;
        this.height = ySize;

        // The buttons start at 0,0 and are placed every frame in extractRenderState. Presses go to
        // actionPerformed, which subclasses extend.
        this.leftArrow = new ArcanaImageButton(0, 0, tleftButtonTx2, tleftButtonTy2, tleftButtonTx, tleftButtonTy, 13, guidebookTex, this::actionPerformed);
        this.rightArrow = new ArcanaImageButton(0, 0, trightButtonTx2, trightButtonTy2, trightButtonTx, trightButtonTy, 13, guidebookTex, this::actionPerformed);
        this.home = new ArcanaImageButton(0, 0, thomeButtonTx2, thomeButtonTy2, thomeButtonTx, thomeButtonTy, 13, guidebookTex, this::actionPerformed);

        this.addExtraButton(leftArrow);
        this.addExtraButton(rightArrow);
        this.addExtraButton(home);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        // Centres the panel. Positions are recomputed every frame, so a resize moves everything.
        int x = (this.width - this.xSize) / 2;
        int y = (this.height - this.ySize) / 2;
        this.leftArrow.setPosition(x+20, y+ySize-20);
        this.rightArrow.setPosition(x +xSize-38, y+ySize-20);
        this.home.setPosition(x + 20, y+15);

        drawTexturedModalRect(graphics, x, y, tx, ty, tx2, ty2, xSize, ySize);

        for (int i = 0; i < buttonList.size(); i++){
            buttonList.get(i).extractRenderState(graphics, mouseX, mouseY, partialTicks);
        }
    }

    public void drawTexturedModalRect(GuiGraphicsExtractor graphics, int x, int y, int textureX, int textureY, int tx2, int ty2, int width, int height)
    {
        drawTexturedModalRect(graphics, guidebookTex, x, y, textureX, textureY, tx2, ty2, width, height);
    }

    public void drawTexturedModalRect(GuiGraphicsExtractor graphics, Identifier texture, int x, int y, int textureX, int textureY, int tx2, int ty2, int width, int height)
    {
        // Stretches the tx2 × ty2 region at (textureX, textureY) to width × height on screen,
        // treating the texture as 256 × 256.
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, textureX, textureY, width, height, tx2, ty2, 256, 256);
    }

    public void addExtraButton(Button button) {
        buttonList.add(button);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (Button b : buttonList) {
            if (b.mouseClicked(event, doubleClick)) {
                // Every button is offered the click, and the last one to accept it gets focus.
                // super still runs afterwards.
                setFocused(b);
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double side, double up) {
        // Scrolling down acts like the right arrow and scrolling up like the left arrow. The event
        // is always reported as handled.
        if (up < 0f) {
            actionPerformed(this.rightArrow);
        }
        else if (up > 0f) {
            actionPerformed(this.leftArrow);
        }
        return true;
    }

    @Override
    public void onClose() {
        // Sends the page open at close to the server before the normal close.
        PacketHandler.sendToServer(new SavePagePacket(this.guidebook.getCurrentPage()));
        super.onClose();
    }

    protected void actionPerformed(AbstractWidget button) {
        if (button == leftArrow) {
            // Each move is bounds-checked: previous stops at page 0, next stops at the last page,
            // and home does nothing on page 0.
            if (guidebook.getCurrentPage() > 0) {
                this.navigateToPage(guidebook.getCurrentPage() - 1);
            }
        }
        else if (button == rightArrow) {
            if (guidebook.getPages().size() > guidebook.getCurrentPage() + 1) {
                this.navigateToPage(guidebook.getCurrentPage() + 1);
            }
        }
        else if (button == home) {
            if (guidebook.getCurrentPage() > 0) {
                this.navigateToPage(0);
            }
        }
    }

    public void navigateToPage(int pageNumber) {
        // Does nothing when already on that page. Otherwise it sets the guidebook's page first,
        // then opens a screen for that page's type. A page of none of the four types changes the
        // current page but keeps this screen.
        if (guidebook.getCurrentPage() != pageNumber) {
            guidebook.setCurrentPage(pageNumber);

            if (guidebook.getPage() instanceof SpellPage) {
                Minecraft.getInstance().gui.setScreen(new SpellPageGui(guidebook, (SpellPage)guidebook.getPage()));
            }
            else if (guidebook.getPage() instanceof ContentsPage) {
                Minecraft.getInstance().gui.setScreen(new ContentsPageGui(guidebook, (ContentsPage)guidebook.getPage()));
            }
            else if (guidebook.getPage() instanceof InfoPage) {
                Minecraft.getInstance().gui.setScreen(new InfoPageGui(guidebook, (InfoPage)guidebook.getPage()));
            }
            else if (guidebook.getPage() instanceof DoubleInfoPage) {
                Minecraft.getInstance().gui.setScreen(new DoubleInfoPageGui(guidebook, (DoubleInfoPage)guidebook.getPage()));
            }
        }
    }

    public GuidebookInstance getGuidebook() {return guidebook;}
}
