/*
 * Lets the user choose the place the caller shows next. Typing feeds searchLocal, whose answer
 * comes back through onSuccess and reaches the screen through showResults, which swaps the saved
 * list and the result list in one spot. The keyboard's search key goes through searchNetwork
 * instead; saveSearch stores the reply, and when the store completes it reruns searchLocal with
 * whatever text is in the box. Both lists end in returnAddress, and listChanged, set by a new
 * place or a deletion, is folded into every result through resultData.
 */
package com.jalvoro.channelapp.forecast.activities;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.adapter.AddressAdapter;
import com.jalvoro.channelapp.forecast.adapter.AddressSearchAdapter;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.database.Preference;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.search.SearchAddress;
import com.jalvoro.channelapp.forecast.network.HttpRequester;
import com.jalvoro.channelapp.forecast.network.ResultCallback;
import com.jalvoro.channelapp.forecast.network.UrlBuilder;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage places, opened for request 110. The saved places (AddressAdapter) can be picked or
 * deleted. Typing searches the saved searches, famous and local cities (searchLocal); the
 * keyboard's search action also asks the network, whose results are kept as saved searches and
 * then shown through the same local search. A picked result is saved as a place. The result
 * carries KEY_FORMATTED_ADDRESS for a picked place and KEY_ADDRESS_LIST_BE_CHANGED once the saved
 * list changed.
 */
public class MyLocationActivity extends BaseActivity implements ApplicationModules.SearchLocalListener,
        AddressAdapter.OnDataChangedListener {

    /**
     * Backs the saved-place adapter, which reads rows by position, so this one instance is filled
     * in place and never replaced.
     */
    private final ArrayList<Address> savedAddresses = new ArrayList<>();
    /**
     * Backs searchAdapter the same way; showResults refills it and then notifies the adapter.
     */
    private final ArrayList<Address> searchResults = new ArrayList<>();
    private AddressSearchAdapter searchAdapter;
    private EditText searchText;
    private ListView searchList;
    private RecyclerView savedList;
    /**
     * Set when a place is added or deleted; resultData reads it each time a result is built.
     */
    private boolean listChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        searchText = findViewById(R.id.et_my_location_search);
        searchList = findViewById(R.id.lv_my_location_search);
        savedList = findViewById(R.id.rv_my_location_saved);

        // Loaded once; a place saved from the search list ends the screen, so no reload is needed
        // afterwards.
        savedAddresses.addAll(Preference.getAddressList(this));
        savedList.setLayoutManager(new LinearLayoutManager(this));
        // Tapping a saved place returns it as it is, without saving it again.
        savedList.setAdapter(new AddressAdapter(this, savedAddresses, false,
                (view, position, expanded) -> returnAddress(savedAddresses.get(position)), this));

        searchAdapter = new AddressSearchAdapter(this, searchResults,
                (view, position, expanded) -> onSearchResultSelected(searchResults.get(position)));
        searchList.setAdapter(searchAdapter);

        // Every edit runs a local search, so clearing the box brings the saved list back at once.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchLocal(s.toString());
            }
        });
        // Only the keyboard's search action goes to the network; other actions return false so
        // their default handling still runs.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchNetwork(searchText.getText().toString());
                return true;
            }
            return false;
        });
    }

    private void searchLocal(String query) {
        // Whitespace alone counts as empty: nothing is searched, and the empty list shows the
        // saved places.
        if (query.trim().isEmpty()) {
            showResults(new ArrayList<>());
        } else {
            // Runs asynchronously; the answer arrives in onSuccess together with the query it
            // belongs to.
            ApplicationModules.getInstants().searchLocal(this, query, this);
        }
    }

    /**
     * Results of a query the user has typed past are dropped.
     */
    @Override
    public void onSuccess(String query, List<Address> addresses) {
        // For example, a late reply for "Par" that arrives after the box reads "Paris" fails this
        // equality and is ignored.
        if (query.equals(searchText.getText().toString())) {
            showResults(addresses);
        }
    }

    private void showResults(List<Address> addresses) {
        searchResults.clear();
        searchResults.addAll(addresses);
        searchAdapter.notifyDataSetChanged();
        // An empty answer, such as a query with no matches, shows the saved places rather than a
        // blank result list.
        searchList.setVisibility(addresses.isEmpty() ? View.GONE : View.VISIBLE);
        savedList.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void searchNetwork(final String query) {
        // A blank query sends nothing.
        if (query.trim().isEmpty()) {
            return;
        }
        new HttpRequester().sendRequest(UrlBuilder.buildSearchUrl(query), "SEARCH_ADDRESS", true,
                new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String response) {
                        saveSearch(query, response);
                    }

                    @Override
                    public void onResult(boolean success, VolleyError error) {
                        // A failed request shows a toast and leaves the current results as they
                        // are.
                        UtilsLib.showToast(MyLocationActivity.this, R.string.network_not_found);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void saveSearch(final String query, String response) {
        SearchAddress searchAddress;
        try {
            // A body Gson cannot parse is logged and dropped; an empty body gives null, which the
            // next check handles.
            searchAddress = new Gson().fromJson(response, SearchAddress.class);
        } catch (Exception e) {
            DebugLog.loge(e);
            return;
        }
        if (searchAddress == null) {
            return;
        }
        // The reply does not carry the searched text, so it is set here to tie the stored results
        // to that query.
        searchAddress.key = query;
        Observable<?> saved = ApplicationModules.getInstants().saveAddressSearched(this, searchAddress);
        // The store runs on the io scheduler and the follow-up on the main thread, because
        // searchLocal touches views. It searches the text now in the box, so anything typed while
        // the request ran is what gets shown.
        saved.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> searchLocal(searchText.getText().toString()),
                        error -> DebugLog.loge(error));
    }

    /**
     * A place is saved once; picking one already saved only selects it.
     */
    private void onSearchResultSelected(Address address) {
        if (ApplicationModules.getAddressByName(this, address.getFormatted_address()) == null) {
            Preference.saveAddress(this, address);
            // Set before returnAddress builds the result, so the new save is reported along with
            // the pick.
            listChanged = true;
        }
        returnAddress(address);
    }

    private void returnAddress(Address address) {
        // resultData comes first so the list-changed flag travels with the picked address.
        Intent data = resultData();
        data.putExtra("KEY_FORMATTED_ADDRESS", address.getFormatted_address());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A deletion is reported even when the screen is left with back.
     */
    @Override
    public void onDataChanged() {
        listChanged = true;
        setResult(RESULT_OK, resultData());
    }

    private Intent resultData() {
        Intent data = new Intent();
        // Without a change the intent carries no extras; the flag is only ever put as true.
        if (listChanged) {
            data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        }
        return data;
    }
}
