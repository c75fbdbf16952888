/*
 * Represents one v2 learning-aid card. Besides the card id, challenge type, card URL, context and
 * completion status, it carries display parts (header, image icon, content body, video path and
 * thumbnail), a full-screen value, a duration and nested context entries. The header, image icon,
 * content body and video path each have a companion seq field read from the same key with "seq"
 * appended. Gson maps every field from its @SerializedName key, and the accessors only store and
 * return values.
 */
package telvelor.mastero.models.challengedata.learningaidv2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Clustercontent {

    @SerializedName("cardid")
    @Expose
    private String cardid;

    @SerializedName("challengetype")
    @Expose
    private String challengetype;

    /**
     * The key "cardURL" is matched by exact case, so a reply that sends "cardurl" leaves this
     * field null.
     */
    @SerializedName("cardURL")
    @Expose
    private String cardURL;


    /**
     * The context is a single string, separate from the contextdetail list further down, and one
     * card can carry both.
     */
    @SerializedName("context")
    @Expose
    private String context;

    /**
     * The completion status is text, as in the v1 Clusterdetailimage, so callers compare it as a
     * string.
     */
    @SerializedName("completestatus")
    @Expose
    private String completestatus;

    @SerializedName("header")
    @Expose
    private String header;

    /**
     * All seq values are Strings, so putting the parts in order requires parsing them first.
     * Compared as text, "10" sorts before "9".
     */
    @SerializedName("headerseq")
    @Expose
    private String headerseq;

    @SerializedName("imageicon")
    @Expose
    private String imageicon;

    @SerializedName("imageiconseq")
    @Expose
    private String imageiconseq;

    @SerializedName("contentbody")
    @Expose
    private String contentbody;

    @SerializedName("contentbodyseq")
    @Expose
    private String contentbodyseq;

    @SerializedName("videopath")
    @Expose
    private String videopath;

    @SerializedName("videopathseq")
    @Expose
    private String videopathseq;

    @SerializedName("videothumb")
    @Expose
    private String videothumb;

    /**
     * fullscreen and duration stay as text like the other fields. A caller that tests fullscreen
     * or computes with duration must interpret the string and handle null.
     */
    @SerializedName("fullscreen")
    @Expose
    private String fullscreen;

    /**
     * Resolves to the Contextdetail in this v2 package, which has no cardid, completestatus or
     * duration of its own. The list is null when the key is missing.
     */
    @SerializedName("contextdetail")
    @Expose
    private List<Contextdetail> contextdetail = null;

    @SerializedName("duration")
    @Expose
    private String duration;

    public List<Contextdetail> getContextdetail() {
        return contextdetail;
    }

    public void setContextdetail(List<Contextdetail> contextdetail) {
        this.contextdetail = contextdetail;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getCompletestatus() {
        return completestatus;
    }

    public void setCompletestatus(String completestatus) {
        this.completestatus = completestatus;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getImageicon() {
        return imageicon;
    }

    public void setImageicon(String imageicon) {
        this.imageicon = imageicon;
    }

    public String getContentbody() {
        return contentbody;
    }

    public void setContentbody(String contentbody) {
        this.contentbody = contentbody;
    }

    public String getVideopath() {
        return videopath;
    }

    public void setVideopath(String videopath) {
        this.videopath = videopath;
    }

    public String getVideothumb() {
        return videothumb;
    }

    public void setVideothumb(String videothumb) {
        this.videothumb = videothumb;
    }

    public String getHeaderseq() {
        return headerseq;
    }

    public void setHeaderseq(String headerseq) {
        this.headerseq = headerseq;
    }

    public String getImageiconseq() {
        return imageiconseq;
    }

    public void setImageiconseq(String imageiconseq) {
        this.imageiconseq = imageiconseq;
    }

    public String getContentbodyseq() {
        return contentbodyseq;
    }

    public void setContentbodyseq(String contentbodyseq) {
        this.contentbodyseq = contentbodyseq;
    }

    public String getVideopathseq() {
        return videopathseq;
    }

    public void setVideopathseq(String videopathseq) {
        this.videopathseq = videopathseq;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(String fullscreen) {
        this.fullscreen = fullscreen;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getChallengetype() {
        return challengetype;
    }

    public void setChallengetype(String challengetype) {
        this.challengetype = challengetype;
    }

    public String getCardURL() {
        return cardURL;
    }

    public void setCardURL(String cardURL) {
        this.cardURL = cardURL;
    }
}
