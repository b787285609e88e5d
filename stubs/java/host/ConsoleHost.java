// Part of the stand-in host: a console in place of the game window. It starts the mod in a world with one
// player and reads commands from standard input, one per line, so each job is driven through the mod's own
// screens, events and payloads; it prints one short result per command.
package host;

import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.client.gui.CommandScreen;
import com.talhanation.recruits.client.gui.RecruitMoreScreen;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;
import com.talhanation.recruits.world.RecruitsGroup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norrivo.commandgrouping.army.Army;
import net.norrivo.commandgrouping.client.ClientArmyManager;
import net.norrivo.commandgrouping.client.screen.ArmyCommandScreen;
import net.norrivo.commandgrouping.client.screen.GroupingSettingsHubScreen;
import net.norrivo.commandgrouping.network.S2COpenArmyScreenPacket;
import net.norrivo.commandgrouping.server.ArmySavedData;

import org.lwjgl.glfw.GLFW;

public final class ConsoleHost {
    private static final String PLAYER = "Dev";
    private static final String USAGE = "usage: spawn <group> <n> | disband <group>"
            + " | open armies|command|more|settings|orders <army> | size <width> <height> | screen"
            + " | click <index|text|x y> | type <text> | key <name> | back | look <x> <y> <z>"
            + " | mouse press|drag|release <x> <y> <z> | tick [n] | armies | recruits | save | restart | quit";
    private static final Minecraft CLIENT = Minecraft.getInstance();
    private static Path world;

