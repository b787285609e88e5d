/*
 * Game tests that run the army and formation layer built on Recruits groups inside a live server
 * level. Each test makes its own fake-player owner, groups and recruits, mostly through
 * addRecruit. It calls the server-side entry points in ArmyManager, the formation dispatchers and
 * FormationOrders directly, then asserts on army membership, hold positions or recruit movement.
 * The Recruits group manager, the level's ArmySavedData and the NeoForge event bus are global, so
 * tests that register groups, armies or listeners undo them in a finally block; the walking test
 * does this at the end of its passing check instead. RecordingRecruit swaps in a navigation that
 * only records where the hold goal asks to move.
 */
package net.norrivo.commandgrouping.gametest;

import com.mojang.authlib.GameProfile;
import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.RecruitEntity;
import com.talhanation.recruits.entities.ai.RecruitHoldPosGoal;
import com.talhanation.recruits.entities.ai.navigation.RecruitPathNavigation;
import com.talhanation.recruits.init.ModEntityTypes;
import com.talhanation.recruits.world.RecruitsGroup;
import com.talhanation.recruits.world.RecruitsGroupsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.norrivo.commandgrouping.army.Army;
import net.norrivo.commandgrouping.army.ArmyEvents;
import net.norrivo.commandgrouping.formation.AdvancedFormation;
import net.norrivo.commandgrouping.formation.CustomFormation;
import net.norrivo.commandgrouping.formation.NativeGroupFormation;
import net.norrivo.commandgrouping.network.C2SAdvancedFormationPacket;
import net.norrivo.commandgrouping.network.C2SGroupFormationPacket;
import net.norrivo.commandgrouping.network.C2SManageArmyPacket;
import net.norrivo.commandgrouping.network.C2SRequestArmySyncPacket;
import net.norrivo.commandgrouping.network.S2COpenArmyScreenPacket;
import net.norrivo.commandgrouping.network.S2CSyncArmiesPacket;
import net.norrivo.commandgrouping.server.AdvancedFormationDispatcher;
import net.norrivo.commandgrouping.server.ArmyManager;
import net.norrivo.commandgrouping.server.ArmySavedData;
import net.norrivo.commandgrouping.server.FormationOrders;
import net.norrivo.commandgrouping.server.GroupFormationDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

@GameTestHolder("commandgrouping")
public final class CommandGroupingGameTests {
    /**
     * Only static test methods and helpers live here, so the class is never instantiated.
     */
    private CommandGroupingGameTests() {}

