/*
 * Maps one playlist entry from JSON through Gson @SerializedName. It covers identifiers for the
 * movie and its stream, the title, story, posters, permalink, episode and series numbers, and
 * several publish and conversion flags. Most fields are Strings and are null when their key is
 * missing; isMediaPublished and isSecondaryConverted are ints and default to 0. toString prints
 * every field under its JSON key, so a logged entry can be compared directly with the raw
 * response.
 */
package com.home.tvod.api.model;

import com.google.gson.annotations.SerializedName;

public class PlaylistData {

    @SerializedName("content_publish_status")
    private
    String contentPublishStatus;

    @SerializedName("content_types_id")
    private
    String contentTypesId;

    @SerializedName("episode_number")
    private
    String episodeNumber;

    /**
     * Sibling flags use different types: isConverted and isEpisode are Strings, while
     * isMediaPublished and isSecondaryConverted are ints. Compare the Strings with equals and the
     * ints with ==.
     */
    @SerializedName("is_converted")
    private
    String isConverted;

    @SerializedName("is_episode")
    private
    String isEpisode;

    /**
     * As an int, this reads 0 both when the key is absent and when the response sends 0, so the
     * two cases cannot be told apart here.
     */
    @SerializedName("is_media_published")
    private
    int isMediaPublished;

    @SerializedName("is_secondary_converted")
    private
    int isSecondaryConverted;

    /**
     * movie_id, movie_stream_id and movie_stream_uniq_id are three separate identifiers for the
     * entry; keep them distinct when looking items up.
     */
    @SerializedName("movie_id")
    private
    String movieId;

    @SerializedName("movie_stream_id")
    private
    String movieStreamId;

    @SerializedName("movie_stream_uniq_id")
    private
    String movieStreamUniqId;

    /**
     * The JSON key is spelled "movie_uniqe_id". The annotation must match that spelling exactly,
     * or Gson leaves the field null.
     */
    @SerializedName("movie_uniqe_id")
    private
    String movieUniqeId;

    @SerializedName("permalink")
    private
    String permalink;

    /**
     * This is the only key in camelCase; every other key here is snake_case, so a naming-policy
     * change would have to keep this annotation.
     */
    @SerializedName("posterForTv")
    private
    String posterForTv;

    @SerializedName("poster_url")
    private
    String posterUrl;

    @SerializedName("series_number")
    private
    String seriesNumber;

    @SerializedName("story")
    private
    String story;

    @SerializedName("title")
    private
    String title;

    public void setIsSecondaryConverted(int isSecondaryConverted) {
        this.isSecondaryConverted = isSecondaryConverted;
    }

    public int getIsSecondaryConverted() {
        return isSecondaryConverted;
    }

    public void setPosterForTv(String posterForTv) {
        this.posterForTv = posterForTv;
    }

    public String getPosterForTv() {
        return posterForTv;
    }

    public void setMovieStreamId(String movieStreamId) {
        this.movieStreamId = movieStreamId;
    }

    public String getMovieStreamId() {
        return movieStreamId;
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public String getMovieId() {
        return movieId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setEpisodeNumber(String episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getEpisodeNumber() {
        return episodeNumber;
    }

    public void setIsMediaPublished(int isMediaPublished) {
        this.isMediaPublished = isMediaPublished;
    }

    public int getIsMediaPublished() {
        return isMediaPublished;
    }

    public void setIsEpisode(String isEpisode) {
        this.isEpisode = isEpisode;
    }

    public String getIsEpisode() {
        return isEpisode;
    }

    public void setMovieStreamUniqId(String movieStreamUniqId) {
        this.movieStreamUniqId = movieStreamUniqId;
    }

    public String getMovieStreamUniqId() {
        return movieStreamUniqId;
    }

    public void setContentTypesId(String contentTypesId) {
        this.contentTypesId = contentTypesId;
    }

    public String getContentTypesId() {
        return contentTypesId;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setContentPublishStatus(String contentPublishStatus) {
        this.contentPublishStatus = contentPublishStatus;
    }

    public String getContentPublishStatus() {
        return contentPublishStatus;
    }

    public void setIsConverted(String isConverted) {
        this.isConverted = isConverted;
    }

    public String getIsConverted() {
        return isConverted;
    }

    public void setMovieUniqeId(String movieUniqeId) {
        this.movieUniqeId = movieUniqeId;
    }

    public String getMovieUniqeId() {
        return movieUniqeId;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getStory() {
        return story;
    }

    @Override
    public String toString() {
        // Built by plain concatenation: null Strings print as the text null, and ints print as
        // numbers, each wrapped in single quotes. The order follows the setters rather than the
        // field declarations. For example, a null movie_id and the title "Pilot" give ",movie_id =
        // 'null',title = 'Pilot'".
        return
                "PlaylistData{" +
                        "is_secondary_converted = '" + isSecondaryConverted + '\'' +
                        ",posterForTv = '" + posterForTv + '\'' +
                        ",movie_stream_id = '" + movieStreamId + '\'' +
                        ",series_number = '" + seriesNumber + '\'' +
                        ",poster_url = '" + posterUrl + '\'' +
                        ",movie_id = '" + movieId + '\'' +
                        ",title = '" + title + '\'' +
                        ",episode_number = '" + episodeNumber + '\'' +
                        ",is_media_published = '" + isMediaPublished + '\'' +
                        ",is_episode = '" + isEpisode + '\'' +
                        ",movie_stream_uniq_id = '" + movieStreamUniqId + '\'' +
                        ",content_types_id = '" + contentTypesId + '\'' +
                        ",permalink = '" + permalink + '\'' +
                        ",content_publish_status = '" + contentPublishStatus + '\'' +
                        ",is_converted = '" + isConverted + '\'' +
                        ",movie_uniqe_id = '" + movieUniqeId + '\'' +
                        ",story = '" + story + '\'' +
                        "}";
    }
}
