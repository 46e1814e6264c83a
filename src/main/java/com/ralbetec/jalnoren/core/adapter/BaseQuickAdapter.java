/*
 * Adapter positions run in three bands: position 0 is the header when one exists, then one
 * position per data item, then the footer when one exists. Each click listener gets the adapter
 * position with the header subtracted, so it receives an index into the data list.
 */
package com.ralbetec.jalnoren.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter: one row layout, filled for each item by {@link #convert}; an optional header
 * above the rows and footer below them. Click listeners get the item's position in the data.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * Data rows use view type 0, so these two values only need to differ from 0 and from each
     * other.
     */
    private static final int HEADER = 0x111;
    private static final int FOOTER = 0x333;
    protected Context mContext;
    private final int layoutResId;
    private List<T> data;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        // A null list becomes an empty one, so the item count and addData never meet null; a list
        // that is passed in is held by reference, not copied.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /** Told when a row is tapped. */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Told when a child view of a row, registered with {@link BaseViewHolder#addOnClickListener}, is tapped. */
    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    void onItemChildClick(View view, int adapterPosition) {
        if (onItemChildClickListener != null) {
            // The header takes one position, so with a header, adapter position 3 maps to data
            // index 2.
            onItemChildClickListener.onItemChildClick(this, view, adapterPosition - getHeaderLayoutCount());
        }
    }

    public void setNewData(List<T> newData) {
        data = newData == null ? new ArrayList<T>() : newData;
        notifyDataSetChanged();
    }

    public void addData(List<T> more) {
        // The new items are appended to the list that was last given to the constructor or
        // setNewData, so that list changes too; more must not be null.
        data.addAll(more);
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        // All header views share one vertical layout, so the header takes a single position
        // however many views are added.
        if (headerLayout == null) {
            headerLayout = newLayout(header.getContext());
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    /** Adds a footer view; the footer's position in the list. */
    public int addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = newLayout(footer.getContext());
        }
        footerLayout.addView(footer);
        notifyDataSetChanged();
        // The footer is always the last position: a header, 3 items and a footer give a count of
        // 5, so this returns 4.
        return getItemCount() - 1;
    }

    private static LinearLayout newLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private int getHeaderLayoutCount() {
        return headerLayout == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // For example, a header, 2 items and no footer give 1 + 2 + 0 = 3.
        return getHeaderLayoutCount() + data.size() + (footerLayout == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) {
            return HEADER;
        }
        // With a header and 2 items: position 0 is HEADER, positions 1 and 2 are type 0, and
        // position 3 is FOOTER.
        return position - getHeaderLayoutCount() < data.size() ? 0 : FOOTER;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == HEADER || viewType == FOOTER) {
            LinearLayout layout = viewType == HEADER ? headerLayout : footerLayout;
            // The same header or footer layout can be handed to a new holder after recycling; a
            // view can have only one parent, so it is detached from the old one first.
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            return (K) new BaseViewHolder(this, layout);
        }
        final K holder = (K) new BaseViewHolder(this, LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when the tap happens, not when the row is bound, so it
                    // stays right after items are inserted or removed.
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getAdapterPosition() - getHeaderLayoutCount());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Only data rows are filled; the header and footer layouts already hold their views.
        if (holder.getItemViewType() == 0) {
            convert(holder, data.get(position - getHeaderLayoutCount()));
        }
    }
}
