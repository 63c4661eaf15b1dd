/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

import java.util.ArrayList;

/**
 * Answer of GetContentDetailsAsynTask: one content's details.
 */
public class ContentDetailsOutput {
    private String name = "";
    private String permalink = "";
    private String muviUniqId = "";
    private String movieStreamUniqId = "";
    private int contentTypesId;
    private String isEpisode = "";
    private String isFreeContent = "";
    private int isApv;
    private int isPpv;
    private int isConverted;
    private String isMediaPublished = "";
    private String thirdPartyUrl = "";
    private String story = "";
    private String releaseDate = "";
    private String videoDuration = "";
    private String poster = "";
    private String posterForTv = "";
    private String banner = "";
    private String rating = "";
    private String genre = "";
    private String censorRating = "";
    private int trailerStatus;
    private String trailerUrl = "";
    private int is_favorite;
    private String[] season = new String[0];
    private ArrayList<CastDetails_item> castList = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name == null ? "" : name; }
    public String getPermalink() { return permalink; }
    public void setPermalink(String permalink) { this.permalink = permalink == null ? "" : permalink; }
    public String getMuviUniqId() { return muviUniqId; }
    public void setMuviUniqId(String muviUniqId) { this.muviUniqId = muviUniqId == null ? "" : muviUniqId; }
    public String getMovieStreamUniqId() { return movieStreamUniqId; }
    public void setMovieStreamUniqId(String movieStreamUniqId) { this.movieStreamUniqId = movieStreamUniqId == null ? "" : movieStreamUniqId; }
    public int getContentTypesId() { return contentTypesId; }
    public void setContentTypesId(int contentTypesId) { this.contentTypesId = contentTypesId; }
    public String getIsEpisode() { return isEpisode; }
    public void setIsEpisode(String isEpisode) { this.isEpisode = isEpisode == null ? "" : isEpisode; }
    public String getIsFreeContent() { return isFreeContent; }
    public void setIsFreeContent(String isFreeContent) { this.isFreeContent = isFreeContent == null ? "" : isFreeContent; }
    public int getIsApv() { return isApv; }
    public void setIsApv(int isApv) { this.isApv = isApv; }
    public int getIsPpv() { return isPpv; }
    public void setIsPpv(int isPpv) { this.isPpv = isPpv; }
    public int getIsConverted() { return isConverted; }
    public void setIsConverted(int isConverted) { this.isConverted = isConverted; }
    public String getIsMediaPublished() { return isMediaPublished; }
    public void setIsMediaPublished(String isMediaPublished) { this.isMediaPublished = isMediaPublished == null ? "" : isMediaPublished; }
    public String getThirdPartyUrl() { return thirdPartyUrl; }
    public void setThirdPartyUrl(String thirdPartyUrl) { this.thirdPartyUrl = thirdPartyUrl == null ? "" : thirdPartyUrl; }
    public String getStory() { return story; }
    public void setStory(String story) { this.story = story == null ? "" : story; }
    public String getReleaseDate() { return releaseDate; }
    public void setReleaseDate(String releaseDate) { this.releaseDate = releaseDate == null ? "" : releaseDate; }
    public String getVideoDuration() { return videoDuration; }
    public void setVideoDuration(String videoDuration) { this.videoDuration = videoDuration == null ? "" : videoDuration; }
    public String getPoster() { return poster; }
    public void setPoster(String poster) { this.poster = poster == null ? "" : poster; }
    public String getPosterForTv() { return posterForTv; }
    public void setPosterForTv(String posterForTv) { this.posterForTv = posterForTv == null ? "" : posterForTv; }
    public String getBanner() { return banner; }
    public void setBanner(String banner) { this.banner = banner == null ? "" : banner; }
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating == null ? "" : rating; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre == null ? "" : genre; }
    public String getCensorRating() { return censorRating; }
    public void setCensorRating(String censorRating) { this.censorRating = censorRating == null ? "" : censorRating; }
    public int getTrailerStatus() { return trailerStatus; }
    public void setTrailerStatus(int trailerStatus) { this.trailerStatus = trailerStatus; }
    public String getTrailerUrl() { return trailerUrl; }
    public void setTrailerUrl(String trailerUrl) { this.trailerUrl = trailerUrl == null ? "" : trailerUrl; }
    public int getIs_favorite() { return is_favorite; }
    public void setIs_favorite(int is_favorite) { this.is_favorite = is_favorite; }
    public String[] getSeason() { return season; }
    public void setSeason(String[] season) { this.season = season; }
    public ArrayList<CastDetails_item> getCastList() { return castList; }
    public void setCastList(ArrayList<CastDetails_item> castList) { this.castList = castList; }
}