    private ConsoleHost() {
    }

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "target/world"));
        System.out.println("world " + world.toAbsolutePath() + " with player " + PLAYER);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            if (line.isBlank())
                continue;
            try {
                System.out.println(command(line));
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("cannot do that (" + e.getMessage() + "); " + USAGE);
            }
        }
        Host.stopServer();
    }

    /** Starts the mod and a world in the directory, which the console's player joins. */
    public static void start(Path directory) throws Exception {
        world = directory;
        Files.createDirectories(world);
        Host.start();
        Host.startServer(world, PLAYER);
    }

    /** Runs one command line and returns what it prints; a bad command throws IllegalArgumentException. */
    public static String command(String line) {
        String[] words = line.trim().split("\\s+");
        String result = run(words, line.trim().substring(words[0].length()).trim());
        Host.flush();
        return result;
    }

    private static String run(String[] words, String rest) {
        ServerLevel level = Host.server.overworld();
        switch (words[0]) {
            case "spawn":
                return spawn(level, words[1], Integer.parseInt(words[2]));
            case "disband":
                RecruitsGroup group = RecruitEvents.recruitsGroupsManager.getPlayersGroupByName(Host.player, rest);
                if (group == null)
                    throw new IllegalArgumentException(rest);
                RecruitEvents.recruitsGroupsManager.removeGroup(group.getUUID());
                return "group " + rest + " disbanded";
            case "open":
                return open(words[1], words.length > 2 ? rest.substring(words[1].length()).trim() : null);
            case "size":
                CLIENT.resize(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                return "gui size " + words[1] + "x" + words[2];
            case "screen":
                return describeScreen();
            case "click":
                return click(words, rest);
            case "type":
                // Each character goes straight to the screen's charTyped. The game's keyboard
                // handler first posts ScreenEvent.CharacterTyped.Pre and passes the character on
                // only if no listener cancels it, so a listener that cancels typing never sees
                // these characters.
                for (char typed : rest.toCharArray())
                    screen().charTyped(typed, 0);
                return "typed \"" + rest + "\"";
            case "key":
                return key(keyCode(words[1].toLowerCase(Locale.ROOT)));
            case "back":
                screen().onClose();
                return "screen " + screenName();
            case "look":
                Vec3 target = point(words, 1);
                Host.look(target);
                return "looking at " + target;
            case "mouse":
                return mouse(words[1], point(words, 2));
            case "tick":
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int tick = 0; tick < ticks; tick++)
                    Host.tick();
                return "ticked " + ticks;
            case "armies":
                return armies(level);
            case "recruits":
                return recruits(level);
            case "save":
                Host.save();
                return "saved";
            case "restart":
                Host.stopServer();
                Host.startServer(world, PLAYER);
                return "restarted from " + world;
            default:
                throw new IllegalArgumentException(words[0]);
        }
    }

    /** Makes or extends the player's Recruits group and puts n owned recruits in a row before the player. */
    private static String spawn(ServerLevel level, String name, int count) {
        RecruitsGroup group = RecruitEvents.recruitsGroupsManager.getPlayersGroupByName(Host.player, name);
        if (group == null)
            group = new RecruitsGroup(name, Host.player, 0);
        for (int index = 0; index < count; index++) {
            AbstractRecruitEntity recruit = ModEntityTypes.RECRUIT.get().create(level);
            recruit.setOwnerUUID(Optional.of(Host.player.getUUID()));
            recruit.setIsOwned(true);
            recruit.setGroupUUID(group.getUUID());
            recruit.moveTo(Host.player.getX() + index - count / 2, Host.player.getY(), Host.player.getZ() + 3.0D);
            group.addMember(recruit.getUUID());
            level.addFreshEntity(recruit);
        }
        RecruitEvents.recruitsGroupsManager.addPatrolGroup(group, level);
        return "group " + name + " has " + group.getSize() + " recruits";
    }

    private static String open(String what, String army) {
        switch (what) {
            case "armies" -> PacketDistributor.sendToPlayer(Host.player, new S2COpenArmyScreenPacket());
            case "command" -> CLIENT.setScreen(new CommandScreen(CLIENT.player));
            case "more" -> CLIENT.setScreen(new RecruitMoreScreen(CLIENT.player));
            case "settings" -> CLIENT.setScreen(new GroupingSettingsHubScreen(null, CLIENT.player));
            case "orders" -> CLIENT.setScreen(new ArmyCommandScreen(null, clientArmy(army).getId()));
            default -> throw new IllegalArgumentException(what);
        }
        Host.flush();
        return "screen " + screenName();
    }

    private static Army clientArmy(String name) {
        for (Army army : ClientArmyManager.getArmies())
            if (army.getName().equals(name))
                return army;
        throw new IllegalArgumentException(name);
    }

    private static String describeScreen() {
        StringBuilder out = new StringBuilder("screen " + screenName());
        List<AbstractWidget> widgets = widgets();
        for (int index = 0; index < widgets.size(); index++) {
            AbstractWidget widget = widgets.get(index);
            out.append(String.format("%n  widget %d [%s]%s at %d,%d %dx%d%s%s", index, widget.getMessage().getString(),
                    widget instanceof EditBox box ? " = \"" + box.getValue() + "\"" : "", widget.getX(), widget.getY(),
                    widget.getWidth(), widget.getHeight(), widget.active ? "" : " inactive",
                    widget.visible ? "" : " hidden"));
        }
        List<String> texts = new ArrayList<>();
        screen().render(new TextRecorder(texts), 0, 0, 1.0F);
        texts.forEach(text -> out.append("\n  text ").append(text));
        return out.toString();
    }

    /** Clicks a widget by index or label, or a point on the screen, as the mouse handler passes a click on. */
    private static String click(String[] words, String label) {
        Screen screen = screen();
        double x;
        double y;
        if (words.length == 3 && words[1].matches("\\d+") && words[2].matches("\\d+")) {
            x = Integer.parseInt(words[1]);
            y = Integer.parseInt(words[2]);
        } else {
            AbstractWidget widget = widget(label);
            x = widget.getX() + widget.getWidth() / 2.0D;
            y = widget.getY() + widget.getHeight() / 2.0D;
        }
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, 0)).isCanceled())
            screen.mouseClicked(x, y, 0);
        // The release reaches the screen without an event. The game's mouse handler posts
        // ScreenEvent.MouseButtonReleased.Pre first and skips mouseReleased when that event is
        // cancelled, so a listener that takes releases is never asked here.
        screen.mouseReleased(x, y, 0);
        Host.flush();
        return "clicked " + (int) x + "," + (int) y + "; screen " + screenName();
    }

    private static AbstractWidget widget(String indexOrText) {
        List<AbstractWidget> widgets = widgets();
        if (indexOrText.matches("\\d+"))
            return widgets.get(Integer.parseInt(indexOrText));
        for (AbstractWidget widget : widgets)
            if (widget.visible && widget.getMessage().getString().equals(indexOrText))
                return widget;
        throw new IllegalArgumentException(indexOrText);
    }

    /** A key's code as GLFW names it: a letter or digit, or one of the named keys below. */
    private static int keyCode(String name) {
        if (name.matches("[a-z0-9]"))
            return Character.toUpperCase(name.charAt(0));
        return switch (name) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "delete" -> GLFW.GLFW_KEY_DELETE;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            default -> throw new IllegalArgumentException("key " + name);
        };
    }

    private static String key(int keyCode) {
        Screen screen = screen();
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, keyCode, 0, 0)).isCanceled())
            screen.keyPressed(keyCode, 0, 0);
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Pre(screen, keyCode, 0, 0)).isCanceled())
            screen.keyReleased(keyCode, 0, 0);
        Host.flush();
        return "pressed key " + keyCode + "; screen " + screenName();
    }

    /** Drag deploy input: the player looks at the point, then the left button goes down, the view moves, or it goes up. */
    private static String mouse(String action, Vec3 target) {
        Host.look(target);
        if (action.equals("drag")) {
            Host.tick();
            return "dragged to " + target;
        }
        int glfwAction = switch (action) {
            case "press" -> GLFW.GLFW_PRESS;
            case "release" -> GLFW.GLFW_RELEASE;
            default -> throw new IllegalArgumentException(action);
        };
        boolean taken = NeoForge.EVENT_BUS.post(
                new InputEvent.MouseButton.Pre(GLFW.GLFW_MOUSE_BUTTON_LEFT, glfwAction, 0)).isCanceled();
        Host.flush();
        return "mouse " + action + " at " + target + (taken ? ", taken by the mod" : ", passed to the game");
    }

    private static String armies(ServerLevel level) {
        StringJoiner out = new StringJoiner("\n");
        for (Army army : ArmySavedData.get(level).getAllArmies()) {
            StringJoiner groups = new StringJoiner(", ");
            for (UUID id : army.getGroupIds())
                groups.add(groupName(id));
            String owner = army.getOwner().equals(Host.player.getUUID()) ? PLAYER : army.getOwner().toString();
            out.add("army " + army.getName() + " of " + owner + ": " + groups);
        }
        return out.length() == 0 ? "no armies" : out.toString();
    }

    private static String recruits(ServerLevel level) {
        StringJoiner out = new StringJoiner("\n");
        for (AbstractRecruitEntity recruit : level.getAllEntities().stream()
                .filter(AbstractRecruitEntity.class::isInstance).map(AbstractRecruitEntity.class::cast).toList())
            out.add(String.format(Locale.ROOT, "recruit %s of %s at %.1f %.1f %.1f follow %d hold %s aggro %d formation %s",
                    recruit.getUUID().toString().substring(0, 8), groupName(recruit.getGroup()), recruit.getX(),
                    recruit.getY(), recruit.getZ(), recruit.getFollowState(),
                    recruit.getShouldHoldPos() && recruit.getHoldPos() != null ? String.format(Locale.ROOT, "%.1f %.1f %.1f",
                            recruit.getHoldPos().x, recruit.getHoldPos().y, recruit.getHoldPos().z) : "none",
                    recruit.getState(), recruit.isInFormation));
        return out.length() == 0 ? "no recruits" : out.toString();
    }

    private static String groupName(UUID id) {
        RecruitsGroup group = id == null ? null : RecruitEvents.recruitsGroupsManager.getGroup(id);
        return group == null ? String.valueOf(id) : group.getName();
    }

    private static Vec3 point(String[] words, int from) {
        return new Vec3(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
                Double.parseDouble(words[from + 2]));
    }

    private static Screen screen() {
        if (CLIENT.screen == null)
            throw new IllegalArgumentException("no screen is open");
        return CLIENT.screen;
    }

    private static String screenName() {
        return CLIENT.screen == null ? "none" : CLIENT.screen.getClass().getSimpleName();
    }

    /** Every widget on the open screen, with those inside containers such as the formation panel. */
    private static List<AbstractWidget> widgets() {
        List<AbstractWidget> found = new ArrayList<>();
        collect(screen(), found);
        return found;
    }

    private static void collect(ContainerEventHandler container, List<AbstractWidget> found) {
        for (GuiEventListener child : container.children()) {
            if (child instanceof AbstractWidget widget)
                found.add(widget);
            if (child instanceof ContainerEventHandler inner)
                collect(inner, found);
        }
    }

    /** The console's renderer: it draws nothing and writes down each string a screen draws, with its place. */
    private static final class TextRecorder extends GuiGraphics {
        private final List<String> texts;

        private TextRecorder(List<String> texts) {
            super(CLIENT.guiWidth(), CLIENT.guiHeight());
            this.texts = texts;
        }

        @Override
        public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
            texts.add("\"" + text + "\" at " + x + "," + y);
            return super.drawString(font, text, x, y, color, dropShadow);
        }

        @Override
        public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
            return drawString(font, text.getString(), x, y, color, dropShadow);
        }

        @Override
        public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
            return drawString(font, text.text(), x, y, color, dropShadow);
        }

        @Override
        public void drawCenteredString(Font font, String text, int x, int y, int color) {
            drawString(font, text, x - font.width(text) / 2, y, color, true);
        }

        @Override
        public void drawCenteredString(Font font, Component text, int x, int y, int color) {
            drawCenteredString(font, text.getString(), x, y, color);
        }
    }
}
