/*
 * Shows the files of the folder named by the "folder" intent extra as a tappable list, with a
 * search box that hands queries to a separate search screen. onCreate checks the network and
 * records the result both in the offlineMode field and in the shared OfflineHelper instance.
 * setData then builds the list using that mode. onResume re-reads the mode from OfflineHelper, and
 * detectConnection restarts at the splash screen once a lost network returns. Opening a file and
 * submitting a search are each reported to FileTrackerHelper as a small JSON object.
 */
package telvelor.mastero;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import telvelor.mastero.adapter.FileAdapter;
import telvelor.mastero.adapter.FileSearchAdapter;
import telvelor.mastero.helpers.FileTrackerHelper;
import telvelor.mastero.helpers.OfflineHelper;
import telvelor.mastero.helpers.QuerySearchHelper;
import telvelor.mastero.helpers.ToastHelper;
import telvelor.mastero.models.documents.File;
import telvelor.mastero.models.documents.SearchedQueries;
import telvelor.mastero.repository.documents.FilesProvider;

import java.util.List;
import java.util.Objects;

public class FolderViewerActivity extends AppCompatActivity {

    /**
     * Files loaded for the folder, in the same list handed to fileAdapter; item clicks use the
     * tapped position as an index into this list.
     */
    private List<File> fileList;
    private ListView filesListView;
    private ListView searchListView;
    private String folderName;
    private FileAdapter fileAdapter;
    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * True when no network was found. The item click listener reads this field live, while
     * FileAdapter only gets the value it had at creation.
     */
    private boolean offlineMode;
    private RelativeLayout offlineRlt;
    private FilesProvider filesProvider;
    private Toolbar toolbar;
    private TextView emptyFolderTv;
    private FileSearchAdapter searchAdapter;
    private final String TAG_MAIN = "FolderViewerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_viewer);
        // Read before initViews, which shows it as the title, and before setData, which uses it to
        // load the folder's files.
        folderName = getIntent().getStringExtra("folder");
        initViews();
        // Both the local flag and OfflineHelper are set, so onResume and other screens see the
        // same mode. The offline banner is made visible only in the offline branch.
        if (Commons
                .isNetworkAvailable(FolderViewerActivity.this)) {
            offlineMode = false;
            OfflineHelper.getInstance().setOfflineMode(false);
        } else {
            offlineMode = true;
            offlineRlt.setVisibility(View.VISIBLE);
            OfflineHelper.getInstance().setOfflineMode(true);
        }



        // Runs after the mode is decided, because both FileAdapter and the click listener depend
        // on offlineMode.
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
        // Taken from OfflineHelper rather than kept from onCreate, so a mode changed by another
        // screen while this one was paused is used by detectConnection.
        offlineMode = OfflineHelper.getInstance().isOfflineMode();
        detectConnection();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(folderName);
        filesListView = findViewById(R.id.files_list_view);
        searchListView = findViewById(R.id.search_list_view);
        searchListView.setVisibility(View.INVISIBLE);
        offlineRlt = findViewById(R.id.offline_container_rlt);
        emptyFolderTv = findViewById(R.id.empty_folder_tv);
        emptyFolderTv.setVisibility(View.INVISIBLE);
        toolbar = findViewById(R.id.toolbar_wrapper);
        setSupportActionBar(toolbar);
        // requireNonNull throws a NullPointerException right away if the toolbar did not become
        // the support action bar.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setSupportActionBar(toolbar);

        // The up arrow only finishes this activity, returning to whatever started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderViewerActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // If the menu has no action_search item, all search wiring is skipped. setSearchableInfo
        // below is then skipped as well, because searchView stays null.
        searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            // The inner text field is recoloured so that both typed text and hint show in white on
            // the toolbar.
            EditText et = searchView.findViewById(R.id.search_src_text);
            et.setTextColor(ContextCompat.getColor(this, R.color.white));
            et.setHintTextColor(ContextCompat.getColor(this, R.color.white));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.d(TAG_MAIN, "Searched for query: " + query);


