/*
 * Lists past search queries, each as a tappable row that opens FileSearchActivity to run that
 * query again, with a folder name attached when one was given. The list comes from the
 * SearchedQueries object and is reversed once in the constructor, and every other method reads it
 * again through getQueries().
 */
package telvelor.mastero.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import telvelor.mastero.FileSearchActivity;
import telvelor.mastero.R;
import telvelor.mastero.models.documents.SearchedQueries;

import java.util.Collections;

public class FileSearchAdapter extends BaseAdapter {

    private SearchedQueries searchedQueries;
    private Context context;
    private String folderName;

    public FileSearchAdapter(Context context, SearchedQueries searchedQueries, String folderName) {
        this.context = context;
        this.searchedQueries = searchedQueries;
        this.folderName = folderName;
        // Reverses the list from getQueries() in place, so rows run opposite to its stored order,
        // e.g. [a, b, c] lists c first.
        Collections.reverse(searchedQueries.getQueries());
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of an error here.
        if(searchedQueries.getQueries() != null)
            return searchedQueries.getQueries().size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(searchedQueries.getQueries().get(position) != null)
            return searchedQueries.getQueries().get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String query = searchedQueries.getQueries().get(position);
        ViewHolder viewHolder = new ViewHolder();

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(R.layout.search_item, null);
            viewHolder.queryTv = convertView.findViewById(R.id.query_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (query != null) {

            viewHolder.queryTv.setText(query);

            viewHolder.queryTv.setOnClickListener(v -> {
                //call file search activity with effected search instance.
                Intent fileSearchIntent = new Intent(context, FileSearchActivity.class);
                fileSearchIntent.putExtra("query", query);
                // The folder extra is added only for a non-null folderName, so otherwise the
                // receiving activity finds no query_folder extra.
                if (folderName != null)
                    fileSearchIntent.putExtra("query_folder", folderName);
                context.startActivity(fileSearchIntent);
            });
        }

        return convertView;
    }

    private class ViewHolder {
        TextView queryTv;
    }
}
