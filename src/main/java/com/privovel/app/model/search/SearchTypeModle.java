/*
 * Base for search result types that holds a public client message type and a has-more flag, each
 * with an accessor pair.
 */
package com.privovel.app.model.search;

import java.io.Serializable;

public class SearchTypeModle implements Serializable {
    public int clientMessageType;
    public boolean hasMore;

    public SearchTypeModle() {
        super();
        // Starts at -1 and false, the same values declared in MessageTypeModel.
        clientMessageType = -1;
        hasMore = false;
    }


    public int getClientMessageType() {
        return clientMessageType;
    }

    public void setClientMessageType(int clientMessageType) {
        this.clientMessageType = clientMessageType;
    }


    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
