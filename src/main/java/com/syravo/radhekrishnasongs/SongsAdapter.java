/*
 * Feeds a list with plain strings, one name per row from the list layout. Each new row gets a
 * holder with its name view stored as its tag, and recycled rows reuse it, so getView only sets
 * the text.
 */
package com.syravo.radhekrishnasongs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class SongsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] songs;
    public SongsAdapter(Context context) {

        inflater = LayoutInflater.from(context);

    }

    /**
     * Must be called before the adapter is queried, because getCount reads songs.length directly.
     */
    public void setSongs(String[] songs) {

        this.songs = songs;

    }

    @Override
    public int getCount() {

        return songs.length;

    }

    @Override
    public Object getItem(int position) {

        return songs[position];

    }

    @Override
    public long getItemId(int position) {

        // Row id is the position itself, so ids are stable only while the array stays unchanged.
        return position;

    }

    @Override

    public View getView(int position, View view, ViewGroup parent) {
        SongViewHolder holder;

        if (view == null) {

            view = inflater.inflate(R.layout.list, null);
            holder = new SongViewHolder();
            holder.nameView = view.findViewById(R.id.t_name);
            view.setTag(holder);

        } else {

            holder = (SongViewHolder) view.getTag();

        }

        holder.nameView.setText(songs[position]);

        return view;

    }

    static class SongViewHolder {
        TextView nameView;
    }
}
