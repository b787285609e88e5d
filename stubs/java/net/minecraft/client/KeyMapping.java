// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key binding whose pressed state the host sets.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private final String category;
    private boolean down;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    /**
     * Matches by key code only; the stand-in has no scan-code bindings.
     */
    public boolean matches(int keyCode, int scanCode) {
        return keyCode == this.keyCode;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    @Override
    public String toString() {
        return name + " (" + category + ")";
    }
}
