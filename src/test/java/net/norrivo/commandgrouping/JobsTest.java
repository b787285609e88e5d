/*
 * Runs end-to-end tests through the console host. Each test gets a fresh world in a temporary
 * folder and sends text commands to ConsoleHost (spawn, open, click, type, key, look, mouse, tick,
 * save, restart). It then checks the server's ArmyManager, the recruits' state or the client-side
 * classes. The static helpers read state back: the host player's armies, a group's UUID by name,
 * the recruits of a group and the posts they hold. Drag deploy is a static switch on
 * DragDeployController, so teardown turns it off before the server stops, otherwise it would carry
 * into the next test.
 */
package net.norrivo.commandgrouping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import host.ConsoleHost;
import host.Host;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketHelper;
import net.neoforged.neoforge.common.world.chunk.TicketSet;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.norrivo.commandgrouping.army.Army;
import net.norrivo.commandgrouping.client.ClientArmyManager;
import net.norrivo.commandgrouping.client.CommandTargetOrder;
import net.norrivo.commandgrouping.client.CustomFormationLibrary;
import net.norrivo.commandgrouping.client.DragDeployController;
import net.norrivo.commandgrouping.client.screen.ArmyListScreen;
import net.norrivo.commandgrouping.network.C2SArmyOrderPacket;
import net.norrivo.commandgrouping.server.ArmyManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test per job, each driven from the console host through the mod's own screens, events and payloads. */
class JobsTest {
    /**
     * JUnit gives each test a new empty folder, and both the client game directory and the world
     * are placed under it.
     */
    @TempDir
    Path directory;

    @BeforeEach
    void startWorld() throws Exception {
        // Set first, so client-side files written during the test go into this test's folder; the
        // custom formation test reads them back from there after a restart.
        Minecraft.getInstance().gameDirectory = directory.resolve("game").toFile();
        ConsoleHost.start(directory.resolve("world"));
    }

    @AfterEach
    void stopWorld() {
        // toggleEnabled only flips the switch, so it is called only while drag deploy is still on.
        if (DragDeployController.isEnabled())
            DragDeployController.toggleEnabled();
        Host.stopServer();
    }

    /**
     * Commands run in the given order, and later ones act on whatever screen the earlier ones
     * opened.
     */
    static void run(String... lines) {
        for (String line : lines)
            ConsoleHost.command(line);
    }

    static List<Army> armies() {
        return ArmyManager.getArmies(Host.server.overworld(), Host.player.getUUID());
    }

    /**
     * Group names such as a and b exist because the tests create them with spawn commands. The
     * lookup is repeated on every call, so it always returns the current group's id.
     */
    static UUID group(String name) {
        return RecruitEvents.recruitsGroupsManager.getPlayersGroupByName(Host.player, name).getUUID();
    }

    /**
     * Scans every loaded overworld entity and keeps the recruits whose group UUID equals the named
     * group's. group(group) is looked up again for each recruit.
     */
    static List<AbstractRecruitEntity> recruits(String group) {
        return Host.server.overworld().getAllEntities().stream().filter(AbstractRecruitEntity.class::isInstance)
                .map(AbstractRecruitEntity.class::cast).filter(recruit -> group(group).equals(recruit.getGroup())).toList();
    }

    /** Posts the recruits hold, which must be distinct from each other. */
    static Set<Vec3> distinctHoldPosts(String group) {
        // Vec3 compares by value, so two recruits holding the same post collapse into one entry,
        // and the size check below catches it.
        Set<Vec3> posts = new HashSet<>();
        List<AbstractRecruitEntity> recruits = recruits(group);
        for (AbstractRecruitEntity recruit : recruits) {
            assertTrue(recruit.getShouldHoldPos(), "every recruit holds a post");
            posts.add(recruit.getHoldPos());
        }
        assertEquals(recruits.size(), posts.size(), "no two recruits share a post");
        return posts;
    }

