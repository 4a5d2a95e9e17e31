package com.torlara.livegirl;

// A user of the group chat, as AdapterMyAdapterUser shows it
public class GatterGetMyAdapterUser {
    String name, gender;

    public GatterGetMyAdapterUser(String name, String gender) {
        this.name = name;
        this.gender = gender;
    }
}
