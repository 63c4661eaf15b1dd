/*
 * Carries one episode's display and playback data: season and episode numbers, story text, image
 * and poster URLs, stream id, an external URL, duration and progress, and a published flag.
 * Everything is a String, supplied by one eleven-argument constructor and changed through setters.
 */
package com.home.tvod.model;

public class EpisodeItem {
    /**
     * These fields have no access modifier, so code in com.home.tvod.model can read and write them
     * directly, bypassing the accessors below. Only isMediaPublished is private.
     */
    String SeasonContentName;
    String SeasonStory;
    String ImageUrl;
    String SeasonNo;
    String EpisodeNo;
    String Posterfortvurl;
    String EpisodeStreamUniqueId;

    String EpisodeThirdPartyUrl;
    private String isMediaPublished;

    /**
     * Duration and progress are kept as strings and are neither compared nor parsed here.
     */
    String video_duration_progress;
    String video_duration;

    /**
     * Argument order does not follow field order. The stream id and external URL come before the
     * two duration values, progress follows total duration, and the poster URL and published flag
     * come last. All are strings, so a swapped pair still compiles. The last argument is stored in
     * isMediaPublished.
     */
    public EpisodeItem(String seasonContentName, String seasonStory, String imageUrl, String seasonNo, String episodeNo, String episodeStreamUniqueId, String episodeThirdPartyUrl, String video_duration, String video_duration_progress, String posterfortvurl, String playerIsMediaPublished) {
        SeasonContentName = seasonContentName;
        SeasonStory = seasonStory;
        ImageUrl = imageUrl;
        SeasonNo = seasonNo;
        EpisodeNo = episodeNo;
        this.EpisodeStreamUniqueId = episodeStreamUniqueId;
        this.EpisodeThirdPartyUrl = episodeThirdPartyUrl;
        this.video_duration = video_duration;
        this.video_duration_progress = video_duration_progress;
        this.Posterfortvurl = posterfortvurl;
        this.isMediaPublished = playerIsMediaPublished;
    }

    public String getPosterfortvurl() {
        return Posterfortvurl;
    }

    public void setPosterfortvurl(String posterfortvurl) {
        Posterfortvurl = posterfortvurl;
    }

    public String getVideo_duration_progress() {
        return video_duration_progress;
    }

    public void setVideo_duration_progress(String video_duration_progress) {
        this.video_duration_progress = video_duration_progress;
    }

    public String getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(String video_duration) {
        this.video_duration = video_duration;
    }

    public String getEpisodeStreamUniqueId() {
        return EpisodeStreamUniqueId;
    }

    public void setEpisodeStreamUniqueId(String episodeStreamUniqueId) {
        EpisodeStreamUniqueId = episodeStreamUniqueId;
    }

    public String getEpisodeThirdPartyUrl() {
        return EpisodeThirdPartyUrl;
    }

    public void setEpisodeThirdPartyUrl(String episodeThirdPartyUrl) {
        this.EpisodeThirdPartyUrl = episodeThirdPartyUrl;
    }

    public void setSeasonNo(String seasonNo) {
        SeasonNo = seasonNo;
    }

    public String getEpisodeNo() {
        return EpisodeNo;
    }

    public void setEpisodeNo(String episodeNo) {
        EpisodeNo = episodeNo;
    }

    public String getSeasonContentName() {
        return SeasonContentName;
    }

    public void setSeasonContentName(String seasonContentName) {
        SeasonContentName = seasonContentName;
    }

    public String getSeasonStory() {
        return SeasonStory;
    }

    public void setSeasonStory(String seasonStory) {
        SeasonStory = seasonStory;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getSeasonNo() {
        return SeasonNo;
    }

    public String getIsMediaPublished() {
        return isMediaPublished;
    }

    public void setIsMediaPublished(String isMediaPublished) {
        this.isMediaPublished = isMediaPublished;
    }
}