    static void createNorthWithGroupA() {
        // Spawns two recruits in group a and one in b, then opens the army list and presses Add.
        // It focuses the name field with click 0, types North, ticks the first group row at 160
        // 114 and confirms. The result is army North holding only group a, as the screen test
        // below shows for the same clicks.
        run("spawn a 2", "spawn b 1", "open armies", "click Add", "click 0", "type North", "click 160 114", "click Add");
    }

    @Test
    void startRegistersArmyOrderPayloadAndStaleTicketCleanup() {
        // The army order payload must be registered as a serverbound play payload, otherwise this
        // lookup finds no codec.
        assertNotNull(NetworkRegistry.getCodec(C2SArmyOrderPacket.TYPE.id(), ConnectionProtocol.PLAY, PacketFlow.SERVERBOUND));
        // Finds the mod's chunk ticket controller by its id, commandgrouping:default, among the
        // controllers the host collected.
        TicketController controller = Host.ticketControllers().stream()
                .filter(ticket -> ticket.id().equals(ResourceLocation.fromNamespaceAndPath("commandgrouping", "default")))
                .findFirst().orElseThrow();
        TicketSet set = new TicketSet(List.of(1L), List.of());
        // Two random owner ids that belong to no army share the same ticket set.
        TicketHelper tickets = new TicketHelper(Map.of(UUID.randomUUID(), set, UUID.randomUUID(), set));
        // Validation must release the tickets of both unknown owners, leaving nothing in
        // remaining().
        controller.callback().validateTickets(Host.server.overworld(), tickets);
        assertTrue(tickets.remaining().isEmpty());
    }

    @Test
    void armyScreensCreateRenameAssignRemoveAndDeleteArmies() {
        // Group a is ticked here, but Add with the name field still empty creates no army.
        run("spawn a 2", "spawn b 1", "open armies", "click Add", "click 160 114", "click Add");
        assertTrue(armies().isEmpty(), "an empty name is refused");
        // Group a is still ticked from the refused attempt, so North is created holding a.
        run("click 0", "type North", "click Add");
        assertEquals(List.of("North"), armies().stream().map(Army::getName).toList());
        assertEquals(Set.of(group("a")), armies().get(0).getGroupIds());

        // Selects the army row at 240 75, opens its editor and focuses the name field.
        run("click 240 75", "click Edit", "click 0");
        // Five backspaces erase the five letters of North before South is typed.
        for (int letter = 0; letter < 5; letter++)
            run("key backspace");
        // Clicking 160 114 unticks group a and 160 134 ticks group b, so after Save the army holds
        // only b.
        run("type South", "click 160 114", "click 160 134", "click Save");
        assertEquals("South", armies().get(0).getName());
        assertEquals(Set.of(group("b")), armies().get(0).getGroupIds());

        run("click Remove");
        assertTrue(armies().isEmpty());
    }

    @Test
    void armiesReachTheClientOnJoinAndOnRequest() {
        // Created straight on the server with no groups, so the restart shows the client receives
        // the list when it joins.
        ArmyManager.createArmy(Host.player, "North", List.of());
        run("restart");
        assertEquals("North", ClientArmyManager.getArmies().get(0).getName());
        // Emptying the client copy shows that opening the command screen asks the server for the
        // list again.
        ClientArmyManager.clear();
        run("open command");
        assertEquals("North", ClientArmyManager.getArmies().get(0).getName());
    }

    @Test
    void armiesSurviveRestartAndLoseGroupsThatAreGone() {
        run("spawn a 1", "spawn b 1");
        ArmyManager.createArmy(Host.player, "North", List.of(group("a"), group("b")));
        UUID a = group("a");
        // Group b is removed from Recruits before the save, so the army is written still naming a
        // group that no longer exists.
        RecruitEvents.recruitsGroupsManager.removeGroup(group("b"));
        // After the reload the army keeps only a; the id of the removed group is dropped.
        run("save", "restart");
        assertEquals(Set.of(a), armies().get(0).getGroupIds());
    }

