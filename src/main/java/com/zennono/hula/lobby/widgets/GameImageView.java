/*
 * Loads a game image. It prefers a bundled asset whose name is built from the game, the requested
 * size and a language code, and otherwise falls back to loading the remote cover.
 */
package com.zennono.hula.lobby.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.ximage.HImageView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.GameConfig;

public class GameImageView extends HImageView {
    public GameImageView(Context context) {
        super(context);
    }

    public GameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void load(String game, int w, int h, String cover) {
        // For example, game "g1" with w 300, h 200 and language "ar" gives "g1_300_200_ar.png".
        String name = game + "_" + w + "_" + h + "_" + getLanguage() + ".png";
        if (GameConfig.containsImage(name)) {
            ImageLoader.loadAssets(getContext(), "games/images/" + name, this);
        } else {
            // The fallback always requests the "_1024x1024" variant, whatever w and h were passed.
            ImageLoader.loadGameCover(getContext(), cover, "_1024x1024", this);
        }
    }

    private String getLanguage() {
        String language = Language.getLanguage();
        // Any language other than "ar" maps to "en", so only these two asset variants are ever
        // looked up.
        return StringUtils.equals(language, "ar") ? language : "en";
    }
}
