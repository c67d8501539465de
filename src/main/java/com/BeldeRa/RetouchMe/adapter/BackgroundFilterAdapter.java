/*
 * Fills a horizontal list of filter thumbnails, one row per entry of the given array, where a null
 * entry stands for a blur option with its own thumbnail, label and accent highlight. Binding draws
 * each row and marks the selected one; a tap on a row updates the selection and passes that row's
 * filter and position to the listener. Taps are ignored while the shared progress indicator is
 * visible.
 */
package com.BeldeRa.RetouchMe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeldeRa.RetouchMe.R;
import com.BeldeRa.RetouchMe.instaFilterHelper.FilterHelper;
import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

public class BackgroundFilterAdapter extends RecyclerView.Adapter<BackgroundFilterAdapter.FilterHolder> {

    private FilterHelper.FilterType[] filters;
    private Context context;
    /**
     * Index of the highlighted row; it starts at 0, so the first entry is marked before any tap.
     */
    private int selected = 0;
    private onFilterChangeListener onFilterChangeListener;
    /**
     * When true, tapping the already selected row fires the listener again instead of being
     * ignored.
     */
    public boolean reApplyFilter;
    /**
     * Its visibility is read on every tap as a busy flag: while it is VISIBLE, taps do nothing.
     */
    private AVLoadingIndicatorView progressBar;

    public BackgroundFilterAdapter(Context context, AVLoadingIndicatorView progressBar, FilterHelper.FilterType[] filters, onFilterChangeListener onFilterChangeListener) {
        this.filters = filters;
        this.context = context;
        this.onFilterChangeListener = onFilterChangeListener;
        this.progressBar = progressBar;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_filter_item, parent, false);
        return new FilterHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, final int position) {

        // A null entry is the blur choice, so it cannot go through the FilterHelper lookups and
        // takes a fixed thumbnail, label and accent color instead.
        if (filters[position] != null) {
            Glide.with(context).load(FilterHelper.FilterType2Thumb(filters[position])).into(holder.thumbImage);
            holder.filterName.setText(FilterHelper.FilterType2Name(filters[position]));
            if (position == selected) {
                holder.thumbSelected.setBackgroundResource(FilterHelper.FilterType2Color(filters[position]));
            } else {
                // A resource id of 0 clears the background, which removes the highlight that a
                // recycled row may still show.
                holder.thumbSelected.setBackgroundResource(0);
            }
        } else {
            Glide.with(context).load(R.mipmap.filter_thumb_blur).into(holder.thumbImage);
            holder.filterName.setText(R.string.blur);
            if (position == selected) {
                holder.thumbSelected.setBackgroundResource(R.color.colorAccent);
            } else {
                holder.thumbSelected.setBackgroundResource(0);
            }
        }


        holder.filterRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 2 selected and reApplyFilter false, tapping row 2 does nothing
                // and tapping row 4 selects it, but only when the progress bar is not showing.
                if ((progressBar.getVisibility() != View.VISIBLE) && (selected != position || reApplyFilter)) {
                    setSelected(position);
                    // For the blur row this passes a null FilterType, so the listener must accept
                    // null.
                    onFilterChangeListener.onFilterChanged(filters[position], selected);
                }
            }
        });
    }

    public void setSelected(int position) {
        this.selected = position;
        // Every row is rebound, so the old highlight is cleared and the new one is drawn in a
        // single pass.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of throwing.
        return null == filters ? 0 : filters.length;
    }

    public interface onFilterChangeListener {
        void onFilterChanged(FilterHelper.FilterType filterType, int selectedPos);
    }


    class FilterHolder extends RecyclerView.ViewHolder {

        private ImageView thumbImage;
        private TextView filterName;
        private FrameLayout filterRoot;
        private View thumbSelected;

        public FilterHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.filter_thumb_image);
            filterName = itemView.findViewById(R.id.filter_thumb_name);
            filterRoot = itemView.findViewById(R.id.filter_root);
            thumbSelected = itemView.findViewById(R.id.filter_thumb_selected);
        }
    }
}
