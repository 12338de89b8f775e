package com.mob.secverify;

import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the MobTech one-click login SDK, which no registry here serves: a plain replacement
 * with only the members this app calls, so that the app's code runs. Not the real SDK.
 * The stand-in's sign-in page has no views, so no locations are known.
 */
public class UiLocationHelper {
    private static final UiLocationHelper instance = new UiLocationHelper();

    public static UiLocationHelper getInstance() {
        return instance;
    }

    public HashMap<String, List<Integer>> getViewLocations() {
        return null;
    }
}
