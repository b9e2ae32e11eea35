/*
 * Builds the friend list from three kinds of rows. One header row (type 0) carries pending friend
 * applications. Letter group rows (type 1) head each letter, and contact rows (type 2) have their
 * first letter as group id. A contact whose user is missing from the cache is marked temp and gets
 * no group row. Its id goes into mTempList so the caller can fetch it, and refreshList or
 * refreshContact fill it in later. mGroup counts contacts per letter, so a group row is added with
 * the first contact of a letter and dropped with the last. Each method that changes rows ends with
 * sortList.
 */
package com.zennono.hula.merge1.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.contact.data.ApplyItem;
import com.zennono.hula.contact.data.ContactItem;
import com.zennono.hula.contact.data.HeaderItem;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.merge1.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendListAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {
    public static final int ON_CONTACT_ITEM_CLICK = 1;
    public static final int ON_NEW_FRIENDS_CLICK = 2;
    public static final int ON_CHAT_GROUP_CLICK = 3;
    public static final int ON_FOLLOWING_ITEM_CLICK = 4;
    public static final int ON_FOLLOWS_ITEM_CLICK = 5;
    public static final int ON_NEARBY_ITEM_CLICK = 6;


    /**
     * Set once a refreshList pass leaves nothing uncached. From then on refreshList does nothing
     * until initData resets it.
     */
    private boolean mComplete;
    /**
     * Ids the cache could not supply: new-application ids plus temp contacts. getTempList returns
     * this same list, not a copy.
     */
    private List<Integer> mTempList = new ArrayList<>();

    /**
     * Handed to the header item in addHeaderItem. Every change to it is followed by
     * setHeaderChanged.
     */
    private List<ApplyItem> mApplyList = new ArrayList<>();
    /**
     * Letter to the number of resolved contacts listed under it.
     */
    private Map<String, Integer> mGroup = new HashMap<>();

    public FriendListAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    private void addHeaderItem() {
        HeaderItem headerItem = new HeaderItem();
        headerItem.setChanged(true);

        List<Integer> newList = ApplyDBManager.getInstance().getNewList(AppData.getUid());
        for (int uid : newList) {
            addApplyItem(uid);
        }

        headerItem.setApplyList(mApplyList);
        mDataList.add(0, new ViewData(headerItem, 0, null));

        // Application ids join mTempList as well, so the caller can load those users and then call
        // updateApply.
        mTempList.addAll(newList);
    }

    private void addApplyItem(int fid) {
        ApplyItem applyItem = new ApplyItem();

        UserObject user = Cache.getUserRepository().get(fid);
        applyItem.setFid(fid);
        // An uncached user leaves the avatar null, and updateApply fills it in later.
        applyItem.setAvatar(user == null ? null : user.getAvatarUrl());

        mApplyList.add(applyItem);
    }

    public void addApply(int fid) {
        // A duplicate fid is not added again, but the header is still flagged as changed.
        if (!containsApply(fid)) {
            addApplyItem(fid);
        }

        setHeaderChanged();
    }

    public void clearApply() {
        mApplyList.clear();

        setHeaderChanged();
    }

    public void updateApply() {
        for (ApplyItem item : mApplyList) {
            // Only entries that still lack an avatar are looked up, so avatars already set are
            // kept.
            if (StringUtils.isEmpty(item.getAvatar())) {
                UserObject user = Cache.getUserRepository().get(item.getFid());
                if (user != null) {
                    item.setAvatar(user.getAvatarUrl());
                }
            }
        }

        setHeaderChanged();
    }

    public void updateApply(int fid) {
        for (ApplyItem item : mApplyList) {
            // There is no break, so every entry with this fid is updated.
            if (fid == item.getFid()) {
                UserObject user = Cache.getUserRepository().get(fid);
                if (user != null) {
                    item.setAvatar(user.getAvatarUrl());
                }
            }
        }

        setHeaderChanged();
    }

    private boolean containsApply(int fid) {
        for (ApplyItem item : mApplyList) {
            if (item.getFid() == fid) {
                return true;
            }
        }

        return false;
    }


    private void setHeaderChanged() {
        for (ViewData item : mDataList) {
            if (item.getType() == 0) {
                HeaderItem headerItem = (HeaderItem) item.getData();
                headerItem.setChanged(true);
            }
        }
    }

    private void sortList() {
        // The header sorts first. Rows from different letters are ordered by comparing their
        // letters, with "#" passed to StringUtils.compareValue. Within one letter, the group row
        // (1) comes before its contacts (2), and the contacts are ordered by name. A null group id
        // on either side is left to StringUtils.compareNull.
        Collections.sort(mDataList, (item1, item2) -> {
            if (item1.getType() == 0 || item2.getType() == 0) {
                return Integer.compare(item1.getType(), item2.getType());
            }

            if (item1.getGroupId() != null && item2.getGroupId() != null) {
                if (!item2.getGroupId().equals(item1.getGroupId())) {
                    return StringUtils.compareValue(item1.getGroupId(), item2.getGroupId(), "#");
                }

                if (item1.getType() != item2.getType()) {
                    return Integer.compare(item1.getType(), item2.getType());
                }

                // mGroup allows only one group row per letter, so two rows that reach this point
                // are both contacts.
                ContactItem data1 = (ContactItem) item1.getData();
                ContactItem data2 = (ContactItem) item2.getData();

                return StringUtils.compare(data1.getName(), data2.getName());
            } else {
                return StringUtils.compareNull(item1.getGroupId(), item2.getGroupId());
            }
        });
    }

    private boolean containsContact(int uid) {
        for (ViewData viewData : mDataList) {
            if (viewData.getType() == 2) {
                ContactItem item = (ContactItem) viewData.getData();
                if (item.getUserId() == uid) {
                    return true;
                }
            }
        }

        return false;
    }

    public List<Integer> getTempList() {
        return mTempList;
    }

    public void initData() {
        mComplete = false;
        mGroup.clear();
        mTempList.clear();

        mDataList.clear();
        mApplyList.clear();

        addHeaderItem();
        List<Integer> friendList = FriendDBManager.getInstance().getFriendList(AppData.getUid());
        for (int uid : friendList) {
            ContactItem item = new ContactItem(uid);
            // Passing true records any uncached id in mTempList.
            boolean complete = setContactItem(item, true);

            // Only resolved contacts count toward a letter. A temp contact is added without a
            // group row.
            if (complete) {
                ViewData groupViewData = getGroupItem(item.getLetter());
                if (groupViewData != null) {
                    mDataList.add(groupViewData);
                }
            }

            mDataList.add(new ViewData(item, 2, item.getLetter()));
        }

        sortList();
    }

    private boolean setContactItem(ContactItem item, boolean record) {
        UserObject userObject = Cache.getUserRepository().get(item.getUserId());
        if (userObject != null) {
            item.setAvatar(userObject.getAvatarUrl());
            item.setName(Users.getName(userObject));

            String letter = PinyinUtils.getFirstLetter(item.getName());
            // A name with no first letter is filed under "#".
            item.setLetter(StringUtils.isEmpty(letter) ? "#" : letter);

            item.setTemp(false);
        } else {
            // addContact and updateContact pass false, so their misses stay out of mTempList.
            if (record) {
                mTempList.add(item.getUserId());
            }

            item.setTemp(true);
            return false;
        }

        return true;
    }

    /**
     * Returns a row only for the first contact of a letter. For example, the first "A" sets the
     * count to 1 and returns a row, and the second "A" sets it to 2 and returns null.
     */
    private ViewData getGroupItem(String letter) {
        if (!mGroup.containsKey(letter)) {
            mGroup.put(letter, 1);
            return new ViewData(letter, 1, letter);
        } else {
            Integer num = mGroup.get(letter);
            mGroup.put(letter, num + 1);
        }

        return null;
    }

    public void refreshList() {
        if (!mComplete) {
            // The list is rebuilt here: setContactItem adds back the ids that are still missing,
            // and the application ids are no longer included.
            mTempList.clear();

            // New group rows are gathered here, because adding to mDataList inside the for-each
            // loop would throw ConcurrentModificationException.
            List<ViewData> viewDataList = new ArrayList<>();

            for (ViewData viewData : mDataList) {
                if (viewData.getType() == 2) {
                    ContactItem item = (ContactItem) viewData.getData();
                    if (item.isTemp()) {
                        if (setContactItem(item, true)) {
                            viewData.setGroupId(item.getLetter());

                            ViewData groupViewData = getGroupItem(item.getLetter());
                            if (groupViewData != null) {
                                viewDataList.add(groupViewData);
                            }
                        }
                    }
                }
            }

            if (!viewDataList.isEmpty()) {
                mDataList.addAll(viewDataList);
            }

            // mComplete becomes true only when every temp contact resolved during this pass.
            mComplete = mTempList.size() == 0;
            sortList();
        }
    }

    public void refreshContact(int userId) {
        ViewData addViewData = null;

        for (ViewData viewData : mDataList) {
            if (viewData.getType() == 2) {
                ContactItem item = (ContactItem) viewData.getData();
                // Only a temp contact is filled in. A contact that is already resolved is left as
                // it is, and the sort still runs.
                if (item.isTemp() && item.getUserId() == userId) {
                    if (setContactItem(item, true)) {
                        viewData.setGroupId(item.getLetter());

                        addViewData = getGroupItem(item.getLetter());
                    }
                    break;
                }
            }
        }

        if (addViewData != null) {
            mDataList.add(addViewData);
        }

        sortList();
    }

    public void addContact(int userId) {
        if (!containsContact(userId)) {
            ContactItem item = new ContactItem(userId);
            // On a miss, the user cache is asked to update this user. The row is added as temp and
            // is expected to be filled in later by updateContact.
            if (!setContactItem(item, false)) {
                Cache.getUserRepository().update(userId);
            }

            mDataList.add(new ViewData(item, 2, item.getLetter()));
            // A temp contact has no letter yet, so it gets no group row and is not counted in
            // mGroup.
            ViewData addViewData = item.isTemp() ? null : getGroupItem(item.getLetter());
            if (addViewData != null) {
                mDataList.add(addViewData);
            }

            sortList();
        }
    }

    public void removeContact(int userId) {
        String removeLetter = null;

        // Only the first matching contact row is removed.
        for (Iterator<ViewData> iterator = mDataList.iterator(); iterator.hasNext(); ) {
            ViewData item = iterator.next();
            if (item != null && item.getType() == 2) {
                ContactItem contactItem = (ContactItem) item.getData();
                if (contactItem != null && contactItem.getUserId() == userId) {
                    removeLetter = contactItem.getLetter();
                    iterator.remove();
                    break;
                }
            }
        }

        // removeLetter stays null if no row matched, and updateGroup ignores null.
        updateGroup(removeLetter);

        sortList();
    }

    private void updateGroup(String letter) {
        // Removing the last contact of a letter also removes its group row. Otherwise only the
        // count drops.
        if (letter != null && mGroup.containsKey(letter)) {
            int count = mGroup.get(letter);
            if (count <= 1) {
                mGroup.remove(letter);
                // getGroupPosition returns an int, so this call removes by index, not by object.
                mDataList.remove(getGroupPosition(letter));
            } else {
                mGroup.put(letter, count - 1);
            }
        }
    }

    public void updateContact(int userId) {
        ViewData addViewData = null;

        for (ViewData viewData : mDataList) {
            if (viewData.getType() == 2) {
                ContactItem item = (ContactItem) viewData.getData();
                if (item.getUserId() == userId) {
                    // A resolved contact is first taken out of its old letter, because a reload
                    // can change its name. For example, "Amy" renamed to "Bea" lowers A's count
                    // and then raises B's, or creates B's row.
                    if (!item.isTemp()) {
                        updateGroup(item.getLetter());
                    }

                    if (setContactItem(item, false)) {
                        viewData.setGroupId(item.getLetter());

                        addViewData = getGroupItem(item.getLetter());
                    }
                    break;
                }
            }
        }

        if (addViewData != null) {
            mDataList.add(addViewData);
        }

        sortList();
    }

    /**
     * Linear search for the group row of a letter, or -1 if there is none.
     */
    public int getGroupPosition(String letter) {
        int listSize = mDataList.size();
        for (int position = 0; position < listSize; position++) {
            ViewData viewData = mDataList.get(position);
            if (viewData.getType() == 1 && viewData.getGroupId() != null && viewData.getGroupId().equals(letter)) {
                return position;
            }
        }

        return -1;
    }

    public ContactItem getContactItem(int position) {
        ViewData viewData = getViewDataItem(position);
        // Header and group rows give null.
        if (viewData.getType() == 2) {
            return (ContactItem) viewData.getData();
        }

        return null;
    }

    private ViewData getViewDataItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        ViewData viewData = getViewDataItem(position);
        return viewData.getType();
    }

    @Override
    public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<ViewData> viewHolder = null;

        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_friend_header_layout, parent, false);
                viewHolder = new HeaderViewHolder(view, mListener);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_common_group_layout, parent, false);
                viewHolder = new GroupViewHolder(view, mListener);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_friend_item_layout, parent, false);
                viewHolder = new ContactViewHolder(view, mListener);
                break;
            // An unknown view type gives a null holder.
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ViewData> holder, int position) {
        ViewData viewData = getItem(position);
        holder.bind(viewData, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
