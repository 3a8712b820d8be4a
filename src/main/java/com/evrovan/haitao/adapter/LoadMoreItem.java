/*
 * Footer row that MultiTypeAdapter appends during auto-loading, showing a loading message or an
 * end message according to hasMore.
 */
package com.evrovan.haitao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.haitao.R;

public class LoadMoreItem extends AbstractViewType<LoadMoreItem.LoadMoreHolder> {

    /**
     * Starts true, so the footer shows the loading text unless this flag is cleared.
     */
    boolean hasMore = true;

    @Override
    public int getSpanSize() {
        // Four spans let the footer take a full row in a grid of up to four columns.
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_section_load_more;
    }

    @Override
    public LoadMoreHolder createHolder(MultiTypeAdapter adapter, View convertView) {
        return new LoadMoreHolder(convertView);
    }

    @Override
    public void bindHolder(MultiTypeAdapter adapter, LoadMoreHolder holder, int position) {
        if(hasMore) {
            holder.loadingText.setText("继续加载...");
        } else {
            holder.loadingText.setText("没有了");
        }
    }

    static class LoadMoreHolder extends RecyclerView.ViewHolder {
        TextView loadingText;

        public LoadMoreHolder(View itemView) {
            super(itemView);

            loadingText = (TextView) itemView.findViewById(R.id.loading_more);
        }
    }
}
