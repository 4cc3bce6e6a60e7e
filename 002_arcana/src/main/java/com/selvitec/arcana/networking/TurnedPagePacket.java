/*
 * Awards fame for reading written books page by page. openedBook stores a tracker per player UUID
 * when a written book is right-clicked. Each page-turn packet from that player is then checked
 * against the tracker. Fame is added only for a turn to exactly the next page at a plausible pace.
 * The tracker moves on every turn, so the pace is always measured from the previous turn.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.dataattachments.worldsave.ArcanaSavedData;
import com.selvitec.arcana.item.playwright.BookReadingTracker;
import com.selvitec.arcana.item.playwright.WrittenEvaluation;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.util.Utils;

import io.netty.buffer.ByteBuf;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.WrittenBookItem;

public class TurnedPagePacket implements CustomPacketPayload {
    /**
     * Page index reported by the client for the turn.
     */
    int page;

    /**
     * Shared between the interact handler and packet handling, keyed by player UUID and holding at
     * most one tracker per player.
     */
    public static ConcurrentHashMap<UUID, BookReadingTracker> lastOpened = new ConcurrentHashMap<>();

    public static final StreamCodec<ByteBuf, TurnedPagePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.page,
            TurnedPagePacket::new
    );
    public TurnedPagePacket(int page) {
        this.page = page;
    }

    public static void handle(TurnedPagePacket message, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        ArcanaSavedData arcana = Utils.getWorldArcana(player.level());
        if (lastOpened != null) {
            // Without a tracker, meaning no written book was opened since the last right-click,
            // the packet changes nothing.
            if (lastOpened.containsKey(player.getUUID())) {
                BookReadingTracker mostRecentBook = lastOpened.get(player.getUUID());
                long currentTime = System.currentTimeMillis();
                // Example: lastPage 3 updated at 10000 ms, then page 4 arrives at 10800 ms. The
                // gap is 800, which is over 500 and under 120000, so 1 fame is added. Page 4 at
                // 10300 ms, or page 6 at any time, adds nothing.
                if (message.page == mostRecentBook.lastPage + 1 && currentTime - mostRecentBook.lastUpdated > 500 && currentTime - mostRecentBook.lastUpdated < 120000 && currentTime > mostRecentBook.lastUpdated) {
                    arcana.addFameIfExists(1, mostRecentBook.text, player.getUUID(), player.level());
                }
                // Updated even when no fame was given, so a skip or a too-fast turn restarts the
                // sequence from the reported page.
                mostRecentBook.lastPage = message.page;
                mostRecentBook.lastUpdated = currentTime;
            }
        }

    }

    public static void openedBook(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        // Cleared on any right-click, so using a non-book item stops tracking until a written book
        // is opened again.
        lastOpened.remove(event.getEntity().getUUID());
        if (stack.getItem() instanceof WrittenBookItem) {
            BookReadingTracker newTracker = new BookReadingTracker();
            newTracker.lastUpdated = System.currentTimeMillis();
            // Starting at 0 means the first rewarded turn is to page 1.
            newTracker.lastPage = 0;
            // Stored text is what addFameIfExists receives to identify the book.
            newTracker.text = WrittenEvaluation.getBookText(stack);
            lastOpened.put(event.getEntity().getUUID(), newTracker);
        }
    }

    @Override
    public Type<TurnedPagePacket> type() {
        return ArcanaPackets.TURNED_PAGE_TYPE;
    }
}
