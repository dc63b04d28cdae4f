/*
 * Hosts a Weex list component on a RecyclerView whose rows can be checked, dragged to reorder and
 * removed, with row data held in mDatas and set through the list property. DragAdapter reads
 * mDatas to size and bind rows, creating holders through onCreateViewHolder, and its onItemMove
 * and onItemDismiss change mDatas and the selection. mSelectedItems maps each checked row's data
 * object to its current position; remove, removeSelected, updateItem and onItemMove each update
 * it. Each remove, move, select or edit event fires only when the DOM lists that event.
 */
package com.pritaren.galileo.components;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pritaren.galileo.media.DensityUtil;
import com.pritaren.galileo.media.RoundedCornersTransformation;
import com.pritaren.galileo.media.WeexEvents;
import com.pritaren.game.R;
import com.pritaren.game.entity.GameCollectApp;
import com.bumptech.glide.Glide;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import drag.touch.helper.ItemTouchAdapter;
import drag.touch.helper.ItemTouchAdapterCallback;
import drag.touch.helper.ItemTouchViewHolder;

public class DragListComponent extends WXComponent<RecyclerView> {

    private static final String TAG = "DragListComponent";

    private static final String PROPERTY_LIST = "list";

    private static final String EVENT_REMOVE = "remove";
    private static final String EVENT_MOVE = "move";
    private static final String EVENT_SELECT = "select";
    private static final String EVENT_EDIT = "edit";

    /**
     * Created in initComponentHostView, so it is null until the host view exists.
     */
    private DragAdapter mAdapter;

    /**
     * Each row's drag handle starts a drag through this helper.
     */
    private ItemTouchHelper mTouchHelper;

    /**
     * Null until the list property is set; getItemCount then reports zero rows.
     */
    private List<Object> mDatas;

    /**
     * Keys are row data objects, so lookups depend on their equals and hashCode; values are
     * adapter positions, e.g. {rowB: 1} after checking the second row.
     */
    private final Map<Object, Integer> mSelectedItems = new HashMap<>();


