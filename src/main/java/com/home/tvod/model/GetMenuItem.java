package com.home.tvod.model;

/**
 * One menu entry of the home screen. Only the type is referred to; no member is read or written.
 */
public class GetMenuItem {
}
