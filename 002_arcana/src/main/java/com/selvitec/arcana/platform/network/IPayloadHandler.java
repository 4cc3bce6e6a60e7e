package com.selvitec.arcana.platform.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A (payload, context) handler callback. */
@FunctionalInterface
public interface IPayloadHandler<T extends CustomPacketPayload> extends PayloadHandler<T> {}
