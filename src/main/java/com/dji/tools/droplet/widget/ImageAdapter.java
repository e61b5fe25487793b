/*
 * Grid adapter with one cell per entry of coordinates. Each cell shows the photo mapped to its
 * position, or an add placeholder, plus a caption giving the coordinate as a length. setData maps
 * each DropletImage to a position with DropletUtils.calculateRowCount on its coords, the sample
 * length and the interval. bindView looks photos up by position, so a photo is shown only when its
 * computed index is a valid cell. Cells are square and 81dp wide.
 */
package com.dji.tools.droplet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.coverage.DropletUtils;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.FormatUtils;
import com.dji.tools.droplet.utils.ScreenUtils;
import com.dji.tools.droplet.utils.UnitUtils;

import java.util.HashMap;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Each value is divided by 100 before UnitUtils.convertLength, so 250 becomes 2.5 before
     * conversion; the values also serve as item ids.
     */
    int[] coordinates;
    private LayoutInflater inflater;
    /**
     * Keyed by cell position, and a later photo with the same computed index replaces the earlier
     * one.
     */
    private HashMap<Integer, DropletImage> photoMap;
    private List<DropletImage> photoList;
    private int itemLayoutRes;

    public ImageAdapter(Context context, int[] coordinates, List<DropletImage> photoList) {
        this.context = context;
        this.coordinates = coordinates;
        inflater = LayoutInflater.from(context);
        itemLayoutRes = R.layout.photo_gridview_item;
        photoMap = new HashMap<Integer, DropletImage>();
    }

    public int getItemSize() {
        // Cell size is 81dp in pixels, for example 243 at density 3.0.
        return (int) (81.0f * ScreenUtils.getDensity(context));
    }

    private View getOrCreateView(int index, View convertView, ViewGroup parent, int itemLayoutRes) {
        if (null == convertView) {
            convertView = inflater.inflate(itemLayoutRes, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.imageView = ((ImageView) convertView.findViewById(R.id.photoView));
            holder.coordinateView = ((TextView) convertView.findViewById(R.id.coordinateView));
            convertView.setTag(holder);
            int itemSize = getItemSize();
            // Set only when inflating, because recycled cells keep their layout params.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
            holder.imageView.setLayoutParams(params);
        }
        bindView(index, convertView);
        return convertView;
    }

    private void bindView(int index, View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        int coordinate = coordinates[index];
        DropletImage photo = getPhoto(index);
        if (null == photo) {
            // CENTER keeps the placeholder icon at its own size, while FIT_XY stretches a photo to
            // fill the square.
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            holder.imageView.setImageResource(R.drawable.add_gray);
        } else {
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Path and name are concatenated directly, so the stored image path must end with a
            // separator.
            String photoPath = photo.getImagePath() + photo.getImageName();
            // Size hint is a third of the cell, for example 243 / 3 = 81 at density 3.0.
            int size = getItemSize() / 3;
            Bitmap bitmap = CommonUtils.loadBitmap(photoPath, size);
            holder.imageView.setImageBitmap(bitmap);

        }
        if (holder.coordinateView != null) {
            float realLength = UnitUtils.convertLength(coordinate / 100f);
            holder.coordinateView.setText(FormatUtils.formatDecimal(realLength, 1) +UnitUtils.lengthUnit(context));
        }
    }

    public DropletImage getPhoto(int index) {
        return photoMap.get(index);
    }

    @Override
    public int getCount() {
        return coordinates == null ? 0 : coordinates.length;
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    @Override
    public long getItemId(int position) {
        // A position outside coordinates, or a null array, is caught and the position itself is
        // returned.
        try {
            return coordinates[position];
        } catch (Exception e) {
            e.printStackTrace();
            return position;
        }
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        return getOrCreateView(index, convertView, parent, itemLayoutRes);
    }

    private void buildIndex(List<DropletImage> photoList, float sampleLength, float sampleInterval) {
        // Clearing first ensures photos from an earlier setData do not remain at their old
        // positions.
        photoMap.clear();
        DebugLog2.d("sampleLength=" + sampleLength + ",sampleInterval=" + sampleInterval);
        for (DropletImage photoInfo : photoList) {
            DebugLog2.d("imageInfo.getCoords()=" + photoInfo.getCoords());
            int index = DropletUtils.calculateRowCount(photoInfo.getCoords(), sampleLength, sampleInterval);
            DebugLog2.d("key index=" + index);
            photoMap.put(index, photoInfo);
        }
    }

    public void setData(List<DropletImage> photoList, float sampleLength, float sampleInterval) {
        this.photoList = photoList;
        buildIndex(photoList, sampleLength, sampleInterval);
        notifyDataSetChanged();
    }

    public void setCoordinates(int[] coordinates) {

        // New coordinates do not rebuild the photo map, so photos stay at the positions they were
        // given by the last setData.
        this.coordinates = coordinates;
        notifyDataSetChanged();

    }

    public final class ViewHolder {
        public ImageView imageView;
        public TextView coordinateView;
    }
}
