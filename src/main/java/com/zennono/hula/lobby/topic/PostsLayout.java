/*
 * Lays out a post body as a vertical run of text views and media views. Text is split on [img]
 * markers, and the n-th marker is replaced by the n-th media item. Media views are tagged with
 * their index, so a click reports that index to the listener given to setListener. Each load
 * removes earlier children first.
 */
package com.zennono.hula.lobby.topic;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.HtmlCompat;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.tools.FileTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.MediaView;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.R;

import java.util.List;

public class PostsLayout extends LinearLayout implements View.OnClickListener {

    private SimpleOnItemClickListener2 mListener;

    public PostsLayout(Context context) {
        super(context);
    }

    public PostsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PostsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(SimpleOnItemClickListener2 listener) {
        mListener = listener;
    }

    /**
     * With no media, the whole content becomes one text view; with media but empty text, every
     * media item is shown in order.
     */
    public void load(String content, List<MediaInfo> media) {
        removeAllViewsInLayout();

        if (media == null || media.isEmpty()) {
            addTextView(content);
        } else {
            if (StringUtils.isEmpty(content)) {
                int size = media.size();
                for (int i = 0; i < size; i++) {
                    addMediaView(i, media.get(i));
                }
            } else {
                // For "a[img]b[img]" and two media items, step 0 adds text "a" and media 0 and
                // leaves "b[img]". Step 1 adds "b" and media 1 and leaves "", so no trailing text
                // is added. When the markers run out first, the remaining media items are skipped.
                // Markers beyond the media count stay in the trailing text.
                int size = media.size();
                String tmp = content;
                for (int i = 0; i < size; i++) {
                    int index = tmp.indexOf("[img]");
                    if (index > 0) {
                        addTextView(tmp.substring(0, index));
                        addMediaView(i, media.get(i));
                        // Adding 5 skips the marker itself, which is five characters long.
                        tmp = tmp.substring(index + 5);
                    } else if (index == 0) {
                        addMediaView(i, media.get(i));
                        tmp = tmp.substring(index + 5);
                    }
                }

                if (!StringUtils.isEmpty(tmp)) {
                    addTextView(tmp);
                }
            }
        }
    }

    private void addTextView(String content) {
        TextView textView = new TextView(getContext());
        // Content is parsed as HTML and links are made tappable, so markup in post text is
        // rendered, not shown raw.
        textView.setText(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorApparent));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(textView, params);
    }

    private void addMediaView(int index, MediaInfo info) {
        MediaView mediaView = new MediaView(getContext());
        mediaView.setTag(index);

        // Width is the screen width minus 24dp, and height follows the media's aspect ratio. On a
        // 1080px screen at 3x density, w = 1080 - 72 = 1008, and a 1600x1200 image gets h = 1008 /
        // 1.333 = 756.
        int padding = ScreenUtils.dipToPx(getContext(), 24);
        int w = ScreenUtils.getScreenWidth(getContext()) - padding;
        int h = (int) (w / getImageRatio(info));
        LayoutParams params = new LayoutParams(w, h);
        params.topMargin = ScreenUtils.dipToPx(getContext(), 8f);
        addView(mediaView, params);

        mediaView.showPlayView(FileTools.canPlay(info));
        ImageLoader.loadGamePosts(getContext(), info.getUrl(), "_1024x1024", mediaView.getImageView());
        mediaView.setOnClickListener(this);
    }

    /**
     * A zero width or height falls back to a 3:2 ratio, which also keeps the height calculation
     * from dividing by zero.
     */
    private float getImageRatio(MediaInfo info) {
        if (info.getWidth() != 0 && info.getHeight() != 0) {
            return info.getWidth() * 1f / info.getHeight();
        }
        return 1.5f;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null && mListener != null) {
            // The tag is the media index set in addMediaView, and only media views register this
            // click listener.
            mListener.onItemClick(v, (int) v.getTag());
        }
    }
}
