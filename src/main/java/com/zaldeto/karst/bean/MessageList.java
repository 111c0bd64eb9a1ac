package com.zaldeto.karst.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of chat messages, newest first.
 */
public class MessageList {
    private int page;
    /**
     * Starts as an empty list rather than null.
     */
    private List<MessageObject> msgs = new ArrayList<MessageObject>();

    public int getPage() {
        return page;
    }

    public List<MessageObject> getMsgs() {
        return msgs;
    }

}
