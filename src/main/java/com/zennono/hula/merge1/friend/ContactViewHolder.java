/*
 * Shows one friend row, with the ContactItem's avatar and name, and reports a tap anywhere on the
 * row to the listener as FriendListAdapter.ON_CONTACT_ITEM_CLICK.
 */
package com.zennono.hula.merge1.friend;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.contact.data.ContactItem;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.merge1.R;

public class ContactViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
    private ImageView icon_iv;
    private TextView name_tv;

    public ContactViewHolder(View view, SimpleViewListener listener) {
        super(view, listener);

        icon_iv = view.findViewById(R.id.contact_item_icon_iv);
        name_tv = view.findViewById(R.id.contact_item_name_tv);

        view.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData viewData, int position) {
        // FriendListAdapter builds this holder only for type 2 rows, and those always carry a
        // ContactItem.
        ContactItem item = (ContactItem) viewData.getData();

        ImageLoader.loadNormal(getContext(), item.getAvatar(), icon_iv);
        name_tv.setText(item.getName());
    }

    @Override
    public void onClick(View v) {
        onViewAction(FriendListAdapter.ON_CONTACT_ITEM_CLICK);
    }
}
