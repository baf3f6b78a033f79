/*
 * Gson reads both fields by their JSON names; address_components is public and is null when the
 * reply leaves it out.
 */
package com.jalvoro.channelapp.forecast.models.address;

import java.util.ArrayList;

/**
 * One reverse-geocoding result: the full address text and its parts.
 */
public class AddressLocation {
    private String formatted_address;
    public ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }
}
