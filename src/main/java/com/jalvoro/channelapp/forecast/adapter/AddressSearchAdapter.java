/*
 * ListView adapter for address search results. Each row shows an address's formatted text, and a
 * tap on the row layout reports its position to clickListener. Rows reuse convertView with a
 * SearchViewHolder held in its tag, so the child lookups happen only when a row is first inflated.
 */
package com.jalvoro.channelapp.forecast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.weather.listeners.OnViewItemListener;

import java.util.ArrayList;

public class AddressSearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Address> addresses;
    private OnViewItemListener clickListener;

    public AddressSearchAdapter(Context context, ArrayList<Address> addresses, OnViewItemListener clickListener) {
        this.context = context;
        this.addresses = addresses;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id does not stay with an address when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;

        // A null convertView means no recycled row is available; otherwise its tag is the holder
        // stored when that row was inflated.
        if (convertView == null) {
            holder = new SearchViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_search_location, null);

            holder.infoText = convertView.findViewById(R.id.tv_info_location_search);
            holder.itemLayout = convertView.findViewById(R.id.ll_item_search);

            convertView.setTag(holder);
        }else {
            holder = (SearchViewHolder) convertView.getTag();
        }

        Address address = addresses.get(position);

        holder.infoText.setText(address.getFormatted_address());

        // The listener is replaced on every call, so a recycled row reports its current position
        // rather than the one it was first built for.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onViewItemSelected(v, position, false);
            }
        });

        return convertView;
    }

    public class SearchViewHolder{
        TextView infoText;
        LinearLayout itemLayout;
    }
}
