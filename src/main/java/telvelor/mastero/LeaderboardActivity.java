/*
 * Shows a ranked leaderboard with an animated progress bar for each user, with header sizes scaled
 * to the screen width. onCreate reads the display size and calls fixSizes, which sizes the header
 * views and then calls showData. showData treats the first LeaderboardUserScore entry as the
 * current user and adds that user, marked "(YOU)", if absent. It then sorts the list, highlights
 * the user's row and scrolls to it. onResume shows a blocking dialog for 800 ms, and onBackPressed
 * reports how long the screen was open through UserJourneyHelper.
 */
package telvelor.mastero;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import telvelor.mastero.helpers.LeaderboardHelper;
import telvelor.mastero.helpers.UserJourneyHelper;
import telvelor.mastero.models.leaderboard.LeaderboardUser;
import telvelor.mastero.models.leaderboard.LeaderboardUserScore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LeaderboardActivity extends AppCompatActivity {

    Uri uri;
    int width, height;
    private ListView listView;
    private RelativeLayout rltParent;
    private Random commonRandom;
    /**
     * Set in showData when the current user's name is already in the list, so the user is not
     * added a second time.
     */
    boolean isUserAdded = false;
    /**
     * Index of the current user after sorting. The adapter gets this value first, and it is then
     * shifted back by three for scrolling.
     */
    int pos = 0;
    /**
     * Time the screen opened, used for the duration reported on back press.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, since a window feature cannot be
        // requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_challenge_leaderboard);
        rltParent = findViewById(R.id.rlt_parent);
        startTime = System.currentTimeMillis();


        // Pixel size of the default display. fixSizes derives every header size from width, so it
        // must be read first.
        width = ((getWindowManager()).getDefaultDisplay()).getWidth();
        height = ((getWindowManager()).getDefaultDisplay()).getHeight();

        commonRandom = new Random();

        fixSizes();
        // On API 21 and above, the app draws the status bar and colours it to match the dashboard
        // action bar.
        if (Build.VERSION.SDK_INT >= 21) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dashboardActionBar));
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.fade_out_fast);

        UserJourneyHelper userJourneyHelper = new UserJourneyHelper();
        // Elapsed time is sent in whole seconds; integer division drops the remainder, so 95,400
        // ms becomes 95.
        userJourneyHelper.addJourney("leaderboard_list", 0, 0, 0, (System.currentTimeMillis() - startTime) / 1000, null );


        finish();
    }

    private void fixSizes() {

        // The base unit is one fortieth of the width. With width 1080, unitL is 27, so each level
        // bar is 27 px tall and 81 px wide, and level_1 to level_3 get an 18 px right margin
        // (27*2/3). The container gets 54 px left padding, the title 13 px bottom padding (1080/80
        // truncated) and the globe 216 px on each side.
        int unitL = width / 40;


        ((TextView) (findViewById(R.id.title))).setText(R.string.leaderboard);

        View levelInfoContainer = findViewById(R.id.level_info_bar);
        levelInfoContainer.setPadding(width / 20, 0, 0, 0);


        levelInfoContainer.findViewById(R.id.levels_info_title).setPadding(0, 0, 0, width / 80);

        ((levelInfoContainer.findViewById(R.id.level_1)).getLayoutParams()).height = unitL;
        ((levelInfoContainer.findViewById(R.id.level_2)).getLayoutParams()).height = unitL;
        ((levelInfoContainer.findViewById(R.id.level_3)).getLayoutParams()).height = unitL;
        ((levelInfoContainer.findViewById(R.id.level_4)).getLayoutParams()).height = unitL;

        ((levelInfoContainer.findViewById(R.id.level_1)).getLayoutParams()).width = unitL * 3;
        ((levelInfoContainer.findViewById(R.id.level_2)).getLayoutParams()).width = unitL * 3;
        ((levelInfoContainer.findViewById(R.id.level_3)).getLayoutParams()).width = unitL * 3;
        ((levelInfoContainer.findViewById(R.id.level_4)).getLayoutParams()).width = unitL * 3;


        ((LinearLayout.LayoutParams) levelInfoContainer.findViewById(R.id.level_1).getLayoutParams()).rightMargin = unitL * 2 / 3;
        ((LinearLayout.LayoutParams) levelInfoContainer.findViewById(R.id.level_2).getLayoutParams()).rightMargin = unitL * 2 / 3;
        ((LinearLayout.LayoutParams) levelInfoContainer.findViewById(R.id.level_3).getLayoutParams()).rightMargin = unitL * 2 / 3;

        (findViewById(R.id.globe_image).getLayoutParams()).width = width / 5;
        (findViewById(R.id.globe_image).getLayoutParams()).height = width / 5;


        // showData is reached only through here, after the header sizes are set.
        showData();
    }


    private void showData() {
        findViewById(R.id.challenge_info_container).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Index 0 holds the current user: its score and username build the user's own row, and its
        // LeaderboardUser list is the list displayed. An empty score list makes get(0) throw.
        List<LeaderboardUserScore> leaderboardUserScoreList = LeaderboardHelper.getInstance().getLeaderboardUserScores().getLeaderboardUserScore();

        LeaderboardUser userDetailsModel = new LeaderboardUser();
        userDetailsModel.setScore(leaderboardUserScoreList.get(0).getScore());
        userDetailsModel.setUserimage("");

        userDetailsModel.setUsername(leaderboardUserScoreList.get(0).getUsername() + " (YOU)");

        // The " (YOU)" suffix is part of the name used for matching, so an existing entry counts
        // as the user only if its stored name also ends with it; case is ignored.
        String currentUserName = leaderboardUserScoreList.get(0).getUsername() + " (YOU)";

        List<LeaderboardUser> userDetailsModels = leaderboardUserScoreList.get(0).getLeaderboardUser();

        for (LeaderboardUser userDetailModel : userDetailsModels
        ) {
            if (userDetailModel.getUsername().equalsIgnoreCase(currentUserName))
                isUserAdded = true;
        }

        // The user's own row is added only when no entry matched, so the user appears once.
        if (!isUserAdded)
            userDetailsModels.add(userDetailsModel);


        // The order comes from LeaderboardUser's natural ordering. pos is searched only after
        // sorting, so it points at the user's final row.
        Collections.sort(userDetailsModels);


        // The first case-insensitive match wins. If none matches, pos keeps its previous value,
        // which is 0 on the first run.
        for (int i = 0; i < userDetailsModels.size(); i++) {
            if (currentUserName.equalsIgnoreCase(userDetailsModels.get(i).getUsername())) {
                pos = i;
                break;
            }
        }


        // The adapter receives pos before the adjustment below, so the highlight lands on the
        // user's real row; the later change to the field does not reach the adapter.
        UsersAdapter usersAdapter = new UsersAdapter(getApplicationContext(), R.layout.list_snippet_users, userDetailsModels, pos);
        ((ListView) findViewById(R.id.root_list_view)).setClipToPadding(false);
        ((ListView) findViewById(R.id.root_list_view)).setAdapter(usersAdapter);

        listView = (ListView) findViewById(R.id.root_list_view);
        // For a user at index 4 or higher with at least two rows after them, the scroll targets
        // three rows earlier, so the user's row sits lower on screen. For example, pos 10 in 20
        // rows scrolls to 7, while pos 3, or pos 19 in 20 rows, is left unchanged.
        if (pos >= 4 && pos <= userDetailsModels.size() - 3)
            pos = pos - 3;


        // The scroll waits 100 ms, giving the list time to lay out its rows. The smooth scroll is
        // followed another 100 ms later by setSelection, which lands exactly on the target row.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                listView.smoothScrollToPosition(pos);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("POS", pos + "___Master");
                        listView.setSelection(pos);
                        listView.setScrollContainer(false);

                    }
                }, 100);


            }
        }, 100);

    }


    @Override
    protected void onResume() {
        super.onResume();
        final ProgressDialog progressBar;
        // Every resume shows a non-cancelable indeterminate loading dialog, dismissed after 800 ms
        // by a one-shot Timer that then cancels itself.
        progressBar = ProgressDialog.show(LeaderboardActivity.this, "", "Loading. Please wait...", true);
        progressBar.setCancelable(false);

        progressBar.show();
        final Timer timerObj = new Timer();
        TimerTask timerTaskObj = new TimerTask() {
            public void run() {
                progressBar.dismiss();
                timerObj.cancel();
            }
        };
        timerObj.schedule(timerTaskObj, 800);

    }


    /**
     * Renders each user with name, score text and a SeekBar showing the score relative to row 0.
     * The row at selectedPosition is highlighted.
     */
    private class UsersAdapter extends BaseAdapter {
        private List<LeaderboardUser> users;
        /**
         * One flag per row, all false at first. A flag turns true after the row's first animation,
         * so later displays of that row skip it.
         */
        private ArrayList<Boolean> toggle_status = new ArrayList<>();
        private ViewHolder viewHolder = null;
        private int selectedPosition = 55;

        public UsersAdapter(Context context, int textViewResourceId, List<LeaderboardUser> users, int selectedPosition) {
            this.users = users;
            this.selectedPosition = selectedPosition;
            for (int i = 0; i < this.users.size(); i++) {
                toggle_status.add(new Boolean(false));
            }


        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; getView reads from users directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {

            return super.getItemViewType(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each row is inflated once and then reused, with its ViewHolder stored as the view's
            // tag so the child views are looked up only on inflation.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(LeaderboardActivity.this.getApplicationContext()).inflate(R.layout.list_snippet_users, parent, false);
                viewHolder.lnrMainLayout = convertView.findViewById(R.id.lnrMainLayout);
                viewHolder.seekBar = (SeekBar) convertView.findViewById(R.id.seekBar1);
                viewHolder.name = (TextView) convertView.findViewById(R.id.user_name_text);
                viewHolder.points = (TextView) convertView.findViewById(R.id.points_text);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            LeaderboardUser userDetailsModel = users.get(position);
            viewHolder.name.setText(userDetailsModel.getUsername());


            // HTML with the score in bold followed by the points label in smaller text.
            String pointsText = "<B>" + userDetailsModel.getScore() + " <small>" + getString(R.string.points);


            viewHolder.points.setText(Html.fromHtml(pointsText));


            viewHolder.points.setAlpha(0);
            // Disabled so the SeekBar only displays progress and cannot be dragged.
            viewHolder.seekBar.setEnabled(false);


            // Percentage of row 0's score, rounded; a score of 450 against 600 gives 75. Scores
            // are held as strings and parsed here, so a non-numeric score throws
            // NumberFormatException.
            int progressToBeSet = Math.round(((float) Integer.parseInt(users.get(position)
                    .getScore()) / (float) Integer.parseInt(users.get(0).getScore())) * 100);

            // Animate each row only the first time it is shown
            if (!toggle_status.get(position)) {
                viewHolder.seekBar.setProgress(0);
                ObjectAnimator animation = ObjectAnimator.ofInt(viewHolder.seekBar, "progress", progressToBeSet);
                animation.setDuration(700);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
                toggle_status.set(position, true);
                viewHolder.points.animate().alpha( 1).setDuration(1500).start();

            } else {
                // Rows shown before jump straight to their progress with a zero-length animation
                // and become fully opaque at once.
                ObjectAnimator animation = ObjectAnimator.ofInt(viewHolder.seekBar, "progress", progressToBeSet);
                animation.setDuration(0);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
                viewHolder.points.animate().alpha( 1).setDuration(0).start();

            }

            // The current user's row gets the dark green background and every other row is reset
            // to the dashboard colour, which also clears green left on a recycled view.
            if (position != selectedPosition) {
                viewHolder.lnrMainLayout.setBackgroundColor(getResources().getColor(R.color.dashboard_bg_color));
            } else {
                viewHolder.lnrMainLayout.setBackgroundColor(getResources().getColor(R.color.color_lead_green_dark));
            }


            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView points;
            SeekBar seekBar;
            LinearLayout lnrMainLayout;
        }
    }


}
