/*
 * Feeds a RecyclerView with rows that each show one app icon from a list of MoreAppData, and
 * reports taps to a listener. setApps replaces the list and redraws it. Each holder inflates
 * row_more_apps, onBindViewHolder loads the icon through the shared ImageLoader, and a tap passes
 * the row's adapter position to OnMoreAppClickListener.
 */
package com.hd.fashion.moreapps;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.objectsmodels.MoreAppData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.free.animals.wallpaper.backgrounds.R;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private OnMoreAppClickListener listener;
    private ArrayList<MoreAppData> apps = new ArrayList<MoreAppData>();
    private ImageLoader imageLoader;

    public MoreAppsAdapter(Activity activity, ImageLoader imageLoader) {
        super();
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_more_apps, parent, false);
        return new MoreAppViewHolder(view);
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen until the next call.
     */
    public void setApps(ArrayList<MoreAppData> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position; // the position doubles as the item id
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MoreAppViewHolder more = (MoreAppViewHolder) holder;
        // The row's tag holds its MoreAppData, but clicks report the position instead.
        more.layout.setTag(apps.get(position));
        imageLoader.displayImage(apps.get(position).app_icon_url, more.icon);
    }

    public void setOnItemClickListener(OnMoreAppClickListener listener) {
        this.listener = listener;
    }

    public class MoreAppViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private ImageView icon;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is the row's current place in the list;
                // setOnItemClickListener must have been called before any tap.
                int position = getAdapterPosition();
                listener.onItemClick(position, view);
            }
        };

        public MoreAppViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.lay_moreapps);
            icon = (ImageView) itemView.findViewById(R.id.img_moreapps);
            layout.setOnClickListener(clickListener);
        }
    }

    public interface OnMoreAppClickListener {

        void onItemClick(int position, View view);
    }

}
