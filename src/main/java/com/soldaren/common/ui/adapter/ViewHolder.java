/*
 * RecyclerView holder that memoizes findViewById results per view id in a SparseArray, so repeated
 * binds of a reused row skip the tree search. The static factories either wrap an existing view or
 * inflate a layout against the parent without attaching it; getView and resize then work on
 * children of itemView.
 */
package com.soldaren.common.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用 ViewHolder, 缓存按 id 查到的子 View.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public static ViewHolder createViewHolder(Context context, View itemView) {
        return new ViewHolder(itemView);
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // With attachToRoot false, RecyclerView attaches the row itself while parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        // A missing id is searched again on each call, since a stored null reads back as a miss.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: a wrong V fails with ClassCastException at the caller's assignment.
        return (V) view;
    }

    public View getConvertView() {
        return itemView;
    }

    /**
     * 设置子 View 的宽高(像素)
     */
    public void resize(int viewId, int width, float height) {
        View view = getView(viewId);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        // The height is truncated toward zero, e.g. 120.7f becomes 120.
        params.height = (int) height;
        view.setLayoutParams(params);
    }
}
