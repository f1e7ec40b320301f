/*
 * Base RecyclerView adapter that keeps the item list, inflates row views and hands binding to each
 * subclass's convert along with the row position. It runs either in single-layout mode with one
 * layout id, or in multi-type mode where subclasses register view types through addItemType and
 * onCreateViewHolder looks up the layout for each type. Item click and long-click listeners are
 * attached when a holder is created, while the child listeners are only stored and exposed through
 * getters.
 */
package com.obroto.iliferobot.base;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    protected List<T> data;
    private boolean isMultiType;
    private int layoutId;
    public static final int TYPE_NOT_FOUND = -404;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemChildLongClickListener mOnItemChildLongClickListener;
    private SparseIntArray layouts;


    public BaseQuickAdapter(@LayoutRes int layoutId, @NonNull List<T> data) {
        this.layoutId = layoutId;
        this.data = data;
        isMultiType = false;
    }

    /**
     * Multi-type mode: addItemType must be called for every type getItemViewType can return before
     * rows are created, since layouts stays null until then.
     */
    public BaseQuickAdapter(@NonNull List<T> data) {
        this.data = data;
        isMultiType = true;
    }

    /**
     * Swaps the list reference and redraws all rows rather than animating single changes.
     */
    public void setNewData(@NonNull List<T> data){
        this.data = data;
        notifyDataSetChanged();
    }

    protected abstract void convert(@NonNull K helper, int position);

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    @NonNull
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(isMultiType ? getLayoutId(viewType) : layoutId, parent, false);
        BaseViewHolder helper = new BaseViewHolder(view);
        // Listeners are attached only if already set, so set item click and long-click listeners
        // before the list creates its rows.
        bindItemViewClickListener(helper);
        helper.setAdapter(this);
        // The created object is always a plain BaseViewHolder, whatever K is.
        return (K)helper;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        convert(holder, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    private int getLayoutId(int viewType) {
        // Types never passed to addItemType yield TYPE_NOT_FOUND (-404) instead of a layout id.
        return layouts.get(viewType, TYPE_NOT_FOUND);
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutResId);
    }


    private void bindItemViewClickListener(BaseViewHolder vh) {
        if (vh == null)
            return;
        View view = vh.itemView;
        if (getOnItemClickListener() != null) {
            view.setOnClickListener(v -> {
                // NO_POSITION means the row is being removed or the data changed before the next
                // layout, so the click is dropped instead of being reported.
                int position = vh.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                setOnItemClick(v,position);
            });
        }

        if (getOnItemLongClickListener() != null) {
            view.setOnLongClickListener(v -> {
                int position = vh.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return false;
                // The listener's return value tells the view whether the long click was consumed.
                return setOnItemLongClick(v,position);
            });
        }
    }

    public void setOnItemClick(View v,int position){
        getOnItemClickListener().onItemClick(this, v, position);
    }

    public boolean setOnItemLongClick(View v,int position){
        return getOnItemLongClickListener().onItemLongClick(this, v, position);
    }


    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }


    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.mOnItemChildClickListener = listener;
    }


    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }


    public void setOnItemChildLongClickListener(OnItemChildLongClickListener listener) {
        this.mOnItemChildLongClickListener = listener;
    }

    public final OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    @Nullable
    public final OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    @Nullable
    public final OnItemChildLongClickListener getOnItemChildLongClickListener() {
        return mOnItemChildLongClickListener;
    }

    /**
     * Callbacks receive this adapter, the clicked view and the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }


    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }


    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }


    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
    }

}
