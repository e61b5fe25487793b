/*
 * Feeds a list widget from a list of DropletImage rows, inflating the layout the caller supplies
 * and reusing rows through a ViewHolder kept in each view's tag. getView delegates to
 * createItemView, which inflates only when no recycled view is passed in and then always rebinds
 * through bindItem.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.coverage.model.DropletImage;

import java.util.List;

/**
 * List adapter that shows each image's name and its coordinates in centimetres.
 */
public class ImageListAdapter extends BaseAdapter {
    /**
     * The caller's list is held by reference, not copied, so changes to it appear once the adapter
     * is notified.
     */
    private List<DropletImage> imageInfos;
    private LayoutInflater inflater;
    private Context context;
    private int itemLayoutRes;

    public ImageListAdapter(Context context, List<DropletImage> imageInfos, int itemLayoutRes) {
        this.context = context;
        this.imageInfos = imageInfos;
        this.itemLayoutRes = itemLayoutRes;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return imageInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return imageInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the list changes.
        return position;
    }

    private View createItemView(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view already carries its holder, so findViewById runs only once per inflated
        // row.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_item_content);
            convertView.setTag(holder);
        }
        bindItem(position, convertView);
        return convertView;
    }

    private void bindItem(int position, View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        DropletImage info = imageInfos.get(position);
        // The null checks let an item layout omit either text view.
        if (holder.nameView != null) {
            holder.nameView.setText(info.getImageName());
        }
        if (holder.contentView != null) {
            // The coordinate value is turned into text by concatenation, and the cm unit string is
            // appended to it.
            String content = "" + info.getCoords();
            holder.contentView.setText(content + context.getString(R.string.cm_unit));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent, itemLayoutRes);
    }

    public final class ViewHolder {
        public TextView nameView;
        public TextView contentView;
    }
}
