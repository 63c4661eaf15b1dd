/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

import java.util.ArrayList;

/**
 * Answer of GetEpisodeDeatailsAsynTask: the parent content's name and its episodes.
 */
public class Episode_Details_output {
    private String name = "";
    private ArrayList<Episode> episodeArray = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name == null ? "" : name; }
    public ArrayList<Episode> getEpisodeArray() { return episodeArray; }
    public void setEpisodeArray(ArrayList<Episode> episodeArray) { this.episodeArray = episodeArray; }

    /** One episode (or track) of the list. */
    public static class Episode {
        private String episode_title = "";
        private String episode_story = "";
        private String series_number = "";
        private String episode_number = "";
        private String movie_stream_uniq_id = "";
        private String thirdparty_url = "";
        private String video_duration = "";
        private String watch_duration = "";
        private String movieUrlForTv = "";
        private String isMediaPublished = "";
        private String previewVideoUrl = "";
        private int isConverted;
        private int content_types_id;

        public String getEpisode_title() { return episode_title; }
        public void setEpisode_title(String v) { episode_title = v == null ? "" : v; }
        public String getEpisode_story() { return episode_story; }
        public void setEpisode_story(String v) { episode_story = v == null ? "" : v; }
        public String getSeries_number() { return series_number; }
        public void setSeries_number(String v) { series_number = v == null ? "" : v; }
        public String getEpisode_number() { return episode_number; }
        public void setEpisode_number(String v) { episode_number = v == null ? "" : v; }
        public String getMovie_stream_uniq_id() { return movie_stream_uniq_id; }
        public void setMovie_stream_uniq_id(String v) { movie_stream_uniq_id = v == null ? "" : v; }
        public String getThirdparty_url() { return thirdparty_url; }
        public void setThirdparty_url(String v) { thirdparty_url = v == null ? "" : v; }
        public String getVideo_duration() { return video_duration; }
        public void setVideo_duration(String v) { video_duration = v == null ? "" : v; }
        public String getWatch_duration() { return watch_duration; }
        public void setWatch_duration(String v) { watch_duration = v == null ? "" : v; }
        /** The episode's TV poster image URL. */
        public String getMovieUrlForTv() { return movieUrlForTv; }
        public void setMovieUrlForTv(String v) { movieUrlForTv = v == null ? "" : v; }
        public String getIsMediaPublished() { return isMediaPublished; }
        public void setIsMediaPublished(String v) { isMediaPublished = v == null ? "" : v; }
        public String getPreviewVideoUrl() { return previewVideoUrl; }
        public void setPreviewVideoUrl(String v) { previewVideoUrl = v == null ? "" : v; }
        public int getIsConverted() { return isConverted; }
        public void setIsConverted(int v) { isConverted = v; }
        public int getContent_types_id() { return content_types_id; }
        public void setContent_types_id(int v) { content_types_id = v; }
    }
}
