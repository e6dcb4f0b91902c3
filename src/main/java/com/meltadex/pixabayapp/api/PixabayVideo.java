/*
 * Declares an empty Size enum nested in a class with no members.
 */
package com.meltadex.pixabayapp.api;

public class PixabayVideo {

    public enum Size{
        ;
    }
}
