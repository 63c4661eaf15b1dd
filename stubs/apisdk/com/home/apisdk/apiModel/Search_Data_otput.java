/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

/**
 * One search result of SearchDataAsynTask.
 */
public class Search_Data_otput {
    private String name = "";
    private String permalink = "";
    private String cPermalink = "";
    private String content_types_id = "";
    private int is_playlist;
    private String playlist_id = "";
    private String is_episode = "";
    private int is_converted;
    private String movie_id = "";
    private String movie_stream_uniq_id = "";
    private String isFreeContent = "";
    private String parentTitle = "";
    private String seasonNo = "";
    private String episodeNo = "";
    private String tvimage = "";
    private String release_date = "";
    private String genre = "";
    private String video_duration = "";
    private String video_duration_text = "";

    public String getName() { return name; }
    public void setName(String name) { this.name = name == null ? "" : name; }
    public String getPermalink() { return permalink; }
    public void setPermalink(String permalink) { this.permalink = permalink == null ? "" : permalink; }
    public String getCPermalink() { return cPermalink; }
    public void setCPermalink(String cPermalink) { this.cPermalink = cPermalink == null ? "" : cPermalink; }
    public String getContent_types_id() { return content_types_id; }
    public void setContent_types_id(String content_types_id) { this.content_types_id = content_types_id == null ? "" : content_types_id; }
    public int getIs_playlist() { return is_playlist; }
    public void setIs_playlist(int is_playlist) { this.is_playlist = is_playlist; }
    public String getPlaylist_id() { return playlist_id; }
    public void setPlaylist_id(String playlist_id) { this.playlist_id = playlist_id == null ? "" : playlist_id; }
    public String getIs_episode() { return is_episode; }
    public void setIs_episode(String is_episode) { this.is_episode = is_episode == null ? "" : is_episode; }
    public int getIs_converted() { return is_converted; }
    public void setIs_converted(int is_converted) { this.is_converted = is_converted; }
    public String getMovie_id() { return movie_id; }
    public void setMovie_id(String movie_id) { this.movie_id = movie_id == null ? "" : movie_id; }
    public String getMovie_stream_uniq_id() { return movie_stream_uniq_id; }
    public void setMovie_stream_uniq_id(String movie_stream_uniq_id) { this.movie_stream_uniq_id = movie_stream_uniq_id == null ? "" : movie_stream_uniq_id; }
    public String getIsFreeContent() { return isFreeContent; }
    public void setIsFreeContent(String isFreeContent) { this.isFreeContent = isFreeContent == null ? "" : isFreeContent; }
    public String getParentTitle() { return parentTitle; }
    public void setParentTitle(String parentTitle) { this.parentTitle = parentTitle == null ? "" : parentTitle; }
    public String getSeasonNo() { return seasonNo; }
    public void setSeasonNo(String seasonNo) { this.seasonNo = seasonNo == null ? "" : seasonNo; }
    public String getEpisodeNo() { return episodeNo; }
    public void setEpisodeNo(String episodeNo) { this.episodeNo = episodeNo == null ? "" : episodeNo; }
    public String getTvimage() { return tvimage; }
    public void setTvimage(String tvimage) { this.tvimage = tvimage == null ? "" : tvimage; }
    public String getRelease_date() { return release_date; }
    public void setRelease_date(String release_date) { this.release_date = release_date == null ? "" : release_date; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre == null ? "" : genre; }
    public String getVideo_duration() { return video_duration; }
    public void setVideo_duration(String video_duration) { this.video_duration = video_duration == null ? "" : video_duration; }
    public String getVideo_duration_text() { return video_duration_text; }
    public void setVideo_duration_text(String video_duration_text) { this.video_duration_text = video_duration_text == null ? "" : video_duration_text; }
}
