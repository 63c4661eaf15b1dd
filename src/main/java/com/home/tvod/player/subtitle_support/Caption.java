package com.home.tvod.player.subtitle_support;

/**
 * One subtitle cue: shown from start to end (inclusive). content is simple HTML: lines joined with
 * "&lt;br /&gt;", with the &lt;i&gt;, &lt;b&gt;, &lt;u&gt; and &lt;font&gt; tags of the file kept.
 */
public class Caption {
    public Time start;
    public Time end;
    public String content = "";
}
