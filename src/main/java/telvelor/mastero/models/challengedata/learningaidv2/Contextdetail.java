/*
 * Represents one v2 context entry: a card URL, header, image icon, content body, video path and
 * thumbnail, a full-screen value and a list of questions. The header, image icon, content body and
 * video path each have a seq field. It repeats the display fields of Clustercontent but has none
 * of its ids, status or duration. It is the element type of Clustercontent.contextdetail.
 */
package telvelor.mastero.models.challengedata.learningaidv2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Contextdetail {

    /**
     * The key is "context_CardURL", with an underscore and this exact casing, unlike "cardURL" in
     * Clustercontent. A reply that uses the other spelling leaves this field null.
     */
    @SerializedName("context_CardURL")
    @Expose
    private String contextCardURL;

    @SerializedName("header")
    @Expose
    private String header;

    /**
     * As in Clustercontent, the seq values are Strings, so ordering needs parsing. As text, "10"
     * sorts before "9".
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
     * The full-screen value is text, so interpret it and check it for null before use.
     */
    @SerializedName("fullscreen")
    @Expose
    private String fullscreen;

    /**
     * Null when "questiondetail" is absent and an empty list for []. Questiondetail resolves from
     * this package without an import, and the v1 Contextdetail imports the same type.
     */
    @SerializedName("questiondetail")
    @Expose
    private List<Questiondetail> questiondetail = null;

    public List<Questiondetail> getQuestiondetail() {
        return questiondetail;
    }

    public void setQuestiondetail(List<Questiondetail> questiondetail) {
        this.questiondetail = questiondetail;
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

    public String getContextCardURL() {
        return contextCardURL;
    }

    public void setContextCardURL(String contextCardURL) {
        this.contextCardURL = contextCardURL;
    }
}
