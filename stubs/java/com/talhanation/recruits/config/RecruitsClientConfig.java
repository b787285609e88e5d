// Stand-in for the Recruits mod's RecruitsClientConfig: the client option that keeps the command screen
// open as a toggle instead of only while its key is held.
package com.talhanation.recruits.config;

public final class RecruitsClientConfig {
    public static final BooleanValue CommandScreenToggle = new BooleanValue(true);

    private RecruitsClientConfig() {
    }

    public static final class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value) {
            this.value = value;
        }
    }
}
