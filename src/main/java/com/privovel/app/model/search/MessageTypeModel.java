/*
 * Contract for a client message type and a has-more flag; both fields here are implicitly static
 * final constants.
 */
package com.privovel.app.model.search;

public interface MessageTypeModel {
    int clientMessageType = -1;
    boolean hasMore = false;

    int getClientMessageType();

    void setClientMessageType(int messType);

    boolean isHasMore();

    void setHasMore(boolean hasMore);
}
