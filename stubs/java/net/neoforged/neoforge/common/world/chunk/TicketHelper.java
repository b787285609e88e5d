// Stand-in for NeoForge's TicketHelper: the saved tickets of one controller, which its callback may remove.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TicketHelper {
    private final Map<UUID, TicketSet> entityTickets;

    public TicketHelper(Map<UUID, TicketSet> entityTickets) {
        this.entityTickets = new HashMap<>(entityTickets);
    }

    /** A read-only view of the saved tickets, so removing tickets while walking it fails. */
    public Map<UUID, TicketSet> getEntityTickets() {
        return Collections.unmodifiableMap(entityTickets);
    }

    public void removeAllTickets(UUID entity) {
        entityTickets.remove(entity);
    }

    public Map<UUID, TicketSet> remaining() {
        return Map.copyOf(entityTickets);
    }
}