    /**
     * Checks that each control payload type has a codec registered for the PLAY protocol in its
     * direction. getCodec returning null means the type was never registered for that direction.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "commandgrouping", timeoutTicks = 40)
    public static void registersControlPayloads(GameTestHelper helper) {
        // The four client-to-server payloads must be decodable when the server receives them.
        for (var type : List.<CustomPacketPayload.Type<?>>of(
                C2SManageArmyPacket.TYPE,
                C2SRequestArmySyncPacket.TYPE,
                C2SAdvancedFormationPacket.TYPE,
                C2SGroupFormationPacket.TYPE
        )) {
            helper.assertTrue(
                    NetworkRegistry.getCodec(type.id(), ConnectionProtocol.PLAY, PacketFlow.SERVERBOUND) != null,
                    "Missing serverbound payload " + type.id());
        }

        // The two sync and screen payloads must be registered for the server-to-client direction.
        for (var type : List.<CustomPacketPayload.Type<?>>of(
                S2CSyncArmiesPacket.TYPE,
                S2COpenArmyScreenPacket.TYPE
        )) {
            helper.assertTrue(
                    NetworkRegistry.getCodec(type.id(), ConnectionProtocol.PLAY, PacketFlow.CLIENTBOUND) != null,
                    "Missing clientbound payload " + type.id());
        }

        // assertTrue throws on failure, so reaching succeed means all six codecs were found.
        helper.succeed();
    }

    /**
     * Merges a group into another group while each sits in a different army. It then checks that
     * membership follows the surviving destination group through a stale save, an NBT round trip,
     * a formation order naming both IDs, and a deliberate reassignment. The destination's army is
     * created second, so the expected result cannot come from creation order.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "commandgrouping", timeoutTicks = 40)
    public static void mergedGroupStaysInDestinationArmy(GameTestHelper helper) {
        var level = helper.getLevel();
        // A random profile UUID keeps this owner apart from the fake players used by other tests.
        var owner = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "MergeTester"));
        var source = new RecruitsGroup("Infantry", owner, 0);
        var destination = new RecruitsGroup("Archers", owner, 3);
        var recruitSpot = helper.absolutePos(new BlockPos(14, 8, 14));
        owner.moveTo(recruitSpot.getX(), recruitSpot.getY(), recruitSpot.getZ() - 5, 0, 0);
        // One recruit joins each group, one block west and one block east of the spot.
        var soldier = addRecruit(helper, recruitSpot.west(), owner, source);
        var archer = addRecruit(helper, recruitSpot.east(), owner, destination);
        var sourceArmy = ArmyManager.createArmy(owner, "First", List.of(source.getUUID()));
        var destinationArmy = ArmyManager.createArmy(owner, "Second", List.of(destination.getUUID()));
        // The saved data is fetched before the try block so the finally block can remove both
        // armies even if an assertion throws.
        var data = ArmySavedData.get(level);

        try {
            // The merge moves the source group's member into the destination, as the size-2
            // assertion checks. The army checks below are made after syncTo for this owner.
            RecruitEvents.recruitsGroupsManager.mergeGroups(source, destination, level);
            ArmyManager.syncTo(owner);
            helper.assertTrue(destination.getSize() == 2,
                    "Recruits should combine both groups' members");
            helper.assertTrue(sourceArmy.getGroupIds().isEmpty(),
                    "The source army must lose the merged group");
            // Set equality fails on a missing ID or an extra ID, so the destination army must hold
            // exactly the surviving group.
            helper.assertTrue(destinationArmy.getGroupIds().equals(Set.of(destination.getUUID())),
                    "The destination wins even when its army was created last");

            // This is a stale edit: the source army is saved again naming the merged-away source
            // ID. The test expects assignGroup to then return false and change nothing.
            ArmyManager.saveArmy(owner, sourceArmy.getId(), sourceArmy.getName(),
                    List.of(source.getUUID()));
            helper.assertTrue(!ArmyManager.assignGroup(owner, sourceArmy.getId(), source.getUUID()),
                    "A stale group ID must not move the destination into the source army");

            // Round-trips the whole saved data through a CompoundTag using the level's registry
            // access. The checks read the reloaded copy, not the live Army objects.
            var tag = data.save(new CompoundTag(), level.registryAccess());
            var reloaded = ArmySavedData.load(tag, level.registryAccess());
            helper.assertTrue(reloaded.getArmy(sourceArmy.getId()).getGroupIds().isEmpty()
                            && reloaded.getArmy(destinationArmy.getId()).getGroupIds()
                            .equals(Set.of(destination.getUUID())),
                    "A stale edit and save/load must preserve the destination's exclusive membership");

            // The listener records the group ID of every ReserveFormation event fired during the
            // deploy, giving the count of groups the dispatcher evaluated.
            var evaluated = new ArrayList<UUID>();
            Consumer<ArmyEvents.ReserveFormation> evaluateMerged = event -> evaluated.add(event.groupId());
            NeoForge.EVENT_BUS.addListener(ArmyEvents.ReserveFormation.class, evaluateMerged);
            try {
                // The order names both the dead source ID and the destination ID. The test expects
                // exactly one event, for the destination, so the source ID must not resolve to the
                // merged group a second time.
                GroupFormationDispatcher.deploy(owner, NativeGroupFormation.LINE,
                        List.of(source.getUUID(), destination.getUUID()), Vec3.atBottomCenterOf(recruitSpot),
                        null, false, true);
                helper.assertTrue(evaluated.equals(List.of(destination.getUUID())),
                        "An order containing both IDs must deploy the merged group once");
            } finally {
                // Unregistering in finally keeps the listener off the global bus for later tests
                // even when the assertion throws.
                NeoForge.EVENT_BUS.unregister(evaluateMerged);
            }

            // Assigning the live destination ID to the source army must return true and move it:
            // the destination army ends empty and the source army holds only that group, so a
            // group sits in at most one army.
            helper.assertTrue(ArmyManager.assignGroup(owner, sourceArmy.getId(), destination.getUUID())
                            && destinationArmy.getGroupIds().isEmpty()
                            && sourceArmy.getGroupIds().equals(Set.of(destination.getUUID())),
                    "A player can still deliberately reassign the surviving group");
            helper.succeed();
        } finally {
            // Cleanup runs whether the test passes or fails; recruits are discarded so they do not
            // outlive the test structure.
            data.removeArmy(sourceArmy.getId());
            data.removeArmy(destinationArmy.getId());
            soldier.discard();
            archer.discard();
            RecruitEvents.recruitsGroupsManager.removeGroup(destination.getUUID());
        }
    }

    /**
     * Registers three groups without recruits and checks how pruneAll resolves armies after
     * merges. Case one is a normal merge between two armies. Case two merges an army's group into
     * a group that has no army. Case three is a group listed in two armies at once. Unlike the
     * previous test, the destination army is created first here.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "commandgrouping", timeoutTicks = 40)
    public static void reconcilesMergedGroupsOnWorldSave(GameTestHelper helper) {
        var level = helper.getLevel();
        var owner = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "MergeSaveTester"));
        var manager = RecruitEvents.recruitsGroupsManager;
        var source = new RecruitsGroup("Source", owner, 0);
        var destination = new RecruitsGroup("Destination", owner, 0);
        var unassigned = new RecruitsGroup("Unassigned", owner, 0);
        manager.addPatrolGroup(source, level);
        manager.addPatrolGroup(destination, level);
        manager.addPatrolGroup(unassigned, level);
        var destinationArmy = ArmyManager.createArmy(owner, "First", List.of(destination.getUUID()));
        var sourceArmy = ArmyManager.createArmy(owner, "Second", List.of(source.getUUID()));

        try {
            manager.mergeGroups(source, destination, level);
            // Membership is checked after pruneAll on the level; the assertion message ties this
            // path to world save.
            ArmyManager.pruneAll(level);
            helper.assertTrue(destinationArmy.getGroupIds().equals(Set.of(destination.getUUID()))
                            && sourceArmy.getGroupIds().isEmpty(),
                    "Saving before sync must also keep only the destination army");

            // The former destination is now the merge source, and the surviving group, unassigned,
            // belongs to no army.
            manager.mergeGroups(destination, unassigned, level);
            ArmyManager.pruneAll(level);
            // The army that held the merged-away group takes over the survivor's ID, so
            // destinationArmy ends holding only unassigned.
            helper.assertTrue(destinationArmy.getGroupIds().equals(Set.of(unassigned.getUUID())),
                    "An unassigned destination should retain the source army");

            // addGroup on the Army object bypasses ArmyManager, deliberately leaving unassigned
            // listed in both armies for pruneAll to resolve.
            sourceArmy.addGroup(unassigned.getUUID());
            ArmyManager.pruneAll(level);
            // destinationArmy, created first, keeps the duplicate and sourceArmy loses it.
            helper.assertTrue(destinationArmy.getGroupIds().equals(Set.of(unassigned.getUUID()))
                            && sourceArmy.getGroupIds().isEmpty(),
                    "An existing duplicate should keep the first saved assignment");
            helper.succeed();
        } finally {
            ArmySavedData.get(level).removeArmy(destinationArmy.getId());
            ArmySavedData.get(level).removeArmy(sourceArmy.getId());
            // After the two merges only unassigned is left to remove from the manager.
            manager.removeGroup(unassigned.getUUID());
        }
    }

    /**
     * Uses RecordingRecruit to read where the hold goal sends navigation. The expected correction
     * applies only while a position passed through commandgrouping$assignPost is still the
     * recruit's current hold order. The recruit is never added to the level.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "commandgrouping", timeoutTicks = 40)
    public static void onlyCorrectsOurCurrentHoldOrder(GameTestHelper helper) {
        var recruit = new RecordingRecruit(helper.getLevel());
        // Worked example: x is -7.5, negative and fractional, and the test expects the navigation
        // target at -8. y 64 and the positive z 3.5 are expected to stay unchanged.
        var order = new Vec3(-7.5, 64, 3.5);

        // The hold position is set directly here, so no formation order owns it yet.
        recruit.setHoldPos(order);
        recruit.setFollowState(3);
        recruit.isInFormation = true;
        helper.assertTrue(order.equals(recruit.navigationTarget()),
                "Ordinary Recruits orders must pass through unchanged");

        // The Holder interface is added at runtime, so a plain cast from the final class would not compile.
        var ours = FormationOrders.Holder.class.cast(recruit);
        // After assignPost the goal's target moves to x -8. The == check below requires getHoldPos
        // to still return the very same Vec3, so only the walking target changes.
        ours.commandgrouping$assignPost(order);
        helper.assertTrue(new Vec3(-8, 64, 3.5).equals(recruit.navigationTarget()),
                "Only the negative fractional coordinate of our own order should be corrected");
        helper.assertTrue(recruit.getHoldPos() == order,
                "Navigation must preserve the exact hold position");

        // A new Vec3 with equal coordinates but a different identity. Setting it through
        // setHoldPos must end the correction, so ownership follows the call that issued the order,
        // not the coordinates.
        var addonOrder = new Vec3(order.x, order.y, order.z);
        recruit.setHoldPos(addonOrder);
        helper.assertTrue(addonOrder.equals(recruit.navigationTarget()),
                "A new order at the same coordinates belongs to its issuer");

        // Even the same object, once passed to setHoldPos after assignPost, must come back
        // uncorrected.
        ours.commandgrouping$assignPost(addonOrder);
        recruit.setHoldPos(addonOrder);
        helper.assertTrue(addonOrder.equals(recruit.navigationTarget()),
                "Reissuing even the same position must clear ownership");

        // Switching the follow state away and back must not restore the earlier correction.
        ours.commandgrouping$assignPost(addonOrder);
        recruit.setFollowState(1);
        recruit.setFollowState(3);
        helper.assertTrue(addonOrder.equals(recruit.navigationTarget()),
                "Returning to hold must not revive an old correction");

        ours.commandgrouping$assignPost(addonOrder);
        // clearHoldPos must leave ownsPost false for the recruit.
        recruit.clearHoldPos();
        helper.assertTrue(!FormationOrders.ownsPost(recruit),
                "Clearing a post must end the order");
        helper.succeed();
    }

    /**
     * A listener plays the part of another addon. It pulls one recruit out of the ReserveFormation
     * event's recruit list and reserves a slot whose callback gives that recruit its own post. The
     * dispatcher must still give the remaining recruit an owned post and leave the reserved one
     * alone.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "commandgrouping", timeoutTicks = 40)
    public static void leavesReservedRecruitUnderAddonControl(GameTestHelper helper) {
        var spot = helper.absolutePos(new BlockPos(14, 8, 14));
        var owner = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "ReserveTester"));
        owner.moveTo(spot.getX(), spot.getY(), spot.getZ() - 5, 0, 0);
        // This constructor overload takes the owner's UUID and name instead of the player object.
        var group = new RecruitsGroup("Reserve test", owner.getUUID(), "ReserveTester", 0);
        var regular = addRecruit(helper, spot.west(2), owner, group);
        var reserved = addRecruit(helper, spot.east(2), owner, group);
        var reservedPost = Vec3.atBottomCenterOf(spot.south(3));
        Consumer<ArmyEvents.ReserveFormation> controller = event -> {
            // List remove returns true only if the reserved recruit was in this event's list, and
            // the group ID check keeps the listener from acting on any other group's event.
            if (event.groupId().equals(group.getUUID()) && event.recruits().remove(reserved)) {
                // The callback receives the layout values but ignores them. It places the reserved
                // recruit at a fixed post three blocks south of the spot.
                event.reserve(1, (center, forward, right, worldWidth, worldDepth, memberSpacing, hold) -> {
                    reserved.setHoldPos(reservedPost);
                    reserved.setFollowState(3);
                    reserved.isInFormation = true;
                });
            }
        };
        NeoForge.EVENT_BUS.addListener(ArmyEvents.ReserveFormation.class, controller);

        try {
            // A dragged line from two blocks west to two blocks east of the spot.
            GroupFormationDispatcher.deploy(owner, NativeGroupFormation.LINE, List.of(group.getUUID()),
                    Vec3.atBottomCenterOf(spot.west(2)), Vec3.atBottomCenterOf(spot.east(2)), false, true);
            helper.assertTrue(FormationOrders.ownsPost(regular),
                    "The regular recruit should get our formation order");
            // Reference equality proves the hold position is still the addon's own object and was
            // not replaced with an equal recomputed vector.
            helper.assertTrue(reserved.getHoldPos() == reservedPost && !FormationOrders.ownsPost(reserved),
                    "Advanced Grouping must leave a reserved recruit's order with the addon");
            helper.succeed();
        } finally {
            NeoForge.EVENT_BUS.unregister(controller);
            regular.discard();
            reserved.discard();
            RecruitEvents.recruitsGroupsManager.removeGroup(group.getUUID());
        }
    }

    /**
     * A custom formation with a single ranged slot is deployed over two groups with one recruit
     * each, the melee group listed first. The test expects the ranged recruit to take the slot and
     * the surplus melee recruit to get a post behind it. It also checks that an outside order
     * releases only the recruit it touches.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "commandgrouping", timeoutTicks = 40)
    public static void deploysCustomSlotsAndRearGroups(GameTestHelper helper) {
        var spot = helper.absolutePos(new BlockPos(14, 8, 14));
        // Lays a 19-by-19 stone floor one block below the spot, covering offsets -9 to 9 on both
        // axes.
        for (int x = -9; x <= 9; x++) {
            for (int z = -9; z <= 9; z++) {
                helper.getLevel().setBlockAndUpdate(spot.offset(x, -1, z), Blocks.STONE.defaultBlockState());
            }
        }
        // Unlike the other tests, this uses the factory's shared default fake player rather than a
        // random profile.
        var owner = FakePlayerFactory.getMinecraft(helper.getLevel());
        owner.moveTo(spot.getX(), spot.getY(), spot.getZ() - 8, 0, 0);
        var ranged = new RecruitsGroup("Ranged test", owner.getUUID(), "Test", 3);
        var melee = new RecruitsGroup("Melee test", owner.getUUID(), "Test", 0);
        var soldier = addRecruit(helper, spot.offset(-2, 0, -5), owner, ranged);
        var footman = addRecruit(helper, spot.offset(2, 0, -5), owner, melee);
        try {
            // One slot at column 4, row 0 for two recruits, so one recruit has no slot.
            var custom = new CustomFormation("Ranged front",
                    List.of(new CustomFormation.Slot(4, 0, CustomFormation.Kind.RANGED)));
            var deployed = AdvancedFormationDispatcher.deployCustom(owner, custom,
                    List.of(melee.getUUID(), ranged.getUUID()), Vec3.atBottomCenterOf(spot), null, false, true);
            var soldierTarget = soldier.getHoldPos();
            var footmanTarget = footman.getHoldPos();
            // The owner stands at negative z, so "front" means larger z: the ranged post must have
            // greater z than the melee post. The null checks come first, so short-circuiting stops
            // before z is read on a null post.
            if (!deployed || soldierTarget == null || footmanTarget == null
                    || soldierTarget.z <= footmanTarget.z) {
                helper.fail("The archer should get the front slot and the extra footman should follow behind");
                return;
            }
            helper.assertTrue(FormationOrders.ownsPost(soldier) && FormationOrders.ownsPost(footman),
                    "Custom positions must belong to the order that assigned them");

            // An equal but new Vec3 issued through setHoldPos counts as an outside order.
            soldier.setHoldPos(new Vec3(soldierTarget.x, soldierTarget.y, soldierTarget.z));
            helper.assertTrue(!FormationOrders.ownsPost(soldier) && FormationOrders.ownsPost(footman),
                    "An external order should release only the affected recruit");
            // Deploying only the ranged group as a dragged line must make its new post owned
            // again.
            GroupFormationDispatcher.deploy(owner, NativeGroupFormation.LINE, List.of(ranged.getUUID()),
                    Vec3.atBottomCenterOf(spot.west(2)), Vec3.atBottomCenterOf(spot.east(2)), false, true);
            helper.assertTrue(FormationOrders.ownsPost(soldier),
                    "A line dragged with Advanced Grouping should own its new post");
            helper.succeed();
        } finally {
            soldier.discard();
            footman.discard();
            RecruitEvents.recruitsGroupsManager.removeGroup(ranged.getUUID());
            RecruitEvents.recruitsGroupsManager.removeGroup(melee.getUUID());
        }
    }

    /**
     * Builds a hollow three-by-three outline of eight melee slots and drags it eight blocks wide.
     * The test checks that each recruit gets a distinct perimeter post, then waits up to 200 ticks
     * for every recruit to walk there.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "commandgrouping", timeoutTicks = 200)
    public static void recruitsWalkToEightDistinctPostsInDraggedOutline(GameTestHelper helper) {
        var spot = helper.absolutePos(new BlockPos(14, 8, 14));
        for (int x = -9; x <= 9; x++) {
            for (int z = -9; z <= 9; z++) {
                helper.getLevel().setBlockAndUpdate(spot.offset(x, -1, z), Blocks.STONE.defaultBlockState());
            }
        }
        var owner = FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), "RingTester"));
        owner.moveTo(spot.getX(), spot.getY(), spot.getZ() - 8, 0, 0);
        var group = new RecruitsGroup("Outline test", owner.getUUID(), "RingTester", 0);
        var slots = new ArrayList<CustomFormation.Slot>();
        var soldiers = new ArrayList<AbstractRecruitEntity>();
        var perimeter = new HashSet<Vec3>();

        // Build a three-by-three outline with the center slot left empty.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (column == 1 && row == 1) continue;
                slots.add(new CustomFormation.Slot(column, row, CustomFormation.Kind.MELEE));
                // Worked mapping with 4-block spacing: slot (column 0, row 0) is expected at
                // offset (-4, 0, 4) and slot (2, 2) at (4, 0, -4), so row 0 lies on the far side
                // from the owner.
                perimeter.add(Vec3.atBottomCenterOf(spot.offset((column - 1) * 4,
                        0, (1 - row) * 4)));
                // The index is read before the add, so recruits spawn along z -7 at x -7, -5, and
                // so on up to 7, two blocks apart.
                soldiers.add(addRecruit(helper, spot.offset(-7 + soldiers.size() * 2, 0, -7), owner, group));
            }
        }

        var deployed = AdvancedFormationDispatcher.deployCustom(owner, new CustomFormation("Outline", slots),
                List.of(group.getUUID()), Vec3.atBottomCenterOf(spot.west(4)),
                Vec3.atBottomCenterOf(spot.east(4)), false, true);
        // A set shrinks when two recruits share a post, so equality with the eight-post perimeter
        // also proves the posts are distinct; a null post would also break equality.
        var assignedPosts = new HashSet<Vec3>();
        for (var soldier : soldiers) {
            assignedPosts.add(soldier.getHoldPos());
        }
        if (!deployed || !perimeter.equals(assignedPosts)) {
            soldiers.forEach(Entity::discard);
            RecruitEvents.recruitsGroupsManager.removeGroup(group.getUUID());
            helper.fail("Every recruit in the group should get a different post around the hollow outline");
            return;
        }

        // Posts are captured in soldier order once, so the polling check compares each recruit
        // with its own assigned post.
        var posts = soldiers.stream().map(AbstractRecruitEntity::getHoldPos).toList();
        // succeedWhen reruns this check each tick until it stops throwing or the test times out. A
        // squared distance under 0.75 means within about 0.87 blocks. Cleanup is the last step, so
        // it runs only once every recruit has arrived.
        helper.succeedWhen(() -> {
            for (int i = 0; i < soldiers.size(); i++) {
                var current = soldiers.get(i).position();
                var target = posts.get(i);
                helper.assertTrue(current.distanceToSqr(target) < 0.75,
                        "Recruit at " + current + " should reach its post at " + target);
            }
            soldiers.forEach(Entity::discard);
            RecruitEvents.recruitsGroupsManager.removeGroup(group.getUUID());
        });
    }

    /**
     * Three groups, with role names, each get two recruits. They are selected in reverse order,
     * cavalry first, but the column is expected to rank melee, then ranged, then cavalry by
     * decreasing z, so ordering must come from role and not from the selection list.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "commandgrouping", timeoutTicks = 40)
    public static void sortsMarchingColumnByRole(GameTestHelper helper) {
        var spot = helper.absolutePos(new BlockPos(14, 8, 14));
        // Floor spans x -4 to 4 and z -8 to 4, covering both the spawn rows and the column.
        for (int x = -4; x <= 4; x++) {
            for (int z = -8; z <= 4; z++) {
                helper.getLevel().setBlockAndUpdate(spot.offset(x, -1, z), Blocks.STONE.defaultBlockState());
            }
        }
        var owner = FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), "ColumnTester"));
        owner.moveTo(spot.getX(), spot.getY(), spot.getZ() - 8, 0, 0);
        var melee = new RecruitsGroup("Melee test", owner.getUUID(), "ColumnTester", 0);
        var ranged = new RecruitsGroup("Ranged test", owner.getUUID(), "ColumnTester", 3);
        var cavalry = new RecruitsGroup("Cavalry test", owner.getUUID(), "ColumnTester", 5);
        var groups = List.of(melee, ranged, cavalry);
        var selected = new ArrayList<AbstractRecruitEntity>();

        try {
            // Recruits are added in pairs per group: indices 0 and 1 are melee, 2 and 3 ranged, 4
            // and 5 cavalry. The rank loop below steps by two and relies on this pairing.
            for (int row = 0; row < groups.size(); row++) {
                var group = groups.get(row);
                selected.add(addRecruit(helper, spot.offset(-2, 0, -4 - row), owner, group));
                selected.add(addRecruit(helper, spot.offset(2, 0, -4 - row), owner, group));
            }

            var deployed = AdvancedFormationDispatcher.deploy(owner, AdvancedFormation.MARCHING_COLUMN,
                    List.of(cavalry.getUUID(), ranged.getUUID(), melee.getUUID()),
                    Vec3.atBottomCenterOf(spot), null, false, true);
            helper.assertTrue(deployed, "The marching column should deploy");
            helper.assertTrue(selected.stream().allMatch(FormationOrders::ownsPost),
                    "Preset formations must track the positions they assigned");

            // Starting at positive infinity lets the first rank pass. Each later rank's z must be
            // strictly smaller, with melee at the largest z.
            double previousRank = Double.POSITIVE_INFINITY;
            for (int i = 0; i < selected.size(); i += 2) {
                var left = selected.get(i).getHoldPos();
                var right = selected.get(i + 1).getHoldPos();
                helper.assertTrue(left != null && right != null, "Each recruit should receive a post");
                // A rank two wide means both posts share z within 0.001 and sit more than half a
                // block apart on x.
                helper.assertTrue(Math.abs(left.z - right.z) < 0.001 && Math.abs(left.x - right.x) > 0.5,
                        "Each troop role should fill a rank two recruits wide");
                helper.assertTrue(left.z < previousRank, "The ranks should be ordered melee, ranged, cavalry");
                previousRank = left.z;
            }
            helper.succeed();
        } finally {
            selected.forEach(Entity::discard);
            groups.forEach(group -> RecruitEvents.recruitsGroupsManager.removeGroup(group.getUUID()));
        }
    }

    /**
     * A recruit whose path navigation records the requested target instead of pathing, so a test
     * can read the hold goal's destination in one call.
     */
    private static final class RecordingRecruit extends RecruitEntity {
        private Vec3 requested;

