/*
 * Renders the cragling through GeckoLib and adds procedural bone motion in two stages.
 * captureDefaultRenderState turns the entity's tick values, interpolated by partial tick, into a
 * Frame and attaches it to the render state under FRAME. adjustModelBonesForRender later reads
 * that Frame back and adds spins, a bob and head turning onto the animated bone snapshots. When no
 * Frame is found, bones keep their animated pose.
 */
package com.selvitec.client.creature.cragling;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.selvitec.client.creature.geo.CreatureGeoRenderer;
import com.selvitec.client.creature.geo.PoseBone;
import com.selvitec.creature.cragling.CraglingEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.Mth;

/**
 * Cragling renderer: standard GeckoLib rendering plus procedural bone poses.
 */
public class CraglingRenderer extends CreatureGeoRenderer<CraglingEntity>
{
	/**
	 * Key that links the Frame written at capture time to the bone pass that reads it.
	 */
	static final DataTicket<Frame> FRAME = DataTicket.create("selvitec_cragling_frame", Frame.class);

	/**
	 * Reused for every render; each pass rebinds them to the current snapshots with of().
	 */
	private final PoseBone rotation1 = new PoseBone();
	private final PoseBone rotation2 = new PoseBone();
	private final PoseBone rotation3 = new PoseBone();
	private final PoseBone core = new PoseBone();
	private final PoseBone head = new PoseBone();
	private final PoseBone root = new PoseBone();

	public CraglingRenderer(EntityRendererProvider.Context context)
	{
		super(context, new CraglingModel());
		this.shadowRadius = 0.5F;
	}

	/** Per-frame values consumed by adjustModelBonesForRender. */
	static final class Frame
	{
		boolean alive;
		float frame;
		float headYaw;
		float headPitch;
	}

	@Override
	public void captureDefaultRenderState(CraglingEntity creature, Void relatedObject, EntityRenderState state, float partialTick)
	{
		super.captureDefaultRenderState(creature, relatedObject, state, partialTick);

		// Capture only simulation values here; the trig happens in adjustModelBonesForRender.
		Frame frame = new Frame();
		frame.alive = creature.isAlive();
		// Adding the partial tick gives a time between ticks, so tick 120 halfway to the next
		// frame becomes 120.5.
		frame.frame = creature.frame + partialTick;

		float bodyYaw = Mth.rotLerp(partialTick, creature.yBodyRotO, creature.yBodyRot);
		float headYaw = Mth.rotLerp(partialTick, creature.yHeadRotO, creature.yHeadRot);

		// Head yaw relative to the body, wrapped into degrees around zero, so a body at 350 with a
		// head at 10 gives -340, which wraps to 20.
		frame.headYaw = Mth.wrapDegrees(headYaw - bodyYaw);
		frame.headPitch = Mth.wrapDegrees(Mth.lerp(partialTick, creature.xRotO, creature.getXRot()));
		((GeoRenderState)state).addGeckolibData(FRAME, frame);
	}

	@Override
	public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> info, BoneSnapshots snapshots)
	{
		super.adjustModelBonesForRender(info, snapshots);

		Frame frame = info.getGeckolibData(FRAME);
		if(frame == null)
			return;

		rotation1.of(snapshots.get("rotation1").orElse(null));
		rotation2.of(snapshots.get("rotation2").orElse(null));
		rotation3.of(snapshots.get("rotation3").orElse(null));
		core.of(snapshots.get("core").orElse(null));
		head.of(snapshots.get("head").orElse(null));
		root.of(snapshots.get("root").orElse(null));

		// The three rings spin one way and the core the other way, at a quarter of the time value,
		// which restarts each time t passes a multiple of 360; at t = 400 this gives 10. The core
		// also bobs up and down and rocks about X in sine waves.
		float t = frame.frame;
		if(frame.alive)
		{
			rotation1.addRotY(t % 360.0F / 4.0F);
			rotation2.addRotY(t % 360.0F / 4.0F);
			rotation3.addRotY(t % 360.0F / 4.0F);
			core.addRotY(t % 360.0F / -4.0F);
			core.addPosY((float)(Math.sin(t / 5.0F) * 0.80000001192092896D));
			core.addRotX((float)(Math.sin(t / 9.0F) * 1.0D));
		}

		// Runs whether alive or dead, turning degrees into radians; pitch goes to the head bone,
		// while yaw turns the root bone.
		head.addRotX(frame.headPitch * (float)Math.PI / 180.0F);
		root.addRotY(frame.headYaw * (float)Math.PI / 180.0F);
	}
}
