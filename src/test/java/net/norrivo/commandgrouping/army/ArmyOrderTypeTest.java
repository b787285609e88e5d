/*
 * Checks how ArmyOrderType turns a command name into an order type and an int or boolean value.
 * Names are matched regardless of case, and several movement names share one type.
 */
package net.norrivo.commandgrouping.army;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/** How command names map to an army order and its values. */
class ArmyOrderTypeTest {
    @Test
    void movementVariantsShareOneTypeAndDifferInValue() {
        // HoldPos and HOLDPOSITION differ in spelling and case, yet both count as MOVEMENT;
        // HOLDPOSITION carries 2 and backward carries 8.
        assertEquals(Optional.of(ArmyOrderType.MOVEMENT), ArmyOrderType.fromCommandName("HoldPos"));
        assertEquals(2, ArmyOrderType.intValueForCommand("HOLDPOSITION"));
        assertEquals(8, ArmyOrderType.intValueForCommand("backward"));
        // follow has its own type and is not one of the MOVEMENT variants.
        assertEquals(Optional.of(ArmyOrderType.FORMATION_FOLLOW), ArmyOrderType.fromCommandName("follow"));
    }

    @Test
    void aggroAndSwitchCommandsCarryTheirValues() {
        assertEquals(Optional.of(ArmyOrderType.AGGRO), ArmyOrderType.fromCommandName("passive"));
        assertEquals(3, ArmyOrderType.intValueForCommand("passive"));
        assertEquals(Optional.of(ArmyOrderType.SHIELDS), ArmyOrderType.fromCommandName("shieldsoff"));
        // The boolean comes from the On or Off ending: shieldsoff gives false, ShieldsOn gives
        // true.
        assertFalse(ArmyOrderType.boolValueForCommand("shieldsoff"));
        assertTrue(ArmyOrderType.boolValueForCommand("ShieldsOn"));
    }

    @Test
    void namesWithoutACommandGiveNothing() {
        // Names without an order give an empty Optional, and intValueForCommand falls back to 0
        // for them.
        assertEquals(Optional.empty(), ArmyOrderType.fromCommandName("protect"));
        assertEquals(Optional.empty(), ArmyOrderType.fromCommandName("dance"));
        assertEquals(0, ArmyOrderType.intValueForCommand("dance"));
    }
}
