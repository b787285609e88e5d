// Stand-in for NeoForge's TicketHelper: the saved tickets of one controller, which its callback may remove.
package net.neoforged.neoforge.common.world.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class TicketHelper {
    private final Map<UUID, TicketSet> entityTickets;

    public TicketHelper(Map<UUID, TicketSet> entityTickets) {
        this.entityTickets = new LinkedHashMap<>(entityTickets);
    }

    /** A copy, so a callback may remove tickets while it walks the keys. */
    public Map<UUID, TicketSet> getEntityTickets() {
        return new LinkedHashMap<>(entityTickets);
    }

    public void removeAllTickets(UUID entity) {
        entityTickets.remove(entity);
    }

    public Map<UUID, TicketSet> remaining() {
        return Map.copyOf(entityTickets);
    }
}
