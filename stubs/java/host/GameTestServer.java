// Part of the stand-in host: the game-test server. Each @GameTest method of a @GameTestHolder class runs
// in a fresh world, is ticked until it succeeds or its timeout passes, and reports its result.
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;

public final class GameTestServer {
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    private GameTestServer() {
    }

    public static List<Method> tests(Class<?> holder) {
        if (!holder.isAnnotationPresent(GameTestHolder.class))
            throw new IllegalArgumentException(holder + " holds no game tests");
        List<Method> tests = new ArrayList<>();
        for (Method method : holder.getDeclaredMethods())
            if (method.isAnnotationPresent(GameTest.class))
                tests.add(method);
        tests.sort(Comparator.comparing(Method::getName));
        return tests;
    }

    /** Runs one test; returns null when it passed, else why it failed. */
    public static String run(Method test) throws Exception {
        Host.start();
        Host.startServer(Files.createTempDirectory("gametest"), null);
        try {
            // The helper is built at a fixed origin and no structure is placed. The game's own
            // runner builds each test's structure template and reads the other @GameTest settings,
            // such as setupTicks; here only timeoutTicks is used.
            GameTestHelper helper = new GameTestHelper(Host.server.overworld(), ORIGIN);
            try {
                test.invoke(null, helper);
            } catch (InvocationTargetException e) {
                return describe(e.getCause());
            }
            String failure = "Timed out without succeeding";
            for (int tick = 0; tick < test.getAnnotation(GameTest.class).timeoutTicks(); tick++) {
                if (helper.hasSucceeded())
                    return null;
                Host.tick();
                try {
                    helper.checkSuccessCondition();
                } catch (GameTestAssertException e) {
                    failure = e.getMessage();
                }
            }
            return helper.hasSucceeded() ? null : failure;
        } finally {
            Host.stopServer();
        }
    }

    private static String describe(Throwable failure) {
        return failure instanceof GameTestAssertException ? failure.getMessage() : failure.toString();
    }
}
