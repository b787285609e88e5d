// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client singleton holding the open screen, player and level; no window, the GUI is a fixed size.
package net.minecraft.client;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    public Font font = new Font();
    public File gameDirectory = new File(System.getProperty("commandgrouping.gameDir", "run"));
    private final SoundManager soundManager = new SoundManager();
    /**
     * Opens assets/<namespace>/<path> through the class loader, as the built-in resource pack would.
     */
    private final ResourceManager resourceManager = location -> {
        String name = "assets/" + location.getNamespace() + "/" + location.getPath();
        InputStream stream = Minecraft.class.getClassLoader().getResourceAsStream(name);
        if (stream == null) throw new FileNotFoundException(name);
        return stream;
    };
    private int guiWidth = 480;
    private int guiHeight = 270;

    private Minecraft() {
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /**
     * Opening a screen first posts ScreenEvent.Opening, whose listeners may cancel it or swap the
     * screen; null closes the open screen and is not announced. The old screen is told it was
     * removed, and the new one is laid out at the current GUI size.
     */
    public void setScreen(Screen newScreen) {
        Screen current = screen;
        if (newScreen != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(current, newScreen));
            if (opening.isCanceled()) return;
            newScreen = opening.getNewScreen();
        }
        if (current != null && current != newScreen) current.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, guiWidth, guiHeight);
    }

    /**
     * Changes the GUI size and lays the open screen out again.
     */
    public void resize(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        if (screen != null) screen.init(this, width, height);
    }

    /** The GUI size that screens and the HUD are laid out at. */
    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
