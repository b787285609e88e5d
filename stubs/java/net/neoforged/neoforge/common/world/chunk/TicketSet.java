// Stand-in for NeoForge's TicketSet: the chunk positions one owner keeps loaded.
package net.neoforged.neoforge.common.world.chunk;

import java.util.List;

public record TicketSet(List<Long> nonTicking, List<Long> ticking) {
}
