/*
 * Binds one Dynamic as an album-style row: a date label, the content text, an image grid with a
 * count, and a lock icon. bindLastItem must run before bind, because setDate compares this entry's
 * date with the previous row's date and blanks the label when they match, so consecutive entries
 * on the same date share one visible date. A tap on the row sends action 116, and a tap on a grid
 * image comes back from the adapter as action 106.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.AlbumGridAdapter;
import com.zennono.hula.discover.core.widgets.AlbumGridView;

import java.util.List;

public class AlbumViewHolder extends BaseViewHolder<ViewData>
        implements View.OnClickListener, SimpleOnItemClickListener2 {

    private TextView dynamic_album_item_date_tv;
    private AlbumGridView dynamic_album_item_image_gv;
    private TextView dynamic_album_item_content_tv;
    private TextView dynamic_album_item_count_tv;
    private ImageView dynamic_album_item_lock_iv;
    /**
     * Created once per holder and reused for every bind.
     */
    private AlbumGridAdapter mAdapter;

    private Dynamic mDynamic;
    /**
     * Set by bindLastItem. If it is not refreshed before bind, the date comparison uses an older
     * row.
     */
    private ViewData mLastItem;

    public AlbumViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        // init views
        dynamic_album_item_date_tv = itemView.findViewById(
                R.id.dynamic_album_item_date_tv);
        dynamic_album_item_image_gv = itemView.findViewById(
                R.id.dynamic_album_item_image_gv);
        dynamic_album_item_content_tv = itemView.findViewById(
                R.id.dynamic_album_item_content_tv);
        dynamic_album_item_count_tv = itemView.findViewById(
                R.id.dynamic_album_item_count_tv);
        dynamic_album_item_lock_iv = itemView.findViewById(
                R.id.dynamic_album_item_lock_iv);
        mAdapter = new AlbumGridAdapter(getContext());
        mAdapter.setListener(this);
        mAdapter.setSuffix("_256x256");
        // The 76dp cell size is converted to pixels for the grid.
        dynamic_album_item_image_gv.setViewSize(
                ScreenUtils.dipToPx(getContext(), 76));
        dynamic_album_item_image_gv.setAdapter(mAdapter);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindLastItem(ViewData lastItem) {
        mLastItem = lastItem;
    }

    @Override
    public void bind(ViewData data, int position) {
        // The cast requires the row's data to be a Dynamic.
        mDynamic = (Dynamic) data.getData();
        // date
        setDate(mDynamic.getTime());
        // content
        dynamic_album_item_content_tv.setText(mDynamic.getContent());
        // images
        List<MediaInfo> images = mDynamic.getImages();
        if (images != null && !images.isEmpty()) {
            // One image gives an empty count text, yet the count view stays visible but blank.
            // With 3 images the text is dynamic_image_count formatted with 3.
            String count = images.size() <= 1 ? "" : StringUtils.format(
                    R.string.dynamic_image_count, images.size());
            // count
            dynamic_album_item_count_tv.setText(count);
            dynamic_album_item_count_tv.setVisibility(View.VISIBLE);
            // images
            dynamic_album_item_image_gv.setVisibility(View.VISIBLE);
            mAdapter.setDataList(images);
            // The adapter is shared across binds, so its data is replaced and refreshed every
            // time.
            mAdapter.notifyDataSetChanged();
        } else {
            // count
            dynamic_album_item_count_tv.setVisibility(View.GONE);
            // images
            dynamic_album_item_image_gv.setVisibility(View.GONE);
        }
        // lock
        if (mDynamic.getPermission() == 0) {
            // Permission 0 hides the lock; any other value shows it.
            dynamic_album_item_lock_iv.setVisibility(View.GONE);
        } else {
            dynamic_album_item_lock_iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the previous row's date only when that row is also an album item (type 10). Otherwise
     * it returns "", which never equals a non-empty date, so the label shows.
     */
    private String getDateStr() {
        // 10: album item view type
        if (mLastItem != null && mLastItem.getType() == 10) {
            Dynamic last = (Dynamic) mLastItem.getData();
            // Math.round turns the double time into a long, so 1500.6 becomes 1501.
            return DateTime.getAlbumDate(getContext(),
                                         Math.round(last.getTime()));
        }
        return "";
    }

    private void setDate(double time) {
        String dateStr = getDateStr();
        String date = DateTime.getAlbumDate(getContext(),
                                            Math.round(time));
        // On a match the text is emptied rather than hidden, so the label keeps its space and the
        // rows stay aligned.
        if (StringUtils.equals(dateStr, date)) {
            dynamic_album_item_date_tv.setText("");
        } else {
            dynamic_album_item_date_tv.setText(date);
        }
    }

    /**
     * Sends only the did of the Dynamic from the latest bind.
     */
    @Override
    public void onClick(View view) {
        // open details
        onViewAction(116, mDynamic.getDid());
    }

    /**
     * The position is an index into the grid adapter, whose data list bind set to this dynamic's
     * images.
     */
    @Override
    public void onItemClick(View view, int position) {
        // open image
        onViewAction(106, position);
    }
}
