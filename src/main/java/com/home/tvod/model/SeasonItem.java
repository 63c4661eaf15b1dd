/*
 * Carries one episode row of a season, pairing season-level text (name, story, number) with
 * episode identifiers, a third-party URL, duration and progress strings, a poster and a published
 * flag. There is no no-argument constructor, so every instance comes from one of the two
 * constructors and is adjusted later through setters; nothing is parsed or validated.
 */
package com.home.tvod.model;

public class SeasonItem {

    /**
     * These nine fields have package access, so other classes in this package can read or
     * overwrite them directly, bypassing the getters and setters.
     */
    String SeasonContentName, SeasonStory, SeasonNo, EpisodeNo, EpisodeStreamUniqueId, EpisodeThirdPartyUrl, video_duration, video_duration_progress, posterForTv;
    private String isMediaPublished;
    private String previewVideoUrl;

    /**
     * The ten-argument form leaves previewVideoUrl null; use the eleven-argument form when a
     * preview is known, or set it afterwards.
     */
    public SeasonItem(String SeasonContentName, String SeasonStory, String SeasonNo, String EpisodeNo, String EpisodeStreamUniqueId,
                      String EpisodeThirdPartyUrl, String video_duration, String video_duration_progress, String posterForTv, String isMediaPublished) {

        this.SeasonContentName = SeasonContentName;
        this.SeasonStory = SeasonStory;
        this.SeasonNo = SeasonNo;
        this.EpisodeNo = EpisodeNo;
        this.EpisodeStreamUniqueId = EpisodeStreamUniqueId;
        this.EpisodeThirdPartyUrl = EpisodeThirdPartyUrl;
        this.video_duration = video_duration;
        this.video_duration_progress = video_duration_progress;
        this.posterForTv = posterForTv;
        this.isMediaPublished = isMediaPublished;
    }

    /**
     * Assigns the same ten values as the shorter constructor, then the preview URL, so both forms
     * agree on every shared field.
     */
    public SeasonItem(String SeasonContentName, String SeasonStory, String SeasonNo, String EpisodeNo, String EpisodeStreamUniqueId,
                      String EpisodeThirdPartyUrl, String video_duration, String video_duration_progress,
                      String posterForTv, String isMediaPublished, String previewVideoUrl) {

        this.SeasonContentName = SeasonContentName;
        this.SeasonStory = SeasonStory;
        this.SeasonNo = SeasonNo;
        this.EpisodeNo = EpisodeNo;
        this.EpisodeStreamUniqueId = EpisodeStreamUniqueId;
        this.EpisodeThirdPartyUrl = EpisodeThirdPartyUrl;
        this.video_duration = video_duration;
        this.video_duration_progress = video_duration_progress;
        this.posterForTv = posterForTv;
        this.isMediaPublished = isMediaPublished;
        this.previewVideoUrl = previewVideoUrl;
    }

    public String getPosterForTv() {
        return posterForTv;
    }

    public void setPosterForTv(String posterForTv) {
        this.posterForTv = posterForTv;
    }

    /**
     * Returned exactly as stored and never related to video_duration here, so any arithmetic such
     * as a watched fraction must parse both strings first, e.g. "30" of "120" gives 0.25.
     */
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

    /**
     * No this. is needed because the parameter differs from the field only in case, and Java names
     * are case-sensitive, so EpisodeStreamUniqueId still refers to the field.
     */
    public void setEpisodeStreamUniqueId(String episodeStreamUniqueId) {
        EpisodeStreamUniqueId = episodeStreamUniqueId;
    }

    public String getEpisodeThirdPartyUrl() {
        return EpisodeThirdPartyUrl;
    }

    public void setEpisodeThirdPartyUrl(String episodeThirdPartyUrl) {
        EpisodeThirdPartyUrl = episodeThirdPartyUrl;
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
        this.SeasonContentName = seasonContentName;
    }

    public String getSeasonStory() {
        return SeasonStory;
    }

    public void setSeasonStory(String seasonStory) {
        this.SeasonStory = seasonStory;
    }

    public String getSeasonNo() {
        return SeasonNo;
    }

    /**
     * The published flag is a String here, while SingleItemModel keeps its flag as an int, so
     * moving values between the two models needs an explicit conversion.
     */
    public String getIsMediaPublished() {
        return isMediaPublished;
    }

    public void setIsMediaPublished(String isMediaPublished) {
        this.isMediaPublished = isMediaPublished;
    }

    public String getPreviewVideoUrl() {
        return previewVideoUrl;
    }

    public void setPreviewVideoUrl(String previewVideoUrl) {
        this.previewVideoUrl = previewVideoUrl;
    }
}
