package com.home.tvod.model;

/**
 * One episode of an episode list. Only the type is referred to; no member is read or written.
 */
public class EpisodesListModel {
}
