/*
 * Wires the command grouping client into NeoForge's client event bus. Screen events suppress
 * command screen opens during drag deploy and add a settings button to the recruits "more" screen.
 * Opening the command screen asks the server for a fresh army sync. While a FormationPanel is
 * open, mouse clicks, scrolls and key presses are taken from the host screen and handed to the
 * panel. Logging out clears the cached armies. Raw mouse input, client ticks and both render
 * passes are forwarded unchanged to DragDeployController, which owns the drag-deploy state.
 */
package net.norrivo.commandgrouping.client;

import com.talhanation.recruits.client.gui.CommandScreen;
import com.talhanation.recruits.client.gui.RecruitMoreScreen;
import com.talhanation.recruits.init.ModShortcuts;

import net.norrivo.commandgrouping.client.screen.ArmyListScreen;
import net.norrivo.commandgrouping.client.screen.FormationPanel;
import net.norrivo.commandgrouping.network.ArmyNetwork;
import net.norrivo.commandgrouping.network.C2SRequestArmySyncPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.widget.ExtendedButton;

@EventBusSubscriber(modid = "commandgrouping", value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // Cancelling the Opening event stops the new screen from being shown at all.
        if (DragDeployController.shouldSuppressCommandScreenOpen(event.getNewScreen())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (screen instanceof RecruitMoreScreen) {
            addMoreScreenButton(event);
        } else if (screen instanceof CommandScreen) {
            // Requests the sync on each init of the command screen, which also covers re-inits
            // such as a window resize, so its army data is refreshed every time.
            ArmyNetwork.sendToServer(new C2SRequestArmySyncPacket());
        }
    }

    @SubscribeEvent
    public static void onFormationPanelClick(ScreenEvent.MouseButtonPressed.Pre event) {
        FormationPanel panel = FormationPanel.find(event.getScreen());
        // Cancels before forwarding, so the host screen never sees a click that landed while the
        // panel was open, even outside the panel's bounds.
        if (panel != null && panel.isOpen()) {
            event.setCanceled(true);
            panel.click(event.getMouseX(), event.getMouseY(), event.getButton());
        }
    }

    @SubscribeEvent
    public static void onFormationPanelScroll(ScreenEvent.MouseScrolled.Pre event) {
        FormationPanel panel = FormationPanel.find(event.getScreen());
        // The scroll is consumed whenever the panel is open, but it is passed on only when the
        // pointer is over the panel, so scrolling elsewhere does nothing.
        if (panel != null && panel.isOpen()) {
            if (panel.isMouseOver(event.getMouseX(), event.getMouseY())) {
                panel.mouseScrolled(event.getMouseX(), event.getMouseY(), event.getScrollDeltaX(), event.getScrollDeltaY());
            }
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onFormationPanelKey(ScreenEvent.KeyPressed.Pre event) {
        FormationPanel panel = FormationPanel.find(event.getScreen());
        if (panel != null && panel.isOpen()) {
            event.setCanceled(true);
            panel.keyPressed(event.getKeyCode(), event.getScanCode(), event.getModifiers());
        }
    }

    @SubscribeEvent
    public static void onFormationPanelKeyReleased(ScreenEvent.KeyReleased.Pre event) {
        // Unlike the other handlers, this checks only that a panel exists, not that it is open.
        // Every key release is swallowed except the command screen key, so that key's release
        // still reaches the screen.
        if (FormationPanel.find(event.getScreen()) != null
                && !ModShortcuts.COMMAND_SCREEN_KEY.matches(event.getKeyCode(), event.getScanCode())) {
            event.setCanceled(true);
        }
    }

    private static void addMoreScreenButton(ScreenEvent.Init.Post event) {
        // Finds the recruits group settings button by its translated label text, so the match
        // depends on the current language's string.
        AbstractWidget groupSettingsButton = findButton(event, Component.translatable("gui.recruits.groups.settings").getString());
        // The fallback centers a 130-wide button. For example, a screen width of 400 gives x = 200
        // - 65 = 135, so the button spans 135 to 265.
        int x = event.getScreen().width / 2 - 65;
        int y = event.getScreen().height / 2 + 47;
        int width = 130;
        if (groupSettingsButton != null) {
            x = groupSettingsButton.getX();
            // Places the new button 22 pixels lower, one 20-pixel button height plus a 2-pixel
            // gap, with the same x and width.
            y = groupSettingsButton.getY() + 22;
            width = groupSettingsButton.getWidth();
        }

        event.addListener(createCommandGroupingSettingsButton(event.getScreen(), x, y, width));
    }

    private static AbstractWidget findButton(ScreenEvent.Init.Post event, String message) {
        // Returns the first widget whose label matches, or null if none does. Non-widget listeners
        // are ignored.
        for (var listener : event.getListenersList()) {
            if (listener instanceof AbstractWidget widget && message.equals(widget.getMessage().getString())) {
                return widget;
            }
        }

        return null;
    }

    private static Button createCommandGroupingSettingsButton(Screen parent, int x, int y, int width) {
        return new ExtendedButton(
                x,
                y,
                width,
                20,
                Component.translatable("command.commandgrouping.command_grouping_settings"),
                button -> {
                    // Sends the sync request before opening the screen, so the screen can start
                    // from cached data and pick up the reply when it arrives.
                    ArmyNetwork.sendToServer(new C2SRequestArmySyncPacket());
                    Minecraft.getInstance().setScreen(new ArmyListScreen(parent));
                }
        );
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientArmyManager.clear();
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        DragDeployController.onMouseButton(event);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        DragDeployController.onClientTick();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        DragDeployController.onRenderGui(event);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        DragDeployController.onRenderLevel(event);
    }
}
