/*
 * Backs a list view with any data list and builds each row through a view-holder class given at
 * construction. Holders are created by reflection, stored as the row's tag and reused when the
 * list recycles a row. Each getView call asks the holder to fill the row with the item at that
 * position.
 */
package com.gardedor.platform.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * 
 * <p>
 * 类说明： A Generic Base Adapter
 * </p>
 * 
 */
public class FHBaseAdapter<D> extends BaseAdapter {
    /**
     * ViewHolder Updatable View Interface
     */
    public interface IUpdatableViewHolder {
        /**
         * Builds the row view that will carry this holder as its tag.
         */
        public View newView();

        /**
         * Fills the row for one item; the data arrives as Object, so the holder must cast it
         * itself.
         */
        public void updateView(Context context, int position, Object data);
    }

    private Class<?> mVHClazz;
    private List<D> mDataList;
    private Context mContext;
    private View.OnClickListener mOnClickListener;

    /**
     * The holder class needs a public constructor taking (Context, View.OnClickListener), and
     * every holder built receives this listener.
     */
    public FHBaseAdapter(Context context, List<D> list, Class<? extends IUpdatableViewHolder> VHClazz, View.OnClickListener onClickListener) {
        super();

        this.mContext = context;
        this.mVHClazz = VHClazz;
        this.mDataList = list;
        this.mOnClickListener = onClickListener;

    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public D getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so an item's ID shifts when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Only a new row gets a new holder; a recycled row keeps the holder already in its tag.
        if (convertView == null) {
            IUpdatableViewHolder vh = newViewHolderInstance();
            convertView = vh.newView();
            convertView.setTag(vh);
        }
        // A position past the end of the list leaves the row with its previous contents.
        if (mDataList != null && mDataList.size() > pos) {
            IUpdatableViewHolder vh = (IUpdatableViewHolder) convertView.getTag();
            vh.updateView(mContext, pos, mDataList.get(pos));
        }
        return convertView;
    }

    public IUpdatableViewHolder newViewHolderInstance() {
        IUpdatableViewHolder vh = null;
        try {
            // When the constructor is missing or fails, the exception is printed and null is
            // returned.
            vh = (IUpdatableViewHolder) mVHClazz.getConstructor(Context.class, View.OnClickListener.class).newInstance(mContext, mOnClickListener);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return vh;
    }
}
