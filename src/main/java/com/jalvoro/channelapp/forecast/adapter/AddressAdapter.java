/*
 * RecyclerView adapter for the saved locations list, with two modes. In normal mode each row shows
 * a delete icon, and a tap is reported to clickListener with its position. In selection mode the
 * icon is hidden, a tap toggles the row's formatted address in selectedAddresses, and rows are
 * redrawn with the selected ones highlighted. Deletion goes through confirmDelete's dialog, which
 * removes either the one row or every selected address from storage and then calls changeListener.
 */
package com.jalvoro.channelapp.forecast.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.Preference;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.weather.listeners.OnViewItemListener;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Address> addresses = new ArrayList<Address>();
    private OnViewItemListener clickListener;
    private OnDataChangedListener changeListener;
    private boolean selectionMode = false;
    /**
     * Selection is keyed by formatted address text rather than position, so two rows with the same
     * text are highlighted and toggled together.
     */
    private List<String> selectedAddresses = new ArrayList<String>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AddressViewHolder holder = (AddressViewHolder) viewHolder;
        bindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        return createHolder(group, i);
    }

    public AddressAdapter(Context context, ArrayList<Address> addresses, boolean selectionMode,
                          OnViewItemListener clickListener, OnDataChangedListener changeListener) {
        this.context = context;
        this.addresses = addresses;
        this.selectionMode = selectionMode;
        this.clickListener = clickListener;
        this.changeListener = changeListener;
    }

    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * Stores the given list itself, so later toggles and clears change the caller's list as well.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // clear() empties the current list in place, including a list handed in through
        // setSelectedAddresses.
        selectedAddresses.clear();  //clear any selected addresses
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    public AddressViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);

        return new AddressViewHolder(v);
    }

    public void bindViewHolder(AddressViewHolder holder, final int position) {
        // Set background of the card based on selection mode or selected or not
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));

        // Holders are recycled, so the transparent reset just above keeps an earlier row's
        // highlight off this one; only a selected row in selection mode gets the highlight colour.
        if (selectionMode) {
            holder.deleteIcon.setVisibility(View.GONE);
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }

        holder.addressText.setText(addresses.get(position).getFormatted_address());

        // These listeners capture the position at bind time, which is why deleteAddress asks for
        // the following rows to be rebound after a removal.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle selection in selection mode, otherwise report the click
                if (selectionMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    clickListener.onViewItemSelected(v, position, false);
                }
            }
        });
    }

    private void toggleSelection(String address) {
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }

        // The whole list is rebound because only the address text is known here, not which rows
        // carry it.
        notifyDataSetChanged();
    }

    /**
     * Which deletion runs is decided by reading selectionMode when the dialog's delete button is
     * pressed, not when the dialog opens; position is only used outside selection mode.
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);

        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectionMode) {
                    deleteSelectedAddresses();
                } else {
                    deleteAddress(position);
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        builder.show();
    }

    /**
     * Each selected address text is removed from storage; this adapter's addresses list is not
     * changed here, and the change listener runs after the selection is cleared.
     */
    private void deleteSelectedAddresses() {
        for (int i = 0; i < selectedAddresses.size(); i++) {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }

        selectedAddresses.clear();
        changeListener.onDataChanged();
    }

    private void deleteAddress(int position) {
        // The list entry and the stored entry are removed by the same index.
        // notifyItemRangeChanged then rebinds the rows from that index onward, so their listeners
        // get their shifted positions; removing index 1 of 4 rebinds the former rows 2 and 3 as 1
        // and 2.
        addresses.remove(position);
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, addresses.size());
        changeListener.onDataChanged();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * Looks up the text, the delete icon and the container once per inflated row.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private ImageView deleteIcon;
        private LinearLayout container;

        public AddressViewHolder(View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.tvInfoLocation);
            deleteIcon = itemView.findViewById(R.id.ivDelete);
            container = itemView.findViewById(R.id.ll_my_location);
        }
    }
}
