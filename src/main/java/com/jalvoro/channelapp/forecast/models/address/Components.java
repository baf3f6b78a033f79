/*
 * One part can carry several type tags, so matching a part means checking whether types contains a
 * tag.
 */
package com.jalvoro.channelapp.forecast.models.address;

import java.util.List;

/**
 * One part of a reverse-geocoding result, e.g. long_name "France" with types ["country", "political"].
 */
public class Components {
    public String long_name;
    public List<String> types;
}
