/*
 * Holds a single public static string constant giving a chat server URL.
 */
package com.zaldeto.karst.bean;

public class Constants {
    public static final String CHAT_SERVER_URL = "http://chat.socket.io";
}
