/*
 * Contract for one row kind in MultiTypeAdapter: its layout id doubles as the view type, and it
 * creates and binds its own ViewHolder, span size and visibility.
 */
package com.evrovan.haitao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 多类型支持！
 */
public interface ItemType<T extends RecyclerView.ViewHolder> {


    int getLayoutId();

    //创建HolderView
    T createHolder(MultiTypeAdapter adapter, View convertView);

    //绑定viewholder
    void bindHolder(MultiTypeAdapter adapter, T holder, int position);

    void setEditable(boolean editable);

    boolean isEditable();

    /** 每栏占位多少 */
    int getSpanSize();


    /** 在本页面是否可见 */
    void setVisible(boolean visible);

}
