// Stand-in for GeckoLib's DataTickets: the built-in keys a GeckoLib renderer fills in its render state.
package com.geckolib.constant;

import com.geckolib.constant.dataticket.DataTicket;

public final class DataTickets {
    private DataTickets() {
    }

    /**
     * Only these ten tickets exist in this stub; GeckoLib's DataTickets defines more.
     */
    public static final DataTicket<Double> TICK = DataTicket.create("tick", Double.class);
    public static final DataTicket<Float> PARTIAL_TICK = DataTicket.create("partial_tick", Float.class);
    public static final DataTicket<Integer> RENDER_COLOR = DataTicket.create("render_color", Integer.class);
    public static final DataTicket<Integer> PACKED_OVERLAY = DataTicket.create("packed_overlay", Integer.class);
    public static final DataTicket<Integer> PACKED_LIGHT = DataTicket.create("packed_light", Integer.class);
    public static final DataTicket<Boolean> IS_MOVING = DataTicket.create("is_moving", Boolean.class);
    public static final DataTicket<Float> ENTITY_YAW = DataTicket.create("entity_yaw", Float.class);
    public static final DataTicket<Float> ENTITY_BODY_YAW = DataTicket.create("entity_body_yaw", Float.class);
    public static final DataTicket<Float> ENTITY_PITCH = DataTicket.create("entity_pitch", Float.class);
    public static final DataTicket<Long> ANIMATABLE_INSTANCE_ID = DataTicket.create("animatable_instance_id", Long.class);
}