    public DragListComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public DragListComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        super(instance, dom, parent, type);
    }

    public DragListComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
    }

    public DragListComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @Override
    protected RecyclerView initComponentHostView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        mAdapter = new DragAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ItemTouchAdapterCallback callback = new ItemTouchAdapterCallback(mAdapter, true, false, false);
        mTouchHelper = new ItemTouchHelper(callback);
        // Attaching the helper is what lets startDrag in a row's touch listener begin a drag.
        mTouchHelper.attachToRecyclerView(recyclerView);
        return recyclerView;
    }

    @JSMethod
    public void remove(int index) {
        // Removes by position, since index is an int; an index outside the list throws before the
        // selection or adapter is touched.
        Object data = mDatas.remove(index);
        // The removed item leaves the selection, and the checked items below it move up one.
        mSelectedItems.remove(data);
        // Removing index 2 turns a stored position 5 into 4, while a stored position 1 stays as it
        // is.
        for (Map.Entry<Object, Integer> selected : mSelectedItems.entrySet()) {
            if (selected.getValue() > index) {
                selected.setValue(selected.getValue() - 1);
            }
        }
        // The event reports the index and the removed data, each wrapped in a one-element array.
        if (getDomObject().getEvents().contains(EVENT_REMOVE)) {
            Map<String, Object> params = new HashMap<>(2);
            JSONArray indices = new JSONArray(1);
            indices.add(index);
            params.put("indices", indices);
            JSONArray datas = new JSONArray(1);
            datas.add(data);
            params.put("datas", datas);
            fireEvent(EVENT_REMOVE, params);
        }
        // The adapter is told last, after mDatas and the selection already reflect the removal, so
        // any rebinding sees the new state.
        mAdapter.notifyItemRemoved(index);
    }

    @JSMethod
    public void removeSelected() {
        List<Pair<Object, Integer>> pairs = new ArrayList<>(mSelectedItems.size());
        // 转一下
        Set<Object> keys = mSelectedItems.keySet();
        Iterator<Object> iterator = keys.iterator();

        while (iterator.hasNext()) {
            Object key = iterator.next();
            pairs.add(new Pair<>(key, mSelectedItems.get(key)));
        }

        // 按位置从大到小排序
        Collections.sort(pairs, new Comparator<Pair<Object, Integer>>() {
            @Override
            public int compare(Pair<Object, Integer> o1, Pair<Object, Integer> o2) {
            // 默认是升序，如果要从大到小，将o2和o1换个位置就行了
                return o2.second - o1.second;
            }
        });

        // Rows go from highest position down so each notifyItemRemoved position is still correct:
        // with selections at 1 and 3, removing 1 first would shift the row at 3 to 2.
        Iterator<Pair<Object, Integer>> iterator_pair=pairs.iterator();
        while (iterator_pair.hasNext()){
            Pair<Object, Integer> pair=iterator_pair.next();
            // List.remove(Object) drops the first element equal to the key, not the element at
            // pair.second.
            mDatas.remove(pair.first);
            mAdapter.notifyItemRemoved(pair.second);
        }

        // deleteIndices holds positions from before the removal and datas the remaining list; the
        // selection is cleared only afterwards so these values are still available here.
        if (getDomObject().getEvents().contains(EVENT_REMOVE)){
            Map<String, Object> params = new HashMap<>();
            JSONArray indices = new JSONArray();
            indices.addAll(mSelectedItems.values());
            params.put("deleteIndices", indices);
            params.put("datas", mDatas);
            fireEvent(EVENT_REMOVE, params);
        }
        mSelectedItems.clear();
    }

    @JSMethod
    public void getDatas(JSCallback callback) {
        // Hands the callback the live list; nothing is copied here.
        if (callback != null) {
            callback.invoke(mDatas);
        }
    }

    @JSMethod
    public void updateItem(int pos, Object data) {
        // 更新选中
        Integer val = mSelectedItems.get(mDatas.get(pos));
        // Since selection is keyed by data object, the old key is swapped for the new data at the
        // same position, so the row stays checked when rebound.
        if (val != null) {
            mSelectedItems.remove(mDatas.get(pos));
            mSelectedItems.put(data, val);
        }
        mDatas.set(pos, data);
        mAdapter.notifyItemChanged(pos);
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // A String goes through JSON.parseArray and a JSONArray is used as is. Any other type leaves
        // the list unchanged, but the key still counts as handled.
        if (PROPERTY_LIST.equalsIgnoreCase(key)) {
            if (param instanceof String) {
                mDatas = JSON.parseArray((String) param);
            } else if (param instanceof JSONArray) {
                mDatas = (JSONArray) param;
            }
            // mAdapter is null before the host view is built, so the change is announced only once
            // an adapter exists.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            return true;
        } else {
            return super.setProperty(key, param);
        }
    }

    protected ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder itemViewHolder;
        String type = getDomObject().getType();
        // Only this DOM type has a real row layout; viewType is not used.
        if ("ar-draggable-list".equalsIgnoreCase(type)) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_collect_single, parent, false);
            itemViewHolder = new GameCollectViewHolder(itemView);
        } else {
            // Any other type gets a placeholder TextView showing the type name and a fixed notice,
            // and its bind does nothing.
            TextView textView = new TextView(getContext());
            textView.setText(type + "还没有实现，请在DragListComponent.java添加相应实现");
            itemViewHolder = new ItemViewHolder(textView);
        }
        return itemViewHolder;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Base version binds nothing; subclasses fill their own views.
         */
        public void bind(int position, Object data) {
        }

        /**
         * The cast is unchecked, so a wrong target type fails with ClassCastException where the
         * result is assigned.
         */
        @SuppressWarnings("unchecked")
        public <T> T findChildView(int childId) {
            return (T) itemView.findViewById(childId);
        }

        @Override
        public void onItemSelected(int p) {
            Log.e(TAG, "onItemSelected: ");
        }

        @Override
        public void onItemClear() {
            Log.e(TAG, "onItemClear: ");
        }
    }

    private class GameCollectViewHolder extends ItemViewHolder {

        final CheckBox checkBox;
        final ImageView icon;
        final TextView gameName;
        final TextView recommend;
        final ImageView dragSort;

        public GameCollectViewHolder(View itemView) {
            super(itemView);
            checkBox = findChildView(R.id.checkbox);
            icon = findChildView(R.id.icon);
            gameName = findChildView(R.id.game_name);
            recommend = findChildView(R.id.recommend);
            dragSort = findChildView(R.id.drag_sort);
        }

        @Override
        public void onItemSelected(int p) {
            super.onItemSelected(p);
            // Dimmed after onItemSelected, until onItemClear restores full opacity.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            super.onItemClear();
            itemView.setAlpha(1f);
        }

        @Override
        public void bind(final int position, final Object data) {
            // data must be a JSON instance for the cast; its fields are copied into a
            // GameCollectApp for the title, icon and recommend text.
            final GameCollectApp app = JSON.toJavaObject((JSON) data, GameCollectApp.class);

            // The listener is cleared first because holders are recycled: setting the checked
            // state below would otherwise run the previous row's listener and change
            // mSelectedItems for the wrong data.
            checkBox.setOnCheckedChangeListener(null);

            if (mSelectedItems.get(data) != null) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            Glide.with(getContext())
                    .load(app.getAppIcon())
                    .transform(new RoundedCornersTransformation(getContext(), 9f))
                    .into(icon);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // Only the last row gets an 8 dp bottom margin, e.g. row 4 of 5; other rows, including
            // recycled ones, are set back to 0.
            lp.bottomMargin = position == mDatas.size() - 1 ? DensityUtil.dpToPx(8f) : 0;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling fires the checkbox listener, so a row tap and a checkbox tap follow
                    // the same path.
                    checkBox.toggle();
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Stores the position at the moment of checking; remove(index) and moves
                        // keep it up to date.
                        mSelectedItems.put(data, getAdapterPosition());
                    } else {
                        mSelectedItems.remove(data);
                    }
                    // selectedItems and selectedIndices come from the same HashMap, so their
                    // entries come out in matching order.
                    if (getDomObject().getEvents().contains(EVENT_SELECT)) {
                        WeexEvents.newComponentEvent(DragListComponent.this, EVENT_SELECT)
                                .put("index", getAdapterPosition())
                                .put("selected", checkBox.isChecked())
                                .put("selectedItems", mSelectedItems.keySet())
                                .put("selectedIndices", mSelectedItems.values())
                                .fire();
                    }
                }
            });

            recommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // content is the recommend text from the data as it was when the row was last
                    // bound.
                    if (getDomObject().getEvents().contains(EVENT_EDIT)) {
                        WeexEvents.newComponentEvent(DragListComponent.this, EVENT_EDIT)
                                .put("index", getAdapterPosition())
                                .put("content", app.getRecommend())
                                .fire();
                    }
                }
            });

            gameName.setText(app.getTitle());
            recommend.setText(app.getRecommend());

            dragSort.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN starts a drag and consumes the event; every other action
                    // returns false.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        // 触发 dragFlags
                        mTouchHelper.startDrag(GameCollectViewHolder.this);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    private class DragAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItem only returns ItemViewHolder instances.
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        public void bindItem(ItemViewHolder holder, int position) {
            // Out-of-range positions or a missing list leave the holder unbound.
            if (mDatas != null && position >= 0 && position < mDatas.size()) {
                holder.bind(position, mDatas.get(position));
            }

        }

        public ItemViewHolder createItem(ViewGroup parent, int viewType) {
            return DragListComponent.this.onCreateViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return mDatas != null ? mDatas.size() : 0;
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Swaps the two entries, which matches a one-step move: from 1 to 2 swaps the rows, a
            // selection stored as 1 becomes 2 and one stored as 2 becomes 1.
            Object from = mDatas.get(fromPosition);
            Object to = mDatas.get(toPosition);
            Integer fromItem = mSelectedItems.get(from);
            Integer toItem = mSelectedItems.get(to);
            if (fromItem != null) {
                mSelectedItems.put(from, toPosition);
            }
            if (toItem != null) {
                mSelectedItems.put(to, fromPosition);
            }
            mDatas.set(fromPosition, to);
            mDatas.set(toPosition, from);
            // The event carries the whole list after the swap.
            if (getDomObject().getEvents().contains(EVENT_MOVE)) {
                Map<String, Object> params = new HashMap<>();
                params.put("fromIndex", fromPosition);
                params.put("toIndex", toPosition);
                params.put("datas", mDatas);
                fireEvent(EVENT_MOVE, params);
            }
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int p, int dir) {
            // A dismissal goes through remove, so it adjusts the selection and fires the remove
            // event like a script call.
            remove(p);
        }
    }
}
