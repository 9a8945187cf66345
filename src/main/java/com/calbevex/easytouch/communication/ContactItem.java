/*
 * Mutable row for one contact channel, shared by dialog, adapter and storage.
 */
package com.calbevex.easytouch.communication;

public final class ContactItem {
    public int contactId;
    public String channel;
    public String value;
    public int code;
    public boolean selected;
}
