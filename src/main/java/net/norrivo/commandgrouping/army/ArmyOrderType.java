/*
 * Translates text army commands into an order category plus a parameter: fromCommandName picks the
 * ArmyOrderType, while intValueForCommand and boolValueForCommand supply the numeric mode or
 * on/off flag for the same name. All three lowercase with Locale.ROOT, so matching ignores case
 * and the default locale.
 */
package net.norrivo.commandgrouping.army;

import java.util.Locale;
import java.util.Optional;

public enum ArmyOrderType
{
    MOVEMENT,
    FORMATION_FOLLOW,
    FACE,
    ATTACK,
    AGGRO,
    STRATEGIC_FIRE,
    RANGED_FIRE,
    SHIELDS,
    PROTECT,
    MOUNT,
    BACK_TO_MOUNT,
    DISMOUNT,
    UPKEEP_ENTITY,
    UPKEEP_POS,
    CLEAR_UPKEEP,
    REST,
    CLEAR_TARGETS;

    /**
     * Several names share one type, so the caller needs the name again to get its value; unknown
     * names give an empty Optional, and a null name throws when lowercased.
     */
    public static Optional<ArmyOrderType> fromCommandName(String name)
    {
        return switch (name.toLowerCase(Locale.ROOT))
        {
            case "wander", "holdpos", "holdposition", "backtopos", "holdmypos", "move", "forward", "backward" -> Optional.of(MOVEMENT);
            case "follow", "formationfollow" -> Optional.of(FORMATION_FOLLOW);
            case "face" -> Optional.of(FACE);
            case "attack" -> Optional.of(ATTACK);
            case "passive", "neutral", "aggressive", "raid" -> Optional.of(AGGRO);
            case "strategicfire", "strategicfireoff" -> Optional.of(STRATEGIC_FIRE);
            case "fireatwill", "holdfire" -> Optional.of(RANGED_FIRE);
            case "shields", "shieldson", "shieldsoff" -> Optional.of(SHIELDS);
            case "dismount" -> Optional.of(DISMOUNT);
            case "backtomount" -> Optional.of(BACK_TO_MOUNT);
            case "rest" -> Optional.of(REST);
            case "clearupkeep" -> Optional.of(CLEAR_UPKEEP);
            case "cleartargets" -> Optional.of(CLEAR_TARGETS);
            default -> Optional.empty();
        };
    }

    /**
     * Unknown names return 0, the same as "neutral" and "wander"; for example "HoldPosition"
     * becomes "holdposition" and yields 2.
     */
    public static int intValueForCommand(String name)
    {
        return switch (name.toLowerCase(Locale.ROOT))
        {
            case "passive" -> 3;
            case "neutral" -> 0;
            case "aggressive" -> 1;
            case "raid" -> 2;
            case "wander" -> 0;
            case "follow" -> 1;
            case "holdpos", "holdposition" -> 2;
            case "backtopos" -> 3;
            case "holdmypos" -> 4;
            case "move" -> 6;
            case "forward" -> 7;
            case "backward" -> 8;
            default -> 0;
        };
    }

    public static boolean boolValueForCommand(String name)
    {
        return switch (name.toLowerCase(Locale.ROOT))
        {
            // Only these names are true, so off variants such as "holdfire" or "shieldsoff" fall
            // to the default false.
            case "strategicfire", "fireatwill", "rest", "shields", "shieldson" -> true;
            default -> false;
        };
    }
}
