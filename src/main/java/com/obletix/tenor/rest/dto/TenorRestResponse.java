package com.obletix.tenor.rest.dto;

import com.obletix.tenor.dto.TenorItem;

import java.util.List;

/**
 * One page of GIFs. next is the position of the following page, empty when there is none.
 */
public class TenorRestResponse {
    private final String next;
    private final List<TenorItem> items;

    public TenorRestResponse(String next, List<TenorItem> items) {
        this.next = next;
        this.items = items;
    }

    public String getNext() {
        return next;
    }

    public List<TenorItem> getItems() {
        return items;
    }
}
