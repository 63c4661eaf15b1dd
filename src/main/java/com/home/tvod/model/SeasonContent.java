/*
 * Holds the metadata of one season as a mutable bean: callers fill it through the setters, read it
 * back through the getters, and toString prints every field for logging. No setter checks or
 * converts its argument, so nulls and empty strings are stored as given, and every String field
 * reads null until it is set.
 */
package com.home.tvod.model;

public class SeasonContent {

    /**
     * Season number is kept as text, so values like "2" and "02" stay distinct, and nothing here
     * parses or orders them.
     */
    private String seasonNo;
    /**
     * The only numeric field; it reads 0 when never set, and no range is enforced, so any int a
     * caller passes is kept.
     */
    private int hasTrailer;
    private String description;
    private String tvBanner;
    private String title;
    private String censorRating;
    private String mobileBanner;
    private String releaseDate;
    private String genre;
    private String mobilePoster;
    private String muviUniqId;
    private String posterForTv;
    private String id;
    private String permalink;
    /**
     * Set and read independently of permalink; neither value is derived from the other in this
     * class.
     */
    private String parentPermalink;

    public void setSeasonNo(String seasonNo) {
        this.seasonNo = seasonNo;
    }

    public String getSeasonNo() {
        return seasonNo;
    }

    public void setHasTrailer(int hasTrailer) {
        this.hasTrailer = hasTrailer;
    }

    public int getHasTrailer() {
        return hasTrailer;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setTvBanner(String tvBanner) {
        this.tvBanner = tvBanner;
    }

    public String getTvBanner() {
        return tvBanner;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCensorRating(String censorRating) {
        this.censorRating = censorRating;
    }

    public String getCensorRating() {
        return censorRating;
    }

    public void setMobileBanner(String mobileBanner) {
        this.mobileBanner = mobileBanner;
    }

    public String getMobileBanner() {
        return mobileBanner;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    public void setMobilePoster(String mobilePoster) {
        this.mobilePoster = mobilePoster;
    }

    public String getMobilePoster() {
        return mobilePoster;
    }

    public void setPosterForTv(String posterForTv) {
        this.posterForTv = posterForTv;
    }

    public String getPosterForTv() {
        return posterForTv;
    }

    public void setMuviUniqId(String muviUniqId) {
        this.muviUniqId = muviUniqId;
    }

    public String getMuviUniqId() {
        return muviUniqId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public String getPermalink() {
        return permalink;
    }

    public String getParentPermalink() {
        return parentPermalink;
    }

    public void setParentPermalink(String parentPermalink) {
        this.parentPermalink = parentPermalink;
    }

    @Override
    public String toString() {
        // Labels use snake_case keys rather than the Java field names, and they follow their own
        // order, with poster_for_tv printed before the unique-id label. Each value is wrapped in
        // single quotes, so a null title prints as title = 'null' and a trailer flag of 1 prints
        // as has_trailer = '1'.
        return "SeasonContent{" + "season_no = '" + seasonNo + '\'' + ",has_trailer = '" + hasTrailer + '\'' + ",description = '" + description + '\'' + ",tv_banner = '" + tvBanner + '\'' + ",title = '" + title + '\'' + ",censor_rating = '" + censorRating + '\'' + ",mobile_banner = '" + mobileBanner + '\'' + ",release_date = '" + releaseDate + '\'' + ",genre = '" + genre + '\'' + ",mobile_poster = '" + mobilePoster + '\'' + ",poster_for_tv = '" + posterForTv + '\'' + ",muvi_uniq_id = '" + muviUniqId + '\'' + ",id = '" + id + '\'' + ",permalink = '" + permalink + '\'' + ",parent_permalink = '" + parentPermalink + '\'' + "}";
    }
}
