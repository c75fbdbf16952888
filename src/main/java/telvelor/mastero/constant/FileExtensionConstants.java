/*
 * Lists lowercase file extensions without a leading dot, covering spreadsheets, documents, slides,
 * text, images, audio and video.
 */
package telvelor.mastero.constant;

public interface FileExtensionConstants {

    String CSV = "csv";
    String PDF = "pdf";
    String DOC = "doc";
    String DOCX = "docx";
    String PPT = "ppt";
    String PPTX = "pptx";
    String XLS = "xls";
    String XLSX = "xlsx";
    String TXT = "txt";
    /**
     * JPG and JPEG are separate values, so a check for JPEG images must accept both.
     */
    String JPG = "jpg";
    String JPEG = "jpeg";
    String PNG = "png";
    String MP3 = "mp3";
    String MP4 = "mp4";
}
