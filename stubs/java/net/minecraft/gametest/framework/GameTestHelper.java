// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestHelper: a test's level, its structure origin,
// its checks, and its outcome, which the host's game-test server reads after each tick.
package net.minecraft.gametest.framework;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean succeeded;
    @Nullable
    private Runnable successCondition;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition)
            throw new GameTestAssertException(message);
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void succeed() {
        succeeded = true;
    }

    /** The condition is checked after every tick until it stops throwing or the test times out. */
    public void succeedWhen(Runnable condition) {
        successCondition = condition;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    /** Runs the pending success condition once; a failed check throws GameTestAssertException. */
    public void checkSuccessCondition() {
        if (successCondition != null && !succeeded) {
            successCondition.run();
            succeeded = true;
        }
    }

    public boolean isWaiting() {
        return successCondition != null && !succeeded;
    }
}
