/*
 * ArrayAdapter that inflates one row layout per item, fills up to three TextViews whose ids are
 * given at construction, and recycles rows through a ViewHolder stored as the view tag.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.utils.FormatUtils;

import java.util.List;

/**
 * Lists Droplet2 curves showing name, coverage CV in percent and test date (the droplet path
 * field holds its millis), with the row views given by id.
 */
public class CurveListAdapter extends ArrayAdapter {

    /**
     * The same list object is handed to super, so later changes by the caller show up in getCount
     * and getView after the data is refreshed.
     */
    private List<Droplet2> items;
    private LayoutInflater inflater;
    private int itemLayoutRes;
    private Context context;
    private int nameViewId;
    private int percentViewId;
    private int valueViewId;

    public CurveListAdapter(Context context, int itemLayoutRes, int nameViewId, int percentViewId, int valueViewId, List<Droplet2> items) {
        super(context, itemLayoutRes, items);
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.itemLayoutRes = itemLayoutRes;
        this.nameViewId = nameViewId;
        this.percentViewId = percentViewId;
        this.valueViewId = valueViewId;
    }

    /**
     * Inflates and looks up views only when convertView is null; recycled rows reuse the cached
     * holder. An id missing from the layout leaves a null field, which bindView skips.
     */
    private View getOrCreateView(int index, View convertView, ViewGroup parent, int itemLayoutRes) {
        if (convertView == null) {

            convertView = inflater.inflate(itemLayoutRes, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(this.nameViewId);

            holder.percentView = (TextView) convertView.findViewById(this.percentViewId);
            holder.valueView = (TextView) convertView.findViewById(this.valueViewId);
            convertView.setTag(holder);
        }

        bindView(index, convertView);
        return convertView;
    }

    private void bindView(int index, View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        Droplet2 droplet = items.get(index);
        // A null entry returns early, so a recycled row keeps the values of the item it showed
        // before.
        if (droplet == null) {
            return;
        }

        if (holder.nameView != null) {
            holder.nameView.setText(droplet.getCurveName());
        }
        if (holder.percentView != null) {
            // The coverage CV with two decimals and a percent sign, e.g. 12.345 gives "12.35%" if
            // formatDecimal rounds.
            holder.percentView.setText(FormatUtils.formatDecimal(droplet.getCoverCv(), 2) + "%");
        }
        if (holder.valueView != null) {
            holder.valueView.setText(FormatUtils.formatText(droplet.getDropletPath()));
        }
    }

    public Droplet2 getDroplet(int position) {
        // Uses List.get, so a position outside the list throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }


    @Override
    public Object getItem(int position) {

        return getDroplet(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        return getOrCreateView(index, convertView, parent, this.itemLayoutRes);
    }


    public final class ViewHolder {
        public TextView nameView;
        public TextView percentView;
        public TextView valueView;
    }

}
