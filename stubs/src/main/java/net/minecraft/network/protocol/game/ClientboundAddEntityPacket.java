// Stand-in for Minecraft's ClientboundAddEntityPacket: makes an entity appear on a client, with one int of extra data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x, y, z;
    private final float xRot, yRot, yHeadRot;
    private final Vec3 movement;
    private final int data;

    public ClientboundAddEntityPacket(Entity entity, ServerEntity serverEntity) {
        this(entity, serverEntity, 0);
    }

    /**
     * Unlike Minecraft, which takes position, rotations and motion from the ServerEntity and packs
     * angles into bytes, this stub ignores serverEntity and copies the entity's exact values.
     */
    public ClientboundAddEntityPacket(Entity entity, ServerEntity serverEntity, int data) {
        this.id = entity.getId();
        this.uuid = entity.getUUID();
        this.type = entity.getType();
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
        this.xRot = entity.getXRot();
        this.yRot = entity.getYRot();
        this.yHeadRot = entity.getYHeadRot();
        this.movement = entity.getDeltaMovement();
        this.data = data;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public EntityType<?> getType() { return type; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public float getYHeadRot() { return yHeadRot; }
    public Vec3 getMovement() { return movement; }
    public int getData() { return data; }
}
