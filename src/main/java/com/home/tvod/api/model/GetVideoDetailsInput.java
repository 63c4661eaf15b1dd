/*
 * Bundles the parameters for a video-details request: an auth token, content and stream
 * identifiers, a user id, an internet speed, ad network and ad parameter strings, and an audio
 * flag. It is a plain mutable holder filled by its constructor or its setters.
 */
package com.home.tvod.api.model;

public class GetVideoDetailsInput {

    /**
     * Because every string defaults to empty, the getters never return null unless a setter was
     * given null. The five-argument constructor leaves ads_network and ads_parameter empty.
     */
    private String authToken = "",content_uniq_id = "",stream_uniq_id = "", user_id = "", internet_speed = "",ads_network = "",ads_parameter = "";
    /**
     * Defaults to false. No constructor takes this value, so only setAudio changes it.
     */
    private boolean isAudio;

    public GetVideoDetailsInput() {
    }

    public GetVideoDetailsInput(String authToken, String contentUniqueId, String streamUniqueId, String userId, String internetSpeed) {
        this.authToken = authToken;
        this.content_uniq_id = contentUniqueId;
        this.stream_uniq_id = streamUniqueId;
        this.user_id = userId;
        this.internet_speed = internetSpeed;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getContent_uniq_id() {
        return content_uniq_id;
    }

    public void setContent_uniq_id(String content_uniq_id) {
        this.content_uniq_id = content_uniq_id;
    }

    public String getStream_uniq_id() {
        return stream_uniq_id;
    }

    public void setStream_uniq_id(String stream_uniq_id) {
        this.stream_uniq_id = stream_uniq_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getInternet_speed() {
        return internet_speed;
    }

    public void setInternet_speed(String internet_speed) {
        this.internet_speed = internet_speed;
    }

    public String getAds_network() {
        return ads_network;
    }

    public void setAds_network(String ads_network) {
        this.ads_network = ads_network;
    }

    public String getAds_parameter() {
        return ads_parameter;
    }

    public void setAds_parameter(String ads_parameter) {
        this.ads_parameter = ads_parameter;
    }

    public boolean isAudio() {
        return isAudio;
    }

    /**
     * The accessors are named setAudio and isAudio rather than setIsAudio, so bean-style tools see
     * the property as "audio".
     */
    public void setAudio(boolean audio) {
        isAudio = audio;
    }
}
