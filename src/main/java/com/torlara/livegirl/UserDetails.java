package com.torlara.livegirl;

// The user that Chat talks with, set when a sender's name is tapped in the group chat
public class UserDetails {
    public static String chatWith = "";
    public static String chatWithGender = "";
}
