/*
 * An array adapter that shows each string of titles in a custom_item_list row. getView inflates a
 * row only when no recycled view is passed in and keeps a holder with the title view and arrow
 * button under a resource-id tag key. On every call it reads that holder back and fills in the
 * title for the position. The arrow is made non-focusable and non-clickable each time, so taps go
 * to the list row.
 */
package com.syravo.radhekrishnasongs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

public class SongTitleAdapter extends ArrayAdapter<String> {
    private final String[] titles;
    private final Context context ;
    private String[] cachedTitles;
    private String[] cachedValues;
    private String selectedTitle;

    public SongTitleAdapter(Context context, String[] titles) {
    super(context, R.layout.custom_item_list, titles);
    this.context = context;
    this.titles = titles;

}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            System.out.println(convertView);
            // reuse views
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.custom_item_list, null);
                // configure view holder
                SongTitleViewHolder viewHolder = new SongTitleViewHolder();
                viewHolder.titleView = view.findViewById(R.id.txtTopValue);
                viewHolder.arrowButton = view.findViewById(R.id.btn_arrow);
                // A keyed setTag needs an id resource as its key; this string id serves as that
                // key, and the getTag below must use the same one.
                view.setTag(R.string.listview_view_holder, viewHolder);

            }

            // fill data
            final SongTitleViewHolder holder = (SongTitleViewHolder) view.getTag(R.string.listview_view_holder);
            holder.arrowButton.setFocusable(false);
            holder.arrowButton.setClickable(false);
            final String title = titles[position];
            holder.titleView.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After an exception the row is returned as it stands, possibly without its title.
        return view;
    }

    private static class SongTitleViewHolder {
        private TextView titleView;
        private ImageButton arrowButton;
    }
}
