/*
 * Shows one location's hour-by-hour forecast for a single date in a list, fed from a local cache
 * or from a network request. newInstance packs the location and time into the arguments, onCreate
 * unpacks them and builds the presenter, and onCreateView inflates the layout, sets up the toolbar
 * and calls loadData. A cache hit goes straight to showWeather. A miss asks the presenter, and
 * onSuccess displays the reply and writes it to the cache under the same address key that loadData
 * reads. The loading flag and the hours list together decide when the empty-state banner is
 * attached.
 */
package com.jalvoro.channelapp.forecast.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.adapter.WeatherDetailsAdapter;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.network.HourlyPresenter;
import com.jalvoro.channelapp.forecast.network.RequestType;
import com.jalvoro.channelapp.forecast.util.AdsHelper;
import com.jalvoro.channelapp.forecast.util.DateHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.models.weather.DataDay;
import com.jalvoro.channelapp.forecast.models.weather.DataHour;
import com.jalvoro.channelapp.forecast.models.weather.WeatherEntity;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyForecastFragment extends WeatherFragment {
    private View rootView, progressBar;
    private WeatherDetailsAdapter adapter;
    private TextView tvAddress, tvTime;
    private Toolbar toolbar;
    private String addressName, timeZone;
    private double latitude, longitude;
    private long time;
    private ListView listView;
    private DataDay dayData;
    /**
     * Shared with each adapter built in showWeather; updateHours refills this same list in place
     * rather than replacing it.
     */
    private ArrayList<Object> hours = new ArrayList<>();
    /**
     * The location's UTC offset in milliseconds, 0 until showWeather parses one; a failed parse
     * keeps the previous value.
     */
    private int offsetMillis = 0;
    private HourlyPresenter hourlyPresenter;
    private boolean currentAddress = false;
    private LinearLayout bannerBottom, bannerEmpty;
    private ImageView darkBackground;
    /**
     * Starts true so updateBannerVisibility does not attach the empty-state banner before any data
     * has arrived.
     */
    private boolean loading = true;

    /**
     * Must be called before onCreateView, because loadData runs from there and reads this flag to
     * pick the cache key.
     */
    public void setCurrentAddress(boolean currentAddress) {
        this.currentAddress = currentAddress;
    }

    /**
     * Optional; when it is set before showWeather runs, its moon phase is passed to the adapter.
     */
    public void setDayData(DataDay dayData) {
        this.dayData = dayData;
    }

    /**
     * The bundle keys written here are the ones onCreate reads back; time is multiplied by 1000
     * before it is formatted.
     */
    public static HourlyForecastFragment newInstance(String address, String timeZone, double latitude, double longitude, long time) {
        Bundle bundle = new Bundle();
        DebugLog.loge("address_name: " + address);
        bundle.putString("address_name", address);
        bundle.putString("timeZone", timeZone);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putLong("time", time);
        HourlyForecastFragment fragment = new HourlyForecastFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without an address_name key nothing is read and no presenter is created, so onCreateView
        // falls back to the parent's view.
        if (args != null && args.containsKey("address_name")) {
            addressName = args.getString("address_name");
            timeZone = args.getString("timeZone");
            latitude = args.getDouble("latitude");
            longitude = args.getDouble("longitude");
            time = args.getLong("time");
            hourlyPresenter = new HourlyPresenter(RequestType.WEATHER_REQUEST_HOURLY, this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // addressName is set only in the onCreate branch that also creates hourlyPresenter, so
        // loadData can use the presenter here.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initViews();
            loadData();
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        tvAddress = rootView.findViewById(R.id.tv_address_name);
        tvTime = rootView.findViewById(R.id.tv_hourly_time);
        listView = rootView.findViewById(R.id.lvHour);
        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);
        bannerEmpty = rootView.findViewById(R.id.ll_banner_empty);
        darkBackground = rootView.findViewById(R.id.iv_dark_background);

        updateBannerVisibility();
        progressBar.setVisibility(View.VISIBLE);

        tvAddress.setText(addressName);
        // The first title uses an offset of 0 because none is known yet; showWeather rewrites it
        // once the forecast supplies an offset.
        tvTime.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateHelper.formatDateWithLocale(context, time * 1000, offsetMillis, WeatherUtils.getDateFormatPattern(getContext())));

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateBackground();
    }

    public void updateBackground() {
        // The dark overlay shows only when the stored flag is true; a missing flag counts as
        // false.
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void loadData() {
        String address = addressName;
        // The current location is stored under the fixed key "CURRENT_ADDRESS", and
        // onSuccess saves under the same key.
        if (currentAddress) {
            address = "CURRENT_ADDRESS";
        }

        // Cache lookup keyed by the requested time and by the address or the current-location key.
        WeatherEntity model = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), time, address);
        if (model != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            showWeather(model);
        } else {
            // Offline with nothing cached: the spinner is hidden and nothing is requested, and
            // loading stays true, so the empty-area banner stays off.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
                return;
            }
            // The presenter was given this fragment in onCreate; onSuccess below handles the
            // hourly reply.
            hourlyPresenter.requestWeather(latitude, longitude, time);
        }
    }

    public void updateBannerVisibility() {
        // The bottom banner is attached on every call; the empty-area banner is attached only
        // after loading finished with no hours.
        AdsHelper.attachAdView(bannerBottom, WeatherConstants.bannerAdView);
        if (!loading && hours.isEmpty())
            AdsHelper.attachAdView(bannerEmpty, WeatherConstants.bannerAdView);
    }

    /**
     * A null list leaves the previous hours in place instead of clearing them.
     */
    private void updateHours(List<DataHour> list) {
        if (list != null) {
            this.hours.clear();
            this.hours.addAll(list);
        }
    }

    public void showWeather(WeatherEntity model) {
        loading = false;
        if (model != null) {
            try {
                // The offset string is in hours, so "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms.
                offsetMillis = (int) (Float.parseFloat(model.getOffset()) * 60f * 60f * 1000f);
            } catch (NumberFormatException e) {
            }
            tvTime.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateHelper.formatDateWithSettings(getActivity(), time * 1000, offsetMillis));
            updateHours(model.getHourly().getData());
            timeZone = model.getTimezone();
            // A new adapter is built on every call, bound to the shared hours list with the
            // current offset, temperature unit and clock format.
            adapter = new WeatherDetailsAdapter(getActivity(), hours, null, model.getTimezone(), offsetMillis, WeatherConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
            if (dayData != null)
                adapter.setMoonPhase(dayData.getMoonPhase());
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // For an empty forecast the list is hidden and a placeholder background shown; loading
            // is already false, so the empty-area banner gets attached.
            if (hours.size() == 0) {
                listView.setVisibility(View.GONE);
                BackgroundImageHelper.showBackground(R.drawable.bg_search_location);
                updateBannerVisibility();
            } else {
                listView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String key) {
        // The spinner is hidden and loading cleared for every request type, before the type check.
        super.onSuccess(requestType, response, key);
        progressBar.setVisibility(View.GONE);
        loading = false;
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            hourlyPresenter.setLoading(false);
            WeatherEntity model = WeatherUtils.parseWeatherEntity(response);
            if (model != null) {
                try {
                    // Only a response that has a currently block is shown and cached; any other
                    // response is dropped without a message.
                    if (model.getCurrently() != null) {
                        showWeather(model);
                        String address = addressName;
                        if (currentAddress) {
                            address = "CURRENT_ADDRESS";
                        }
                        // Saved under the request key and the same address key that loadData looks
                        // up.
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), key, address, model);
                    }
                } catch (Exception e) {
                    // Any exception from showing or saving is logged and not rethrown.
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int errorId, String message) {
        super.onError(requestType, errorId, message);
        // loading stays true here, so no empty-area banner is attached after a failed request.
        progressBar.setVisibility(View.GONE);
    }
}
