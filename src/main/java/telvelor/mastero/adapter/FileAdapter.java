/*
 * Binds a list of File models to list rows, each showing an icon chosen from the name's extension,
 * the title, a not-yet-accessed marker, and one of three states: downloaded with an expiry date
 * and a delete button, unavailable offline and dimmed, or downloadable. Downloads go through
 * filesProvider with a listener that drives the row's progress views, while deletions wait for a
 * confirmation dialog. Both flows change the File object from fileList in place, persist it with
 * updateFileAndStore and then call notifyDataSetChanged, so getView rebinds the row into its new
 * state.
 */
package telvelor.mastero.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import telvelor.mastero.R;
import telvelor.mastero.helpers.ToastHelper;
import telvelor.mastero.models.documents.File;
import telvelor.mastero.networking.FileDownloadListener;
import telvelor.mastero.repository.documents.FilesProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FileAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows are read from this list by position, and the download and delete flows change its File
     * objects in place before persisting them.
     */
    private List<File> fileList;
    private FilesProvider filesProvider;
    /**
     * Fixed for the adapter's lifetime; when true, a file that is not both downloaded and dated
     * gets the dimmed row with no controls instead of a download button.
     */
    private boolean offlineMode;

    public FileAdapter(Context context, List<File> fileList, FilesProvider filesProvider, boolean offlineMode) {
        this.context = context;
        this.filesProvider = filesProvider;
        this.fileList = fileList;
        this.offlineMode = offlineMode;
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final File file = fileList.get(position);
        // A fresh holder is built on every call but replaced by the tagged one when a recycled row
        // is passed in; the tag set at inflation is what lets later calls skip the findViewById
        // lookups.
        ViewHolder viewHolder = new ViewHolder();

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied; the list supplies defaults instead.
            convertView = layoutInflater.inflate(R.layout.file_item, null);
            viewHolder.fileTitleTv = (TextView) convertView.findViewById(R.id.file_title_tv);
            viewHolder.fileIconIv = (ImageView) convertView.findViewById(R.id.file_icon_iv);
            viewHolder.fileStatusTv = (TextView) convertView.findViewById(R.id.file_status_tv);
            viewHolder.fileDownloadIv = (ImageView) convertView.findViewById(R.id.file_download_iv);
            viewHolder.fileDownloadProgressBar = (ProgressBar) convertView.findViewById(R.id.download_pb);
            viewHolder.fileDeleteIv = (ImageView) convertView.findViewById(R.id.file_remove_iv);
            viewHolder.fileAccessIndicatorIv = (ImageView) convertView.findViewById(R.id.file_access_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (file != null) {

            String fileType;
            String fileExtension = getFileExtension(file);

            // files without an extension fall through to the unknown icon
            if (fileExtension != null)
                fileType = fileExtension.toLowerCase().trim();
            else
                fileType = "";

            // Matching uses the lowercased, trimmed extension, so "Report.PDF" gets the pdf icon
            // and "notes.txt" reuses the doc icon.
            switch (fileType) {

                case "pdf":
                    viewHolder.fileIconIv.setImageResource(R.drawable.mastero_documents_icon_pdf);
                    Log.d("FileIcn", "setting to pdf");
                    break;

                case "doc":
                case "docx":
                    viewHolder.fileIconIv.setImageResource(R.drawable.mastero_documents_icon_doc);
                    Log.d("FileIcn", "setting to doc");
                    break;

                case "txt":
                    viewHolder.fileIconIv.setImageResource(R.drawable.mastero_documents_icon_doc);
                    Log.d("FileIcn", "setting to txt");
                    break;

                case "ppt":
                case "pptx":
                    viewHolder.fileIconIv.setImageResource(R.drawable.mastero_documents_icon_ppt);
                    Log.d("FileIcn", "setting to ppt");
                    break;

                case "xls":
                case "xlsx":
                    viewHolder.fileIconIv.setImageResource(R.drawable.mastero_documents_icon_xls);
                    Log.d("FileIcn", "setting to XL");
                    break;

                case "jpg":
                case "jpeg":
                case "png":
                    viewHolder.fileIconIv.setImageResource(R.drawable.mastero_documents_icon_image);
                    Log.d("FileIcn", "setting to image");
                    break;

                case "mp4":
                    viewHolder.fileIconIv.setImageResource(R.drawable.mastero_documents_icon_video);
                    Log.d("FileIcn", "setting to mp4");
                    break;

                case "mp3":
                    viewHolder.fileIconIv.setImageResource(R.drawable.mastero_documents_icon_sound);
                    Log.d("FileIcn", "setting to mp3");
                    break;

                case "csv":
                    viewHolder.fileIconIv.setImageResource(R.drawable.mastero_documents_icon_csv);
                    Log.d("FileIcn", "setting to csv");
                    break;

                default:
                    viewHolder.fileIconIv.setImageResource(R.drawable.mastero_documents_icon_unkown);
                    Log.d("FileIcn", "setting to unknown");
                    break;
            }

            viewHolder.fileTitleTv.setText(file.getFileName());

            // Both visibilities are set explicitly because a recycled row still carries the
            // previous file's marker state.
            if (file.isAccessed())
                viewHolder.fileAccessIndicatorIv.setVisibility(View.INVISIBLE);
            else
                viewHolder.fileAccessIndicatorIv.setVisibility(View.VISIBLE);

            // Both conditions are needed: a file flagged downloaded but with no expiry date is
            // treated like an undownloaded one and goes to the offline or download branch.
            if (file.isDownloaded() && file.getExpireDate() != null) {

                viewHolder.fileDownloadIv.setVisibility(View.INVISIBLE);
                viewHolder.fileDownloadProgressBar.setVisibility(View.INVISIBLE);
                viewHolder.fileDeleteIv.setVisibility(View.VISIBLE);
                viewHolder.fileStatusTv.setVisibility(View.VISIBLE);
                viewHolder.fileTitleTv.setAlpha(1f);
                viewHolder.fileIconIv.setAlpha(1f);
                Date expiryDate = file.getExpireDate();
                // Shows the expiry as dd-MM-yyyy, a two-digit day and month before the four-digit
                // year, in the device's default time zone.
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                String expiryDateStr = format.format(expiryDate);
                viewHolder.fileStatusTv.setText("Expires on " + expiryDateStr);

                // The delete button acts only after confirmation; choosing No or dismissing the
                // dialog leaves the file and its stored copy untouched.
                viewHolder.fileDeleteIv.setOnClickListener(v -> {

                    //delete file
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                    builder.setTitle("Are you sure?");
                    builder.setMessage("This file will be deleted and you will not be able to access it in offline mode");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            //delete required file and update ui
                            filesProvider.removeDownload(file);
                            file.setExpireDate(null);
                            file.setDownloaded(false);
                            filesProvider.updateFileAndStore(file);
                            FileAdapter.this.notifyDataSetChanged();
                        }
                    });

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //do not delete
                            dialog.cancel();
                        }
                    });

                    builder.setCancelable(true);

                    AlertDialog alertDialog = builder.create();

                    alertDialog.show();
                });

            } else if (offlineMode) {
                // Offline and not downloaded: nothing can be done, so controls are hidden and the
                // row is dimmed. The downloaded branch resets alpha when a dimmed row is recycled
                // for it.
                viewHolder.fileDownloadIv.setVisibility(View.INVISIBLE);
                viewHolder.fileDeleteIv.setVisibility(View.INVISIBLE);
                viewHolder.fileDownloadProgressBar.setVisibility(View.INVISIBLE);
                viewHolder.fileStatusTv.setVisibility(View.INVISIBLE);
                viewHolder.fileTitleTv.setAlpha(0.5f);
                viewHolder.fileIconIv.setAlpha(0.5f);

            } else {
                viewHolder.fileDownloadIv.setVisibility(View.VISIBLE);
                viewHolder.fileDeleteIv.setVisibility(View.INVISIBLE);
                viewHolder.fileDownloadProgressBar.setVisibility(View.INVISIBLE);
                viewHolder.fileStatusTv.setVisibility(View.INVISIBLE);

                // The lambda needs an effectively final reference because viewHolder is reassigned
                // above; it ties the click to this row's views as bound now.
                final ViewHolder finalViewHolder = viewHolder;

                viewHolder.fileDownloadIv.setOnClickListener(v -> {
                    //start file download
                    downloadFile(file, finalViewHolder);
                });
            }
        }
        return convertView;
    }

    /**
     * Starts a download through filesProvider and updates the holder captured when the button was
     * tapped from the listener's callbacks. On completion the file is marked downloaded with an
     * expiry 30 days ahead and persisted; on either error callback the button comes back and a
     * toast is shown, leaving the model unchanged.
     */
    private void downloadFile(File file, final ViewHolder viewHolder) {

        FileDownloadListener fileDownloadListener = new FileDownloadListener() {
            @Override
            public void downloadStarted() {
                viewHolder.fileDownloadIv.setVisibility(View.INVISIBLE);
                viewHolder.fileDownloadProgressBar.setVisibility(View.VISIBLE);
                // Progress uses a 0 to 100 scale; downloadProgress rounds the float, so 42.6 shows
                // as 43.
                viewHolder.fileDownloadProgressBar.setMax(100);
            }

            @Override
            public void downloadProgress(float progress) {
                viewHolder.fileDownloadProgressBar.setProgress(Math.round(progress));
            }

            @Override
            public void downloadComplete() {
                viewHolder.fileDownloadProgressBar.setVisibility(View.INVISIBLE);
                // Clearing the listener keeps the same button from starting a second download
                // before the rebind below hides it.
                viewHolder.fileDownloadIv.setOnClickListener(null);
                file.setDownloaded(true);
                // The expiry is 30 days after completion, built by getCalculatedDate.
                Date expiryDate = getCalculatedDate("EEE MMM dd HH:mm:ss Z yyyy", 30);
                file.setExpireDate(expiryDate);
                filesProvider.updateFileAndStore(file);
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                String expiryDateStr = format.format(expiryDate);
                viewHolder.fileStatusTv.setText("Expires on " + expiryDateStr);
                viewHolder.fileStatusTv.setVisibility(View.VISIBLE);
                // Rebinding lets getView move this row to the downloaded branch with its delete
                // button; the invalidation that follows also tells observers the previous data is
                // no longer valid.
                FileAdapter.this.notifyDataSetChanged();
                notifyDataSetInvalidated();
            }

            @Override
            public void downloadError() {
                viewHolder.fileDownloadProgressBar.setVisibility(View.INVISIBLE);
                viewHolder.fileDownloadIv.setVisibility(View.VISIBLE);
                ToastHelper.getInstance().showToast(context, "Unable to download file, please try again. If problem persists, contact support.", false);
            }

            @Override
            public void downloadFailure() {
                viewHolder.fileDownloadProgressBar.setVisibility(View.INVISIBLE);
                viewHolder.fileDownloadIv.setVisibility(View.VISIBLE);
                ToastHelper.getInstance().showToast(context, "Unable to download file, please try again. If problem persists, contact support.", false);
            }
        };

        filesProvider.downloadFile(file, fileDownloadListener);
    }

    /**
     * Adds the given days to the current time by day of year, carrying into the next year when
     * needed, then formats the result with dateFormat and parses it back with a fixed pattern.
     * With the pattern passed here, which is the same as the parse pattern, the round trip keeps
     * the time to the second and drops milliseconds. If parsing fails, the current time is
     * returned, so the expiry would be now.
     */
    private Date getCalculatedDate(String dateFormat, int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        cal.add(Calendar.DAY_OF_YEAR, days);
        String newDate = s.format(new Date(cal.getTimeInMillis()));
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy").parse(newDate);
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * Returns the text after the last dot, or null when the name has no dot or its only dot comes
     * first: "a.tar.gz" gives "gz", ".hidden" gives null, and "draft." gives an empty string,
     * which the icon switch sends to the unknown icon.
     */
    private String getFileExtension(File file) {
        String ext = null;
        String s = file.getFileName();
        int i = s.lastIndexOf('.');
        if (i > 0) {
            ext = s.substring(i + 1);
        }
        return ext;
    }

    /**
     * Keeps a row's child views in its tag so a recycled row is rebound without looking them up
     * again.
     */
    private class ViewHolder {
        TextView fileTitleTv;
        ImageView fileIconIv;
        TextView fileStatusTv;
        ImageView fileDownloadIv;
        ProgressBar fileDownloadProgressBar;
        ImageView fileDeleteIv;
        ImageView fileAccessIndicatorIv;
    }
}
