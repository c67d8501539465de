/*
 * Fills a horizontal list of filter thumbnails from an array of filter types, highlighting the
 * selected row in that filter's own color. A tap on a row updates the selection and reports the
 * filter and its position to the listener. Taps are ignored while the shared progress indicator is
 * visible, and a repeat tap on the selected row only counts when reApplyFilter is set.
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

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    private FilterHelper.FilterType[] filters;
    private Context context;
    /**
     * Index of the highlighted row; it starts at 0, so the first filter is marked before any tap.
     */
    private int selected = 0;
    private onFilterChangeListener onFilterChangeListener;
    /**
     * When true, tapping the selected row again calls the listener once more.
     */
    public boolean reApplyFilter;
    /**
     * Its visibility serves as a busy flag: taps are dropped while it is VISIBLE.
     */
    private AVLoadingIndicatorView progressBar;

    public FilterAdapter(Context context, AVLoadingIndicatorView progressBar, FilterHelper.FilterType[] filters, onFilterChangeListener onFilterChangeListener) {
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
        // Every entry is passed straight to the FilterHelper lookups, so this adapter has no
        // null-entry case.
        Glide.with(context).load(FilterHelper.FilterType2Thumb(filters[position])).into(holder.thumbImage);
        holder.filterName.setText(FilterHelper.FilterType2Name(filters[position]));
        if (position == selected) {
            holder.thumbSelected.setBackgroundResource(FilterHelper.FilterType2Color(filters[position]));
        } else {
            // A resource id of 0 clears a highlight that a recycled row may still carry.
            holder.thumbSelected.setBackgroundResource(0);
        }


        holder.filterRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 1 selected, tapping row 1 is ignored unless reApplyFilter is
                // true, and tapping row 3 selects it while the progress bar is hidden.
                if ((progressBar.getVisibility() != View.VISIBLE) && (selected != position || reApplyFilter)) {
                    setSelected(position);
                    onFilterChangeListener.onFilterChanged(filters[position], selected);
                }
            }
        });
    }

    public void setSelected(int position) {
        this.selected = position;
        // Rebinds every row, which moves the highlight from the old row to the new one.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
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
