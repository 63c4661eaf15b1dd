/*
 * Holds one playback log record: the resume position, played length, movie, episode, log and
 * restricted-stream ids, the watch status and whether the stream is restricted. Every field is set
 * and read through plain accessors with no checks. Until set, the numbers are 0, the strings null
 * and the flag false.
 */
package com.home.tvod.player;

public class Logmodel {

    public int getResumeposition() {
        return resumeposition;
    }

    public void setResumeposition(int resumeposition) {
        this.resumeposition = resumeposition;
    }

    /**
     * Position and length are stored exactly as passed; this class does no unit conversion or
     * range check.
     */
    private int resumeposition;
    private String movieId;
    private String episodeId;
    private String videoLogId;
    private String watchStatus;
    private String restrict_stream_id ;
    private int playedLength;
    private boolean stream_restricted;

    public String getMovieId() {
        return movieId;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getWatchStatus() {
        return watchStatus;
    }

    public void setWatchStatus(String watchStatus) {
        this.watchStatus = watchStatus;
    }

    public String getVideoLogId() {
        return videoLogId;
    }

    public void setVideoLogId(String videoLogId) {
        this.videoLogId = videoLogId;
    }

    public String getRestrict_stream_id() {
        return restrict_stream_id;
    }

    public void setRestrict_stream_id(String restrict_stream_id) {
        this.restrict_stream_id = restrict_stream_id;
    }

    public int getPlayedLength() {
        return playedLength;
    }

    public void setPlayedLength(int playedLength) {
        this.playedLength = playedLength;
    }

    public boolean isStream_restricted() {
        return stream_restricted;
    }

    public void setStream_restricted(boolean stream_restricted) {
        this.stream_restricted = stream_restricted;
    }
}