    @Test
    void armyCommandScreenOrdersOnlyTheArmysRecruits() {
        createNorthWithGroupA();
        // Hold Pos and Passive are pressed on the order screen of army North, which holds only
        // group a.
        run("open orders North", "click Hold Pos", "click Passive");
        for (AbstractRecruitEntity recruit : recruits("a")) {
            // Follow state 2 and aggro state 3 are the values ArmyOrderType gives holdposition and
            // passive.
            assertEquals(2, recruit.getFollowState());
            assertEquals(3, recruit.getState());
        }
        // The lone recruit of group b is not in the army and keeps aggro state 0.
        assertEquals(0, recruits("b").get(0).getState());
    }

    @Test
    void commandScreenArmyButtonSelectsTheArmysGroups() {
        createNorthWithGroupA();
        run("open command");
        // With nothing chosen yet, the command screen selects both groups, in the order a then b.
        assertEquals(List.of(group("a"), group("b")), CommandTargetOrder.getSelectedGroupIds());
        // After one click on North, only b remains in the selection.
        run("click North");
        assertEquals(List.of(group("b")), CommandTargetOrder.getSelectedGroupIds());
        // Clicking North again, then toggling b off and on, brings the selection back to a then b.
        run("click North", "click b", "click b");
        assertEquals(List.of(group("a"), group("b")), CommandTargetOrder.getSelectedGroupIds());
    }

    @Test
    void dragDeployedLineFormationPlacesTheGroup() {
        // Turns drag deploy on, picks LINE, then drags a six-block stroke along z 12 from x -3 to
        // x 3. The ticks advance the game between steps.
        run("spawn a 4", "look 0 64 10", "open command", "click Drag Deploy: Off", "click LINE", "tick",
                "mouse press -3 64 12", "mouse drag 3 64 12", "mouse release 3 64 12", "tick");
        // Every recruit of a must hold its own post, each within one block of the drag's z of 12.
        for (Vec3 post : distinctHoldPosts("a"))
            assertEquals(12.0D, post.z, 1.0D);
    }

    @Test
    void formationPanelPresetDeploysWhereThePlayerLooks() {
        // Without drag deploy, the preset forms the group where the player looks, here around z
        // 10.
        run("spawn a 3", "look 0 64 10", "open command", "click Formations", "click Single Sorted Line");
        for (Vec3 post : distinctHoldPosts("a"))
            assertEquals(10.0D, post.z, 1.0D);
    }

    @Test
    void editorSavesCustomFormationThatLoadsAgain() {
        // Three clicks paint three cells in the editor grid, and the restart checks the formation
        // was written to disk and read back.
        run("open command", "click Formations", "click +", "click 0", "type Wedge",
                "click 170 110", "click 186 110", "click 202 126", "click Save", "restart");
        // A new library reads from the game directory that startWorld pointed into the test
        // folder.
        CustomFormationLibrary library = new CustomFormationLibrary(Minecraft.getInstance());
        assertEquals("Wedge", library.formations().get(0).name());
        assertEquals(3, library.formations().get(0).slots().size());
    }

    @Test
    void dragDeployedPresetSpreadsRecruitsAlongTheOutline() {
        // Five recruits dragged along an eight-block stroke at z 14 with a preset selected.
        run("spawn a 5", "look 0 64 10", "open command", "click Drag Deploy: Off", "click Formations",
                "click Single Sorted Line", "tick", "mouse press -4 64 14", "mouse drag 4 64 14",
                "mouse release 4 64 14", "tick");
        Set<Vec3> posts = distinctHoldPosts("a");
        // All five recruits must get separate posts on the stroke.
        assertEquals(5, posts.size());
        for (Vec3 post : posts)
            assertEquals(14.0D, post.z, 1.0D);
    }

    @Test
    void settingsHubOpensTheArmyList() {
        run("open settings", "click 1");
        assertInstanceOf(ArmyListScreen.class, Minecraft.getInstance().screen);
    }
}
