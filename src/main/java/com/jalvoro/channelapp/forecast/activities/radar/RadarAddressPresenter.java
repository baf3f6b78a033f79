/*
 * Keeps track of which saved address the radar screen shows, as an index into the list from
 * ApplicationModules plus the id of that address. Each entry point reloads the list and then moves
 * the index: by matching the saved id, by matching formatted text, or by stepping forward or back
 * with wraparound. Each then ends in showSelectedAddress, which clamps the index, records the
 * address id and passes the address to the attached view. View calls only happen while a view is
 * attached through attachView.
 */
package com.jalvoro.channelapp.forecast.activities.radar;

import android.content.Context;

import com.jalvoro.channelapp.forecast.base.BasePresenter;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.models.location.Address;

import java.util.ArrayList;
import java.util.List;

public class RadarAddressPresenter extends BasePresenter<RadarView> {

    /**
     * Starts at 0, so the first address is shown when no saved id matches.
     */
    private int selectedIndex = 0;
    private Context context;
    private List<Address> addresses = new ArrayList<>();
    /**
     * Rewritten by showSelectedAddress with the id of each address shown, so a later
     * selectSavedAddress finds the same address again after the list is reloaded.
     */
    private String selectedAddressId;


    RadarAddressPresenter(Context context, String addressId) {
        this.selectedAddressId = addressId;
        this.context = context;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Matches by address id. When nothing matches, the index keeps its previous value. If
     * getAddressId throws for one entry, that entry is skipped and the search goes on.
     */
    void selectSavedAddress() {

        refreshAddresses();

        if (!selectedAddressId.isEmpty() && addresses != null) {

            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address != null) {
                    try {
                        if (ApplicationModules.getAddressId(address).equals(
                                selectedAddressId)) {

                            selectedIndex = i;
                            break;
                        }
                    } catch (Exception ignore) {
                    }
                }
            }

        }
        showSelectedAddress();
    }

    /**
     * Reloads the list and sets the navigation buttons: 2 or more addresses shows them, while 1 or
     * 0 hides them. With no view attached, only the list is reloaded.
     */
    private void refreshAddresses() {
        addresses = ApplicationModules.getAddressList(context);

        if (getView() != null && addresses != null) {
            if (addresses.size() > 1) {
                getView().setNavigationButtonsVisible(true);
            } else {
                getView().setNavigationButtonsVisible(false);
            }
        }
    }

    /**
     * Clamps the index to the last entry: for example, an index of 4 with 3 addresses becomes 2.
     * Any exception is dropped, and the view is then not notified.
     */
    private void showSelectedAddress() {
        try {
            if (addresses.isEmpty()) {
                return;
            }

            if (selectedIndex >= addresses.size()) {
                selectedIndex = addresses.size() - 1;
            }

            // The list is loaded again here, and the entry is read at the index clamped against
            // the size of the earlier load.
            addresses = ApplicationModules.getAddressList(context);

            Address address = addresses.get(selectedIndex);
            selectedAddressId = ApplicationModules.getAddressId(address);

            if (getView() != null) {
                getView().onAddressSelected(address);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the formatted text of the first address, or an empty string when no addresses are
     * saved.
     */
    String getPrimaryAddressText() {
        addresses = ApplicationModules.getAddressList(context);

        if (!addresses.isEmpty()) {
            return addresses.get(0).getFormatted_address();
        }

        return "";
    }

    /**
     * Selects the first address whose formatted text equals the given text exactly. Without a
     * match the index is unchanged, and nothing happens without an attached view.
     */
    void selectAddress(String addressText) {

        refreshAddresses();

        if (addresses == null || addressText == null || getView() == null) {
            return;
        }

        for (int i = 0; i < addresses.size(); i++) {

            if (addresses.get(i).getFormatted_address().equals(addressText)) {
                selectedIndex = i;
                break;
            }
        }

        showSelectedAddress();
    }

    void selectNextAddress() {
        addresses = ApplicationModules.getAddressList(context);

        if (addresses == null || addresses.isEmpty() || getView() == null) {
            return;
        }

        // Wraps forward: with 3 addresses, index 2 goes back to 0.
        if (selectedIndex < addresses.size() - 1)
            selectedIndex += 1;
        else
            selectedIndex = 0;

        showSelectedAddress();
    }

    void selectPreviousAddress() {

        addresses = ApplicationModules.getAddressList(context);

        if (addresses == null || addresses.isEmpty() || getView() == null) {
            return;
        }

        // Wraps backward: index 0 with 3 addresses becomes 2.
        if (selectedIndex > 0)
            selectedIndex -= 1;
        else
            selectedIndex = addresses.size() - 1;

        showSelectedAddress();
    }
}
