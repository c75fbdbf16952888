/*
 * Holds one card of a learning-aid cluster as read from JSON by Gson, which fills each field whose
 * @SerializedName key appears in the payload and leaves every other field null. Nearly every value
 * arrives as text, including sequence numbers, layout positions, colours and the duration, so
 * callers must parse them where they need numbers. A card can carry a list of ContextdetailLA
 * entries, which repeat much of the card's own content and layout data and add their own
 * questions. A second group of Boolean flags has no JSON mapping and is filled by the program
 * through setters after parsing, so these flags stay null until then.
 */
package telvelor.mastero.models.challengedata.learningaidv3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson builds instances through the implicit no-argument constructor, so the field initialisers,
 * such as the null list, run before parsed values are written in.
 */
public class ClustercontentLA {

    /**
     * Gson's string reading also accepts numeric and boolean JSON tokens, so a numeric "cardid"
     * still arrives here as its text, for example 42 becomes "42".
     */
    @SerializedName("cardid")
    @Expose
    private String cardid;

    @SerializedName("completestatus")
    @Expose
    private String completestatus;

    @SerializedName("contentbody")
    @Expose
    private String contentbody;

    /**
     * The *seq fields hold text, so comparing them as Strings puts "10" before "9"; any ordering
     * by them needs Integer.parseInt first, which throws on a null or non-numeric value.
     */
    @SerializedName("contentbodyseq")
    @Expose
    private String contentbodyseq;

    @SerializedName("duration")
    @Expose
    private String duration;

    @SerializedName("header")
    @Expose
    private String header;

    @SerializedName("headerseq")
    @Expose
    private String headerseq;

    @SerializedName("imageicon")
    @Expose
    private String imageicon;

    @SerializedName("imageiconseq")
    @Expose
    private String imageiconseq;

    @SerializedName("la_bannervposition")
    @Expose
    private String laBannervposition;

    @SerializedName("la_bodycolor")
    @Expose
    private String laBodycolor;

    @SerializedName("la_bodyhposition")
    @Expose
    private String laBodyhposition;

    @SerializedName("la_bodyvposition")
    @Expose
    private String laBodyvposition;

    @SerializedName("la_cardelements")
    @Expose
    private String laCardelements;

    @SerializedName("la_cardname")
    @Expose
    private String laCardname;

    @SerializedName("la_imghposition")
    @Expose
    private String laImghposition;

    @SerializedName("la_imgvposition")
    @Expose
    private String laImgvposition;

    @SerializedName("la_subtemplate")
    @Expose
    private String laSubtemplate;

    @SerializedName("la_templateid")
    @Expose
    private String laTemplateid;

    @SerializedName("la_titlecolor")
    @Expose
    private String laTitlecolor;

    @SerializedName("la_titlehposition")
    @Expose
    private String laTitlehposition;

    @SerializedName("la_titlevposition")
    @Expose
    private String laTitlevposition;

    @SerializedName("la_videohposition")
    @Expose
    private String laVideohposition;

    @SerializedName("la_videovposition")
    @Expose
    private String laVideovposition;

    /**
     * This field reads key "video_thumb", while videothumb further down reads "videothumb"; a
     * payload that sends only one spelling leaves the other field null, so getVideoThumb and
     * getVideothumb are not interchangeable.
     */
    @SerializedName("video_thumb")
    @Expose
    private String videoThumb;

    @SerializedName("videopath")
    @Expose
    private String videopath;

    @SerializedName("videopathseq")
    @Expose
    private String videopathseq;

    @SerializedName("videothumb")
    @Expose
    private String videothumb;

    @SerializedName("fullscreen")
    @Expose
    private String fullscreen;


    /**
     * Gson matches keys case-sensitively, so only the exact key "cardURL" fills this field, and a
     * payload sending "cardurl" leaves it null.
     */
    @SerializedName("cardURL")
    @Expose
    private String cardURL;

    @SerializedName("challengetype")
    @Expose
    private String challengetype;

    @SerializedName("context")
    @Expose
    private String context;

    /**
     * Stays null rather than empty when the payload has no "contextdetailLA" key, so callers must
     * check for null before iterating.
     */
    @SerializedName("contextdetailLA")
    @Expose
    private List<ContextdetailLA> contextdetailLA = null;

    // Local card state, not part of the JSON payload
    private Boolean preCard;
    private Boolean dummyContextCard;
    /**
     * These flags are boxed Booleans that start as null; using getMandatory() or any other getter
     * of this group in a plain boolean context unboxes the value and throws NullPointerException
     * if its setter was never called.
     */
    private Boolean isMandatory;
    /**
     * Nothing in this class keeps outCardILA, isILACard and inCardILA consistent with one another;
     * each flag changes only through its own setter.
     */
    private Boolean outCardILA;
    private Boolean isILACard;
    private Boolean inCardILA;

    public void setLaBodyhposition(String laBodyhposition) {
        this.laBodyhposition = laBodyhposition;
    }

    public String getLaBodyhposition() {
        return laBodyhposition;
    }

    /**
     * The accessors here are named after the flag without its "is" prefix: getMandatory and
     * setMandatory use isMandatory, and getILACard and setILACard further down use isILACard, so
     * searching by field name will not find them.
     */
    public Boolean getMandatory() {
        return isMandatory;
    }

    public void setMandatory(Boolean mandatory) {
        isMandatory = mandatory;
    }

