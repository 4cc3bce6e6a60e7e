/*
 * Registers two chunk ticket types under "selvitec" that are built with identical constructor
 * arguments, so they differ only by registry name.
 */
package com.selvitec.arcana.tickets;

import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.TicketType;

public class ModTickets {
    public static final DeferredRegister<TicketType> TICKET_TYPES = DeferredRegister.create(Registries.TICKET_TYPE, "selvitec");
    /**
     * Each supplier creates a new TicketType when the register resolves it.
     */
    public static final DeferredHolder<TicketType, TicketType> EQUIV_DISP_TICKET = TICKET_TYPES.register("eq_disp_ticket", () -> new TicketType(0L, 6));
    public static final DeferredHolder<TicketType, TicketType> FAMILIAR_TICKET = TICKET_TYPES.register("familiar_ticket", () -> new TicketType(0L, 6));


}
