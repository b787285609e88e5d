package net.norrivo.commandgrouping.gametest;

import static org.junit.jupiter.api.Assertions.assertNull;

import host.GameTestServer;

import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/** Runs every game test of the mod on the stand-in game-test server. */
class CommandGroupingGameTestsTest {
    @TestFactory
    Stream<DynamicTest> gameTests() {
        return GameTestServer.tests(CommandGroupingGameTests.class).stream()
                .map(test -> DynamicTest.dynamicTest(test.getName(), () -> assertNull(GameTestServer.run(test))));
    }
}