    public void setOutCardILA(Boolean outCardILA) {
        this.outCardILA = outCardILA;
    }

    public Boolean getOutCardILA() {
        return outCardILA;
    }

    public Boolean getInCardILA() {
        return inCardILA;
    }

    public void setInCardILA(Boolean inCardILA) {
        this.inCardILA = inCardILA;
    }

    public void setILACard(Boolean ILACard) {
        isILACard = ILACard;
    }

    public Boolean getILACard() {
        return isILACard;
    }

    public Boolean getPreCard() {
        return preCard;
    }

    public void setPreCard(Boolean preCard) {
        this.preCard = preCard;
    }

    public void setDummyContextCard(Boolean dummyContextCard) {
        this.dummyContextCard = dummyContextCard;
    }

    public Boolean getDummyContextCard() {
        return dummyContextCard;
    }

    public String getCardURL() {
        return cardURL;
    }

    public void setCardURL(String cardURL) {
        this.cardURL = cardURL;
    }

    public String getChallengetype() {
        return challengetype;
    }

    public void setChallengetype(String challengetype) {
        this.challengetype = challengetype;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing entries through it
     * changes this card; setContextdetailLA likewise keeps the caller's list as given.
     */
    public List<ContextdetailLA> getContextdetailLA() {
        return contextdetailLA;
    }

    public void setContextdetailLA(List<ContextdetailLA> contextdetailLA) {
        this.contextdetailLA = contextdetailLA;
    }

    public String getFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(String fullscreen) {
        this.fullscreen = fullscreen;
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

    public String getContentbody() {
        return contentbody;
    }

    public void setContentbody(String contentbody) {
        this.contentbody = contentbody;
    }

    public String getContentbodyseq() {
        return contentbodyseq;
    }

    public void setContentbodyseq(String contentbodyseq) {
        this.contentbodyseq = contentbodyseq;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHeaderseq() {
        return headerseq;
    }

    public void setHeaderseq(String headerseq) {
        this.headerseq = headerseq;
    }

    public String getImageicon() {
        return imageicon;
    }

    public void setImageicon(String imageicon) {
        this.imageicon = imageicon;
    }

    public String getImageiconseq() {
        return imageiconseq;
    }

    public void setImageiconseq(String imageiconseq) {
        this.imageiconseq = imageiconseq;
    }

    public String getLaBannervposition() {
        return laBannervposition;
    }

    public void setLaBannervposition(String laBannervposition) {
        this.laBannervposition = laBannervposition;
    }

    public String getLaBodycolor() {
        return laBodycolor;
    }

    public void setLaBodycolor(String laBodycolor) {
        this.laBodycolor = laBodycolor;
    }

    public String getLaBodyvposition() {
        return laBodyvposition;
    }

    public void setLaBodyvposition(String laBodyvposition) {
        this.laBodyvposition = laBodyvposition;
    }

    public String getLaCardelements() {
        return laCardelements;
    }

    public void setLaCardelements(String laCardelements) {
        this.laCardelements = laCardelements;
    }

    public String getLaCardname() {
        return laCardname;
    }

    public void setLaCardname(String laCardname) {
        this.laCardname = laCardname;
    }

    public String getLaImghposition() {
        return laImghposition;
    }

    public void setLaImghposition(String laImghposition) {
        this.laImghposition = laImghposition;
    }

    public String getLaImgvposition() {
        return laImgvposition;
    }

    public void setLaImgvposition(String laImgvposition) {
        this.laImgvposition = laImgvposition;
    }

    public String getLaSubtemplate() {
        return laSubtemplate;
    }

    public void setLaSubtemplate(String laSubtemplate) {
        this.laSubtemplate = laSubtemplate;
    }

    public String getLaTemplateid() {
        return laTemplateid;
    }

    public void setLaTemplateid(String laTemplateid) {
        this.laTemplateid = laTemplateid;
    }

    public String getLaTitlecolor() {
        return laTitlecolor;
    }

    public void setLaTitlecolor(String laTitlecolor) {
        this.laTitlecolor = laTitlecolor;
    }

    public String getLaTitlehposition() {
        return laTitlehposition;
    }

    public void setLaTitlehposition(String laTitlehposition) {
        this.laTitlehposition = laTitlehposition;
    }

    public String getLaTitlevposition() {
        return laTitlevposition;
    }

    public void setLaTitlevposition(String laTitlevposition) {
        this.laTitlevposition = laTitlevposition;
    }

    public String getLaVideohposition() {
        return laVideohposition;
    }

    public void setLaVideohposition(String laVideohposition) {
        this.laVideohposition = laVideohposition;
    }

    public String getLaVideovposition() {
        return laVideovposition;
    }

    public void setLaVideovposition(String laVideovposition) {
        this.laVideovposition = laVideovposition;
    }

    /**
     * Returns the value parsed from "video_thumb", not the one parsed from "videothumb".
     */
    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public String getVideopath() {
        return videopath;
    }

    public void setVideopath(String videopath) {
        this.videopath = videopath;
    }

    public String getVideopathseq() {
        return videopathseq;
    }

    public void setVideopathseq(String videopathseq) {
        this.videopathseq = videopathseq;
    }

    /**
     * Returns the value parsed from the "videothumb" key, kept apart from getVideoThumb above.
     */
    public String getVideothumb() {
        return videothumb;
    }

    public void setVideothumb(String videothumb) {
        this.videothumb = videothumb;
    }
}
