/*
 * Handles army packets on the client. A sync updates ClientArmyManager and refreshes the open
 * screen only if the army list actually changed. An open request shows the army list screen with
 * no parent screen.
 */
package net.norrivo.commandgrouping.client;

import java.util.List;

import net.norrivo.commandgrouping.army.Army;
import net.norrivo.commandgrouping.client.screen.ArmyListScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

public final class ClientPacketHandlers {
    private ClientPacketHandlers() {
    }

    public static void updateArmies(CompoundTag tag) {
        // Taken before update() replaces the cache, because getArmies returns a copy that keeps
        // the old state.
        List<Army> previous = ClientArmyManager.getArmies();
        ClientArmyManager.update(tag);
        // Compares the old and new lists in their NBT form, so an identical resync does not redraw
        // the screen.
        if (Minecraft.getInstance().screen instanceof Refreshable screen
                && !Army.listToNbt(previous).equals(Army.listToNbt(ClientArmyManager.getArmies()))) {
            screen.commandgrouping$refresh();
        }
    }

    public static void openArmyScreen() {
        Minecraft minecraft = Minecraft.getInstance();
        // Does nothing if no player exists yet.
        if (minecraft.player != null) {
            minecraft.setScreen(new ArmyListScreen(null));
        }
    }

    public interface Refreshable {
        void commandgrouping$refresh();
    }
}
