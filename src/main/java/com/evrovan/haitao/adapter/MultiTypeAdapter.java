/*
 * RecyclerView adapter whose rows are ItemType objects, with each item's layout id used as its
 * view type. getItemViewType records the item behind each type so onCreateViewHolder can inflate
 * that layout and let the item build the holder, and onBindViewHolder then hands binding back to
 * the item. With load-more enabled and the adapter attached, binding the last row schedules a
 * LoadMoreItem footer and a listener call, guarded by loadingMore.
 */
package com.evrovan.haitao.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeAdapter<T extends ItemType> extends RecyclerView.Adapter {
    private   RecyclerView recyclerView;
    LoadMoreListener loadMoreListener;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * True while a load-more request is in progress
     */
    public boolean loadingMore = false;

    private boolean loadMoreEnabled = false;
    public boolean autoLoad = true;
    private LayoutInflater inflater;

    /**
     * The whole data items
     */
    public List<T> items = new ArrayList<T>();

    public LoadMoreItem loadMoreItem;
    /**
     * Layout id to the most recent item seen with it; that one item creates holders for every row
     * sharing the layout.
     */
    private SparseArray<T> typeMap = new SparseArray<T>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MultiTypeAdapter(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        if (loadMoreEnabled) {
            loadMoreItem = new LoadMoreItem();
        }
    }

    public void setAllVisible(boolean visible) {
        for (T item : items) {
            item.setVisible(visible);
        }
    }

    public final T getItem(int position) {
        return (position >= 0 && position < getItemCount()) ? items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        if (item != null) {
            int layoutId = item.getLayoutId();
            // RecyclerView asks for the view type before creating a holder, so the entry exists
            // when onCreateViewHolder looks it up; out-of-range positions give -1.
            typeMap.put(layoutId, item);
            return layoutId;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        T item = typeMap.get(viewType);
        if (item != null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            View view = inflater.inflate(item.getLayoutId(), parent, false);
            return item.createHolder(this, view);
        }
        // A view type never recorded in typeMap yields no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = getItem(position);
        if (item != null) {
            item.bindHolder(this, holder, position);
        }
        if (loadMoreEnabled && autoLoad) {
            loadMoreIfNeeded(position);
        }
    }

    /**
     * 判断是否需要加入自动加载更多
     */
    private void loadMoreIfNeeded(int position) {
        // The flag is public, and this class only ever sets it to true.
        if (loadingMore) {
            return;
        }
        // With 10 items, binding position 9 triggers; without an attached RecyclerView nothing
        // happens.
        if (position >= getItemCount() - 1 && recyclerView != null) {
            loadingMore = true;
            // Posted to the next frame, because inserting rows while RecyclerView is binding or
            // laying out is not allowed.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The contains check keeps a second trigger from adding a duplicate footer.
                    if(!items.contains(loadMoreItem)) { //如果数据中不包含“加载更多”，则加入
                        ((List) items).add(loadMoreItem);
                        notifyItemInserted(getItemCount() - 1);
                    }
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Replaces every row, including any footer added earlier; a null list throws from addAll.
     */
    public void setItems(List<T> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the view for posting load-more work, and re-enables autoLoad on every attach.
        this.recyclerView = recyclerView;
        autoLoad = true;
    }
}
