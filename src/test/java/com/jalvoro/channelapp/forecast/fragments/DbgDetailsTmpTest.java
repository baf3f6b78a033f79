package com.jalvoro.channelapp.forecast.fragments;

import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import com.jalvoro.channelapp.forecast.MainActivity;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.custom.CustomViewPager;
import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.database.Preference;
import com.jalvoro.channelapp.forecast.models.location.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.net.URI;
import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DbgDetailsTmpTest {
    @Test
    public void dbg() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApiServer server = ApiServer.start(URI.create(context.getString(R.string.api_base_url)).getPort());
        Address paris = new Address();
        paris.setFormatted_address("Paris, Ile-de-France, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.saveAddress(context, paris);
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("DBG before title=" + ((TextView) main.findViewById(R.id.tvTitle)).getText());
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof HomeFragment) System.out.println("DBG hf " + ((com.jalvoro.channelapp.forecast.models.location.Address) f.getArguments().getSerializable("Address")).getFormatted_address() + " view=" + (f.getView()!=null) + " temp=" + (f.getView()==null?"":((TextView)f.getView().findViewById(R.id.tvTemperature)).getText()));
        c.pause().resume();
        for (int i = 0; i < 200; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof HomeFragment) System.out.println("DBG hf " + ((com.jalvoro.channelapp.forecast.models.location.Address) f.getArguments().getSerializable("Address")).getFormatted_address() + " view=" + (f.getView()!=null) + " temp=" + (f.getView()==null?"":((TextView)f.getView().findViewById(R.id.tvTemperature)).getText()));
        CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.pager);
        System.out.println("DBG item=" + pager.getCurrentItem() + " count=" + pager.getAdapter().getCount());
        System.out.println("DBG addrs=" + ApplicationModules.getAddressList(context).size() + " " + ApplicationModules.getAddressList(context).get(0).getFormatted_address());
        System.out.println("DBG temp=" + ((TextView) main.findViewById(R.id.tvTemperature)).getText() + " title=" + ((TextView) main.findViewById(R.id.tvTitle)).getText());
        System.out.println("DBG frags=" + main.getSupportFragmentManager().getFragments());
        System.out.println("DBG cache=" + ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(paris)));
        server.stop();
    }
}
