package com.mob.secverify.datatype;

/**
 * Stand-in for the MobTech one-click login SDK, which no registry here serves: a plain replacement
 * with only the members this app calls, so that the app's code runs. Not the real SDK.
 * Holds the sign-in page's look; the stand-in shows no page, so nothing reads it.
 */
public class UiSettings {
    private UiSettings() {
    }

    public static class Builder {
        public Builder setNavCloseImgHidden(boolean hidden) {
            return this;
        }

        public Builder setSwitchAccOffsetX(int offset) {
            return this;
        }

        public Builder setSwitchAccOffsetBottomY(int offset) {
            return this;
        }

        public Builder setSloganOffsetY(int offset) {
            return this;
        }

        public Builder setCheckboxDefaultState(boolean checked) {
            return this;
        }

        public Builder setSwitchAccText(String text) {
            return this;
        }

        public UiSettings build() {
            return new UiSettings();
        }
    }
}
