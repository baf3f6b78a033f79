/*
 * Gson fills results from a search reply; key is not in the reply and is set afterwards.
 */
package com.jalvoro.channelapp.forecast.models.search;

import java.util.List;

/**
 * The results of one place search and the text (key) that was searched.
 */
public class SearchAddress {
    public String key;
    public List<SearchAddressEntity> results;
}