        RecordingRecruit(ServerLevel level) {
            super(ModEntityTypes.RECRUIT.get(), level);
            // Replacing the navigation field in the constructor routes the goal's movement
            // requests to this override. Only the four-argument moveTo overload is recorded, and
            // it reports success.
            this.navigation = new RecruitPathNavigation(this, level) {
                @Override
                public boolean moveTo(double x, double y, double z, double speed) {
                    requested = new Vec3(x, y, z);
                    return true;
                }
            };
        }

        /**
         * Clears the last request, runs a fresh RecruitHoldPosGoal through start and one tick, and
         * returns what it asked navigation for, or null if it asked for nothing. A new goal on
         * each call keeps goal state from carrying over between checks.
         */
        Vec3 navigationTarget() {
            requested = null;
            var goal = new RecruitHoldPosGoal(this, 1.0);
            goal.start();
            goal.tick();
            return requested;
        }
    }

    /**
     * Creates an owned recruit and links it to the group both ways: the recruit stores the group
     * UUID and the group lists the recruit's UUID. The group is handed to addPatrolGroup on every
     * call, after the new member is added, and the entity is spawned last, already owned and
     * grouped.
     */
    private static AbstractRecruitEntity addRecruit(GameTestHelper helper, BlockPos feet,
            ServerPlayer owner, RecruitsGroup group) {
        var recruit = ModEntityTypes.RECRUIT.get().create(helper.getLevel());
        recruit.setOwnerUUID(Optional.of(owner.getUUID()));
        recruit.setIsOwned(true);
        recruit.setGroupUUID(group.getUUID());
        // Adding 0.5 to x and z centers the recruit on the block; y stays at the block's floor.
        recruit.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
        group.addMember(recruit.getUUID());
        RecruitEvents.recruitsGroupsManager.addPatrolGroup(group, helper.getLevel());
        helper.getLevel().addFreshEntity(recruit);
        return recruit;
    }
}
