/*
 * Draws a thin colored border around single-span cart recommendation items in a grid RecyclerView.
 * During layout, getItemOffsets tags each child view with its adapter position and decides whether
 * that item gets a Divider. It then reserves the divider widths as item offsets and records the
 * divider in a map keyed by position. onDraw later reads the tag back, looks up the map and paints
 * four strips into the reserved space around the view.
 */
package com.evrovan.haitao.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.haitao.HaiTaoApp;
import com.evrovan.haitao.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 网格布局，定义item的装饰物（分割线）
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Maps position to Divider. Null is stored for items that get no border, so a reused position
     * loses its old entry.
     */
    private Map<Integer,Divider> dividers = new HashMap<>();


    /**
     * 绘制每个子view四周的分割线
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i ++){
            View view = parent.getChildAt(i);
            // Relies on the position tag set in getItemOffsets; a tag that doesn't parse maps to
            // position 0.
            int position = parseIntOrDefault(view.getTag().toString(),0);
            Divider divider = dividers.get(position);
            if (divider != null){
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Edges are pushed out by the layout margins so the strips sit outside the item's
                // margin box.
                int bottom = view.getBottom() + p.bottomMargin;
                int right = view.getRight() + p.rightMargin;
                int left = view.getLeft() - p.leftMargin;
                // Example for a column-0 item with left 0, right 500, top 100, bottom 400, no
                // margins, topWidth 2 and rightWidth 1: the bottom strip 0..501 by 400..400 is
                // empty, the top strip is 0..501 by 98..100, the left strip has zero width, and
                // the right strip is 500..501 by 100..400.
                int top = view.getTop() - p.topMargin;
                //依次绘制下、上、左、右分割线
                divider.draw(
                        c,left - divider.leftWidth,
                        bottom,
                        right + divider.rightWidth,
                        bottom + divider.bottomWidth
                );
                divider.draw(
                        c,left - divider.leftWidth,
                        top - divider.topWidth,
                        right + divider.rightWidth,
                        top
                );
                divider.draw(
                        c,left - divider.leftWidth,
                        top,
                        left,
                        bottom
                );
                divider.draw(
                        c,right,
                        top,
                        right + divider.rightWidth,
                        bottom
                );
            }
        }
    }

    /**
     * 测量阶段，为子view设置分割线所占的偏移
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Stores the adapter position on the view itself so onDraw, which only walks child views,
        // can find this item's divider.
        view.setTag(position);

        //只有占一格的购物车推荐item才设置分割线
        Divider newDivider = null;
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanSize = params.getSpanSize();
        int spanIndex = params.getSpanIndex();
        // Only items spanning one column whose second tag equals the cart_recommend layout id get
        // a border; that tag is unboxed as an Integer.
        if (spanSize == 1) {
            Object tag = view.getTag(R.id.tag_second);
            if (tag != null && R.layout.cart_recommend == (int) tag){
                newDivider = new ColorDivider();
                // Column 0 gets 2 px above and 1 px to the right; any other column gets 2 px above
                // and 1 px to the left.
                if (spanIndex == 0) {
                    newDivider.topWidth = 2;
                    newDivider.rightWidth = 1;
                } else {
                    newDivider.topWidth = 2;
                    newDivider.leftWidth = 1;
                }
            }
        }
        if (newDivider != null){
            // outRect takes left, top, right, bottom in that order, so the reserved space matches
            // where onDraw paints.
            outRect.set(newDivider.leftWidth, newDivider.topWidth, newDivider.rightWidth, newDivider.bottomWidth);
        } else {
            newDivider = null;
        }
        dividers.put(position,newDivider);
    }

    /**
     * 解析失败时返回默认值
     */
    public static int parseIntOrDefault(String value,int defaultValue){
        // Returns the parsed value, or defaultValue on any exception: "12" gives 12, while "abc"
        // or null gives the default.
        try {
            defaultValue = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * 基本/边框
     */
    public abstract static class Divider {
        /**
         * Widths are in pixels and default to 0, meaning no strip on that side.
         */
        public int leftWidth;
        public int rightWidth;
        public int topWidth;
        public int bottomWidth;

        /**
         * 绘制自定义矩形
         */
        public abstract void draw(Canvas g,int left,int top,int right,int bottom);
    }

    public static class ColorDivider extends Divider {
        public int color;
        private Paint paint;

        public ColorDivider() {

            // The color is resolved once per instance through the app; a new ColorDivider and
            // Paint are built for each bordered item on each getItemOffsets call.
            this.color = HaiTaoApp.getInstance().resolveColor(R.color.diviler);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void draw(Canvas g,int left,int top,int right,int bottom) {
            // The color is reapplied on every draw, so a change to the public color field shows on
            // the next onDraw.
            paint.setColor(color);
            g.drawRect(left,top,right,bottom,paint);
        }
    }
}
