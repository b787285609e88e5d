/*
 * Runs ArmyManager on a hosted server with one owner and one registered Recruits group, Infantry,
 * set up before each test. The tests check the rules for default and over-long names, duplicates,
 * lookup by name, keeping a group in only one army, unknown ids, and refusing other players.
 */
package net.norrivo.commandgrouping.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.world.RecruitsGroup;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.norrivo.commandgrouping.army.Army;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules ArmyManager keeps for names, group membership, unknown ids and ownership. */
class ArmyManagerRulesTest {
    private ServerPlayer owner;
    private RecruitsGroup infantry;

    /**
     * Host.start comes before startServer; the server gets a fresh world with a player named
     * Owner, who becomes Host.player.
     */
    @BeforeEach
    void startWorld(@TempDir Path world) throws Exception {
        Host.start();
        Host.startServer(world, "Owner");
        owner = Host.player;
        infantry = new RecruitsGroup("Infantry", owner, 0);
        // Registered with Recruits so ArmyManager can treat it as one of the owner's groups.
        RecruitEvents.recruitsGroupsManager.addPatrolGroup(infantry, owner.serverLevel());
    }

    @AfterEach
    void stopWorld() {
        Host.stopServer();
    }

    @Test
    void blankNamesGetTheDefaultLongOnesAreCutAndDuplicatesAreKept() {
        // A name of only spaces gets the default name.
        assertEquals("New Grouping", ArmyManager.createArmy(owner, "   ").getName());
        // 40 characters are cut to the first 32.
        assertEquals("x".repeat(32), ArmyManager.createArmy(owner, "x".repeat(40)).getName());
        ArmyManager.createArmy(owner, "North");
        // A second army with the same name is created, not refused, so two armies named North
        // exist.
        ArmyManager.createArmy(owner, "North");
        assertEquals(2, ArmyManager.getArmies(owner.serverLevel(), owner.getUUID()).stream()
                .filter(army -> army.getName().equals("North")).count());
    }

    @Test
    void findingByNamePrefersAnExactMatchOverAPrefix() {
        ArmyManager.createArmy(owner, "Northwest");
        Army north = ArmyManager.createArmy(owner, "North");
        // north matches North exactly, ignoring case, and wins even though Northwest was created
        // first.
        assertEquals(north.getId(), ArmyManager.findArmy(owner.serverLevel(), owner.getUUID(), "north").orElseThrow().getId());
        // northw matches no army exactly, so the prefix match picks Northwest.
        assertEquals("Northwest", ArmyManager.findArmy(owner.serverLevel(), owner.getUUID(), "northw").orElseThrow().getName());
    }

    @Test
    void aGroupStandsInOnlyOneOfItsOwnersArmies() {
        Army first = ArmyManager.createArmy(owner, "First", List.of(infantry.getUUID()));
        // Giving Infantry to Second takes it out of First.
        Army second = ArmyManager.createArmy(owner, "Second", List.of(infantry.getUUID()));
        assertTrue(first.getGroupIds().isEmpty());
        assertEquals(Set.of(infantry.getUUID()), second.getGroupIds());
        // Assigning it back to First moves it again and empties Second.
        assertTrue(ArmyManager.assignGroup(owner, first.getId(), infantry.getUUID()));
        assertTrue(second.getGroupIds().isEmpty());
        assertTrue(ArmyManager.removeGroup(owner, first.getId(), infantry.getUUID()));
        assertTrue(first.getGroupIds().isEmpty());
    }

    @Test
    void unknownArmiesAndUnknownGroupsChangeNothing() {
        UUID unknown = UUID.randomUUID();
        Army army = ArmyManager.createArmy(owner, "North");
        // Each call naming an unknown army returns false.
        assertFalse(ArmyManager.renameArmy(owner, unknown, "South"));
        assertFalse(ArmyManager.deleteArmy(owner, unknown));
        assertFalse(ArmyManager.assignGroup(owner, unknown, infantry.getUUID()));
        // A group id that Recruits does not know is refused even for a real army.
        assertFalse(ArmyManager.assignGroup(owner, army.getId(), UUID.randomUUID()));
        assertTrue(army.getGroupIds().isEmpty());
    }

    @Test
    void anotherPlayerCanNeitherChangeTheArmyNorLendItTheirGroups() {
        // A fake player with a random id acts as a second player on the same level.
        ServerPlayer stranger = FakePlayerFactory.get(owner.serverLevel(), new GameProfile(UUID.randomUUID(), "Stranger"));
        RecruitsGroup strangersGroup = new RecruitsGroup("Raiders", stranger, 0);
        RecruitEvents.recruitsGroupsManager.addPatrolGroup(strangersGroup, owner.serverLevel());
        Army army = ArmyManager.createArmy(owner, "North", List.of(infantry.getUUID()));
        // Rename, remove and delete by the stranger all return false.
        assertFalse(ArmyManager.renameArmy(stranger, army.getId(), "Taken"));
        assertFalse(ArmyManager.removeGroup(stranger, army.getId(), infantry.getUUID()));
        assertFalse(ArmyManager.deleteArmy(stranger, army.getId()));
        // The owner also cannot put the stranger's group into the owner's own army.
        assertFalse(ArmyManager.assignGroup(owner, army.getId(), strangersGroup.getUUID()));
        assertEquals("North", army.getName());
        assertEquals(Set.of(infantry.getUUID()), army.getGroupIds());
        // Nothing changed: the army keeps its name and group, and the owner still has one army.
        assertEquals(1, ArmyManager.getArmies(owner.serverLevel(), owner.getUUID()).size());
    }
}
