package com.zennono.hula.lobby;

import com.zennono.hula.core.App;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The game art bundled with the app (assets/games/images), listed once.
 */
public class GameConfig {

    private static Set<String> sImages;

    public static synchronized boolean containsImage(String name) {
        if (sImages == null) {
            sImages = new HashSet<>();
            try {
                String[] names = App.getContext().getAssets().list("games/images");
                if (names != null) {
                    sImages.addAll(Arrays.asList(names));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sImages.contains(name);
    }
}
