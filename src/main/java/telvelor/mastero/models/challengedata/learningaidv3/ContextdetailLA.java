/*
 * Describes one context entry attached to a ClustercontentLA card, read from JSON by Gson. It
 * repeats the card's header, body, image and video content together with matching *seq fields and
 * layout keys, and adds its own URL, a video type and a nested list of QuestiondetailLA entries.
 * Values are stored exactly as parsed, and any key missing from the payload leaves its field null.
 * Nothing here links an entry back to its card or checks that its *seq values are distinct.
 */
package telvelor.mastero.models.challengedata.learningaidv3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContextdetailLA {

    /**
     * The *seq values are text, so they must be parsed before being used for ordering; compared as
     * Strings, "10" would sort before "9".
     */
    @SerializedName("headerseq")
    @Expose
    private String headerseq;
    @SerializedName("contentbodyseq")
    @Expose
    private String contentbodyseq;
    @SerializedName("imageiconseq")
    @Expose
    private String imageiconseq;
    @SerializedName("videopathseq")
    @Expose
    private String videopathseq;
    /**
     * Read from the key "context_CardURL", not from "cardURL" as on the card, so a context entry's
     * URL has to be present in the entry's own JSON.
     */
    @SerializedName("context_CardURL")
    @Expose
    private String contextCardURL;
    @SerializedName("la_templateid")
    @Expose
    private String laTemplateid;
    @SerializedName("la_videovposition")
    @Expose
    private String laVideovposition;
    @SerializedName("la_videohposition")
    @Expose
    private String laVideohposition;
    @SerializedName("la_titlevposition")
    @Expose
    private String laTitlevposition;
    @SerializedName("la_titlehposition")
    @Expose
    private String laTitlehposition;
    @SerializedName("la_bodyvposition")
    @Expose
    private String laBodyvposition;
    @SerializedName("la_imgvposition")
    @Expose
    private String laImgvposition;
    @SerializedName("la_imghposition")
    @Expose
    private String laImghposition;
    @SerializedName("la_bodyhposition")
    @Expose
    private String laBodyhposition;
    @SerializedName("la_cardname")
    @Expose
    private String laCardname;
    @SerializedName("la_cardelements")
    @Expose
    private String laCardelements;
    @SerializedName("la_subtemplate")
    @Expose
    private String laSubtemplate;
    @SerializedName("header")
    @Expose
    private String header;
    @SerializedName("imageicon")
    @Expose
    private String imageicon;
    @SerializedName("contentbody")
    @Expose
    private String contentbody;
    @SerializedName("videopath")
    @Expose
    private String videopath;
    /**
     * Only the "videothumb" spelling is mapped here; an entry that sends "video_thumb" leaves this
     * field null, unlike the card class, which maps both spellings to separate fields.
     */
    @SerializedName("videothumb")
    @Expose
    private String videothumb;
    @SerializedName("fullscreen")
    @Expose
    private String fullscreen;
    @SerializedName("la_titlecolor")
    @Expose
    private String laTitlecolor;
    @SerializedName("la_bodycolor")
    @Expose
    private String laBodycolor;
    /**
     * la_videotype exists only on context entries; the card class has no field for it, so a
     * card-level value under this key is not kept.
     */
    @SerializedName("la_videotype")
    @Expose
    private String laVideotype;

    /**
     * Stays null rather than empty when the entry has no "questiondetailLA" key, so callers must
     * check for null before iterating over the questions.
     */
    @SerializedName("questiondetailLA")
    @Expose
    private List<QuestiondetailLA> questiondetailLA = null;

    /**
     * Returns the stored list itself, so changes made through it alter this entry;
     * setQuestiondetailLA keeps the caller's list as given.
     */
    public List<QuestiondetailLA> getQuestiondetailLA() {
        return questiondetailLA;
    }

    public void setQuestiondetailLA(List<QuestiondetailLA> questiondetailLA) {
        this.questiondetailLA = questiondetailLA;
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

    public String getFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(String fullscreen) {
        this.fullscreen = fullscreen;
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

    /**
     * Returns the value parsed from "context_CardURL"; this is the only URL field on a context
     * entry.
     */
    public String getContextCardURL() {
        return contextCardURL;
    }

    public void setContextCardURL(String contextCardURL) {
        this.contextCardURL = contextCardURL;
    }

    public String getLaTemplateid() {
        return laTemplateid;
    }

    public void setLaTemplateid(String laTemplateid) {
        this.laTemplateid = laTemplateid;
    }

    public String getLaVideovposition() {
        return laVideovposition;
    }

    public void setLaVideovposition(String laVideovposition) {
        this.laVideovposition = laVideovposition;
    }

    public String getLaVideohposition() {
        return laVideohposition;
    }

    public void setLaVideohposition(String laVideohposition) {
        this.laVideohposition = laVideohposition;
    }

    public String getLaTitlevposition() {
        return laTitlevposition;
    }

    public void setLaTitlevposition(String laTitlevposition) {
        this.laTitlevposition = laTitlevposition;
    }

    public String getLaTitlehposition() {
        return laTitlehposition;
    }

    public void setLaTitlehposition(String laTitlehposition) {
        this.laTitlehposition = laTitlehposition;
    }

    public String getLaBodyvposition() {
        return laBodyvposition;
    }

    public void setLaBodyvposition(String laBodyvposition) {
        this.laBodyvposition = laBodyvposition;
    }

    public String getLaImgvposition() {
        return laImgvposition;
    }

    public void setLaImgvposition(String laImgvposition) {
        this.laImgvposition = laImgvposition;
    }

    public String getLaImghposition() {
        return laImghposition;
    }

    public void setLaImghposition(String laImghposition) {
        this.laImghposition = laImghposition;
    }

    public String getLaBodyhposition() {
        return laBodyhposition;
    }

    public void setLaBodyhposition(String laBodyhposition) {
        this.laBodyhposition = laBodyhposition;
    }

    public String getLaCardname() {
        return laCardname;
    }

    public void setLaCardname(String laCardname) {
        this.laCardname = laCardname;
    }

    public String getLaCardelements() {
        return laCardelements;
    }

    public void setLaCardelements(String laCardelements) {
        this.laCardelements = laCardelements;
    }

    public String getLaSubtemplate() {
        return laSubtemplate;
    }

    public void setLaSubtemplate(String laSubtemplate) {
        this.laSubtemplate = laSubtemplate;
    }

    public String getLaTitlecolor() {
        return laTitlecolor;
    }

    public void setLaTitlecolor(String laTitlecolor) {
        this.laTitlecolor = laTitlecolor;
    }

    public String getLaBodycolor() {
        return laBodycolor;
    }

    public void setLaBodycolor(String laBodycolor) {
        this.laBodycolor = laBodycolor;
    }

    /**
     * Returns the raw text of la_videotype; no values are checked or converted here.
     */
    public String getLaVideotype() {
        return laVideotype;
    }

    public void setLaVideotype(String laVideotype) {
        this.laVideotype = laVideotype;
    }
}