                    // Hides the keyboard using the focused view's window token; requireNonNull
                    // throws if no view has focus when the query is submitted.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    Objects.requireNonNull(imm).hideSoftInputFromWindow(Objects.requireNonNull(view).getWindowToken(), 0);
                    Intent intent = new Intent(FolderViewerActivity.this, FileSearchActivity.class);
                    intent.putExtra("query", query);
                    startActivity(intent);
                    toolbar.collapseActionView();
                    // The saved query is what the search click listener below later lists as a
                    // previous search.
                    QuerySearchHelper.getInstance().saveQuery(FolderViewerActivity.this, query);
                    searchListView.setVisibility(View.INVISIBLE);

                    // The search event sent to FileTrackerHelper carries only the query text.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("query",query);
                    FileTrackerHelper.getInstance().addFileSearch(jsonObject);

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.d(TAG_MAIN, "Searching for query: " + newText);
                    return true;
                }
            });

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the search icon lists previously saved queries in searchListView. If
                    // nothing is saved (a null object or a null query list), the list stays
                    // hidden.
                    SearchedQueries searchedQueries = QuerySearchHelper.getInstance().getSearchedQueries(FolderViewerActivity.this);
                    if (searchedQueries != null && searchedQueries.getQueries() != null) {
                        searchAdapter = new FileSearchAdapter(FolderViewerActivity.this, searchedQueries, folderName);
                        searchListView.setAdapter(searchAdapter);
                        searchListView.setVisibility(View.VISIBLE);
                    }
                }
            });

            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    searchListView.setVisibility(View.INVISIBLE);
                    return true;
                }
            });
        }
        // Links the SearchView to this activity's searchable configuration obtained from
        // SearchManager.
        if (searchView != null)
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }

    private void detectConnection() {
        // Acts only on an offline-to-online change: the flag is cleared in both places, the banner
        // is hidden and the splash screen is started. Staying offline, or already being online,
        // does nothing.
        if (offlineMode) {
            if (Commons
                    .isNetworkAvailable(FolderViewerActivity.this)) {
                offlineMode = false;
                OfflineHelper.getInstance().setOfflineMode(false);
                offlineRlt.setVisibility(View.INVISIBLE);
                startActivity(new Intent(FolderViewerActivity.this, SplashScreenActivity.class));
            }
        }
    }

    private void setData() {
        filesProvider = new FilesProvider(FolderViewerActivity.this);
        // A null result leaves the list without an adapter and the empty-folder text hidden. An
        // empty list shows that text but still attaches an adapter.
        fileList = filesProvider.getAllFiles(folderName);
        if (fileList != null) {
            if (fileList.isEmpty()) {
                emptyFolderTv.setVisibility(View.VISIBLE);
            }
            // offlineMode is passed by value here, so the adapter keeps the mode in force at
            // creation even if the field changes later.
            fileAdapter = new FileAdapter(FolderViewerActivity.this, fileList, filesProvider, offlineMode);
            filesListView.setAdapter(fileAdapter);
            filesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    File file = fileList.get(position);

                    // The row's access icon is hidden as soon as the row is tapped, before either
                    // branch runs.
                    View iconView = view.findViewById(R.id.file_access_iv);
                    if (iconView != null)
                        iconView.setVisibility(View.INVISIBLE);

                    if (file != null) {

                        // Online, the file is always opened and an access event is recorded with
                        // download 1 if the file is already downloaded, else 0, plus search 0 and
                        // an empty query. Offline, only downloaded files open; any other file
                        // shows a toast instead.
                        if (!offlineMode) {
                            filesProvider.openFile(file);
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("fileId", file.getFileId());

                            if (file.isDownloaded()) {
                                jsonObject.addProperty("download", 1);
                            } else {
                                jsonObject.addProperty("download", 0);
                            }

                            jsonObject.addProperty("search",0);
                            jsonObject.addProperty("query","");

                            FileTrackerHelper.getInstance().addFileAccess(jsonObject);

                        } else {
                            if (file.isDownloaded()) {
                                filesProvider.openFile(file);
                            } else {
                                ToastHelper.getInstance().showToast(FolderViewerActivity.this, "File not available offline, please download in online mode for offline access", true);
                            }
                        }

                    }
                }
            });
        }
    }
}
