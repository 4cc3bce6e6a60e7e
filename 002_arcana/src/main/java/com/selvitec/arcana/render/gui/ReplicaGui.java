/*
 * Radial selection wheel for a Replica item, shown while the scroll-case key is held. Each render
 * fills seven pie sectors around the screen centre and records the one under the mouse in
 * slotSelected. It then labels sectors with the Replica's per-slot damage types and labels the
 * last sector "CLEAR ALL". Each tick checks the key; once it is released, the screen closes and
 * the last recorded sector is sent to the server as the chosen slot.
 */
package com.selvitec.arcana.render.gui;

import com.google.common.collect.ImmutableSet;
import com.selvitec.arcana.Keybinds;
import com.selvitec.arcana.item.replica.Replica;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.ReplicaSwitchPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ReplicaGui extends Screen{
    private int NUM_SECTORS = 7;
	int slotSelected = -1;
	ItemStack stack;
	Level world;
	public ReplicaGui(Level w, ItemStack i) {
		super(Component.literal(""));
		this.world = w;
		this.stack = i;
	}
	
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
	    int x = this.width / 2;
	    int y = this.height / 2;
	    int maxRadius = 80;


        double angle = mouseAngle(x,y,mouseX,mouseY);
        float step = (float) Math.PI / 180.0f;
        // With seven sectors each spans about 0.898 radians; because screen Y grows downward,
        // sector indices run clockwise from the positive X axis.
        float degPer = (float) (2.0F * Math.PI) /NUM_SECTORS;
        int r,g,b,a;
        // Cleared each frame so a mouse outside every sector leaves no selection.
        slotSelected=-1;

        for(int i =0; i<NUM_SECTORS; i++) {
    	    // Both bounds are strict, so an angle exactly on a sector boundary selects nothing.
    	    boolean mouseInSector =degPer*i<angle && angle<degPer*(i+1) ?true:false;	
        	float radius = maxRadius;
        	// The hovered sector is drawn 2.5% larger: radius 80 becomes 82.
        	if(mouseInSector) radius*=1.025f;
        	int gs = 64;
        	// Alternating grey levels, 89 for even and 64 for odd sectors, at alpha 102, so
        	// neighbouring sectors stay distinguishable. The packed value for an even sector is
        	// 0x66595959.
        	if(i%2==0) gs+=25;
        	r=gs;g=gs;b=gs;a=102;
        	if(i==0) {
        		graphics.fill(x-3, y-3, x+3, y+3, 0xAA404040);
        	}
        	if(mouseInSector) {
        		slotSelected=i;
        		r=255;g=255;b=255;}
        	
            WheelSectorRenderer.fillSector(graphics, x, y, 
                    degPer * i, degPer* (i + 1), Mth.floor(radius),
                    ((a << 24) | (r << 16) | (g << 8) | b));
        }
        // Starts a new stratum so the labels that follow are drawn after the sector fills.
        graphics.nextStratum();
        //item distribution
        if(stack!=null) {
        	 for(int j =0; j<NUM_SECTORS;j++) {
     	        //enlarge the hovered sector
             	boolean mouseInSector =degPer*j<angle && angle<degPer*(j+1) ?true:false;	
             	float radius = maxRadius;
             	if(mouseInSector) radius*=1.025f;
             	float rad = j*degPer;
             	float xp = x + Mth.cos(rad)*radius;
             	float yp = y+Mth.sin(rad)*radius;
             	float xsp = xp-4.0f;
             	String name;
             	// The last sector is the clear option and never reads a slot, so slot lookups only
             	// use indices 0 to 5.
             	if(j>=NUM_SECTORS-1) name ="CLEAR ALL";
             	else
             	if(stack.getItem() instanceof Replica) name = Replica.getDamageTypeForSlot(stack,j);
             	else name = "EMPTY";
             	int stringWidth = font.width(name);
        		double mod = 0.6;
        		float rad2 = (j+1)*degPer;
        		float x3 = x + Mth.cos(rad2)*radius;
             	float y3 = y+Mth.sin(rad2)*radius;
             	// The label goes near the centroid of the triangle formed by the centre and the
             	// sector's two edge points; subtracting 33 before dividing by 3 shifts it 11
             	// pixels left.
             	xsp=(xp+x+x3)-33.0f;
             	float ysp=yp+y+y3;
        		xsp/=3.0f;
        		ysp/=3.0f;
        	    
        		graphics.text(font, name,(int)xsp,(int)ysp,0xffffffff, false);
        		mod = 0.8;
        	 }
        }
	}
	
    /**
     * atan2 gives (-π, π]; adding 2π and taking the remainder maps it to [0, 2π). A mouse straight
     * above the centre gives -π/2, mapped to 3π/2.
     */
    private static double mouseAngle(int x, int y, int mx, int my) {
        return (Mth.atan2(my - y, mx - x) + 2 * Math.PI) % (2 * Math.PI);
    }

	@Override
	public void tick() {
		super.tick();
		// The wheel is only held open while the key is down; the release both closes it and
		// commits whatever sector the last render selected.
		if(!InputConstants.isKeyDown(Keybinds.changeScrollCase.key.getValue())) {
			minecraft.gui.setScreen(null);
			// -1 means the mouse was over no sector, so releasing there cancels without sending a
			// packet.
			if(slotSelected!=-1 ) {
				int slot =  slotSelected;

				ReplicaSwitchPacket message = new ReplicaSwitchPacket(slot);
				PacketHandler.sendToServer(message);
			}
		}
		
		//create lock keys until gui exited
        ImmutableSet<KeyMapping> set = ImmutableSet.of(minecraft.options.keyUp, minecraft.options.keyLeft, minecraft.options.keyDown, minecraft.options.keyRight, minecraft.options.keyShift, minecraft.options.keySprint, minecraft.options.keyJump);
        // Writes each movement key's current pressed state back through KeyMapping.set on every
        // tick while the screen is open.
        for (KeyMapping k : set) {
        KeyMapping.set(k.key,k.isDown());
        }
	}
}
