/*
 * Shows a list of Folder models, one row per folder with the folder's name as its title. Rows are
 * recycled through a holder kept in the view's tag, and only the title text is rebound for each
 * position.
 */
package telvelor.mastero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telvelor.mastero.R;
import telvelor.mastero.models.documents.Folder;

import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Context context;
    private List<Folder> folderList;

    public FolderAdapter(Context context, List<Folder> folderList) {
        this.context = context;
        this.folderList = folderList;
    }

    @Override
    public int getCount() {
        return folderList.size();
    }

    @Override
    public Object getItem(int position) {
        return folderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Folder folder = folderList.get(position);
        ViewHolder viewHolder = new ViewHolder();

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(R.layout.folder_container_llt, null);
            viewHolder.rootFlt = convertView.findViewById(R.id.root_flt);
            viewHolder.folderIconIv = convertView.findViewById(R.id.folder_icon_iv);
            viewHolder.folderTitleTv = convertView.findViewById(R.id.folder_title_tv);

            // A marquee-ellipsized TextView scrolls only while selected; this is set at inflation
            // and again on every bind.
            viewHolder.folderTitleTv.setSelected(true);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // For a null entry nothing is rebound, so a recycled row keeps the title it last showed.
        if (folder != null) {

            viewHolder.folderTitleTv.setText(folder.getFolderName());
            viewHolder.folderTitleTv.setSelected(true);
        }

        return convertView;
    }

    /**
     * Holds the row's child views in its tag; after inflation only the title is changed.
     */
    private class ViewHolder {
        LinearLayout rootFlt;
        ImageView folderIconIv;
        TextView folderTitleTv;
    }
}
