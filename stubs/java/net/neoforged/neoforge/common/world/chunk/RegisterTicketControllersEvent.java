// Stand-in for NeoForge's RegisterTicketControllersEvent: collects the chunk ticket controllers mods register.
package net.neoforged.neoforge.common.world.chunk;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterTicketControllersEvent extends Event implements IModBusEvent {
    private final List<TicketController> controllers = new ArrayList<>();

    public void register(TicketController controller) {
        if (controllers.stream().anyMatch(existing -> existing.id().equals(controller.id())))
            throw new IllegalArgumentException("Duplicate ticket controller " + controller.id());
        controllers.add(controller);
    }

    public List<TicketController> getControllers() {
        return List.copyOf(controllers);
    }
}
