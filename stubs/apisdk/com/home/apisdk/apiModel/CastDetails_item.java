/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

/**
 * One cast member of ContentDetailsOutput.getCastList().
 */
public class CastDetails_item {
    private String actorName = "";
    private String actor_permalink = "";
    private String image_link = "";

    public String getActorName() { return actorName; }
    public void setActorName(String actorName) { this.actorName = actorName == null ? "" : actorName; }
    public String getActor_permalink() { return actor_permalink; }
    public void setActor_permalink(String actor_permalink) { this.actor_permalink = actor_permalink == null ? "" : actor_permalink; }
    public String getImage_link() { return image_link; }
    public void setImage_link(String image_link) { this.image_link = image_link == null ? "" : image_link; }
}
