/*
 * Defines the three play payloads of the crate keypad and registers their codecs and the server
 * receiver. The server sends OpenKeypad when a locked crate is used. The client answers with
 * EnterCode. The receiver runs KeypadEntry.enter on the server thread, opens the crate menu only
 * on CORRECT_OPENED, and then sends back a Reply. That Reply carries the KeypadEntry.Reply
 * ordinal, so the client and that enum's order must agree.
 */
package com.selvitec.airdrop;

import com.selvitec.SelvitecMaxMod;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

/**
 * Keypad packets. {@link OpenKeypad} means "draw the panel", the player types,
 * {@link EnterCode} goes up, and every fact in {@link Reply} (correct, wrong,
 * locked, opened) was decided server-side.
 */
public final class KeypadNetwork {
    /**
     * Only a holder for the payload records and register(), so it is never instantiated.
     */
    private KeypadNetwork() {}

    /** s→c: a locked crate was used — show the keypad for this pos. */
    public record OpenKeypad(BlockPos pos) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenKeypad> TYPE =
                new CustomPacketPayload.Type<>(SelvitecMaxMod.id("airdrop_keypad_open"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenKeypad> CODEC =
                StreamCodec.composite(BlockPos.STREAM_CODEC, OpenKeypad::pos, OpenKeypad::new);

        @Override
        public CustomPacketPayload.Type<OpenKeypad> type() {
            return TYPE;
        }
    }

    /** c→s: a 6-digit entry. The server re-validates all of it — see {@link KeypadEntry}. */
    public record EnterCode(BlockPos pos, String code) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<EnterCode> TYPE =
                new CustomPacketPayload.Type<>(SelvitecMaxMod.id("airdrop_keypad_enter"));
        /**
         * stringUtf8(16) limits the decoded code string to 16. A string of 7 to 16 characters
         * still decodes and is then refused as BAD_FORMAT by KeypadEntry.wellFormed.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, EnterCode> CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        EnterCode::pos,
                        ByteBufCodecs.stringUtf8(16),
                        EnterCode::code,
                        EnterCode::new);

        @Override
        public CustomPacketPayload.Type<EnterCode> type() {
            return TYPE;
        }
    }

    /** s→c: the verdict for an entry at this pos. */
    public record Reply(BlockPos pos, int reply) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Reply> TYPE =
                new CustomPacketPayload.Type<>(SelvitecMaxMod.id("airdrop_keypad_reply"));
        /**
         * The verdict travels as a VAR_INT ordinal. For example, BAD_FORMAT is 0 and
         * CORRECT_OPENED is 7, so every value fits in one byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Reply> CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        Reply::pos,
                        ByteBufCodecs.VAR_INT,
                        Reply::reply,
                        Reply::new);

        @Override
        public CustomPacketPayload.Type<Reply> type() {
            return TYPE;
        }
    }

    /**
     * Guarded by the synchronized register(). A second call returns before it touches the
     * registries again.
     */
    private static boolean registered;

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        // Two payloads go server to client, OpenKeypad and Reply. EnterCode is the only one the
        // server accepts.
        PayloadTypeRegistry.clientboundPlay().register(OpenKeypad.TYPE, OpenKeypad.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Reply.TYPE, Reply.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(EnterCode.TYPE, EnterCode.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
                EnterCode.TYPE,
                (payload, context) -> context.server().execute(() -> {
                    ServerPlayer player = context.player();
                    ServerLevel level = player.level();
                    KeypadEntry.Reply reply = KeypadEntry.enter(
                            level, player, payload.pos(), payload.code(), level.getGameTime());
                    // The block entity is looked up again here, because enter returns only the
                    // verdict and not the crate it checked.
                    if (reply == KeypadEntry.Reply.CORRECT_OPENED) {
                        // Server-confirmed opening: show the supply-crate menu.
                        var blockEntity = level.getBlockEntity(payload.pos());
                        // If the crate is gone by now, no menu opens, but the reply below is still
                        // sent.
                        if (blockEntity instanceof SupplyCrateBlockEntity crate) {
                            player.openMenu(new SimpleMenuProvider(
                                    (id, inventory, p) -> new SupplyCrateMenu(id, inventory, crate.contents()),
                                    Component.translatable("container.selvitec.supply_crate")));
                        }
                    }
                    // A reply goes out for every outcome, including BAD_FORMAT and TOO_FAR. The
                    // client always hears the verdict for the position it asked about.
                    ServerPlayNetworking.send(
                            player, new Reply(payload.pos(), reply.ordinal()));
                }));
    }
}
