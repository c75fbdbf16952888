/*
 * Turns a list of Module objects into list rows, sizing every widget from the screen width given
 * to the constructor. getView inflates a new row and fills the progress bar and its label from the
 * completion percentage. It then picks a random caption, loads the thumbnail with Picasso, sets
 * the hologram and lock icons, and last starts any countdown for the "expire" or "timer" statuses.
 * The caption and countdown helpers write into the views passed to them. Fields such as
 * viewHolder, moduleProgressBar and dynamicModuleText are overwritten on every getView call, so
 * they hold only the most recently built row.
 */
package telvelor.mastero.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import telvelor.mastero.Commons;
import telvelor.mastero.R;
import telvelor.mastero.models.modules.Module;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The list kept here is the same reference handed to the ArrayAdapter superclass, so a position in
 * getView indexes the items the adapter counts.
 */
public class ModulesAdapter extends ArrayAdapter<Module> {

    private Context mContext;
    private ArrayList<Module> moduleArrayList = new ArrayList<>();

    private int width;
    private int imageParam;
    private TextView dynamicModuleText,moduleProgressTv;
    private ImageView dynTextIcon;
    private ProgressBar moduleProgressBar;
    private ViewHolder viewHolder;
    private final String TAG = "ModulesAdapter";
    /**
     * Seven days in milliseconds, 7 × 24 × 3600 × 1000 = 604800000. A live countdown is started
     * only when the end time is at most this far away; otherwise a fixed caption is shown.
     */
    private final int TIMER_SHOW_LIMITER = 604800000; // 7 days

    /**
     * width drives every size and padding in getView. layoutResourceId goes only to the
     * superclass, since rows are always inflated from layout_module_item.
     */
    public ModulesAdapter(Context context, int layoutResourceId, ArrayList<Module> moduleItems, int width) {
        super(context, layoutResourceId, moduleItems);
        this.moduleArrayList = moduleItems;
        this.width = width;
        this.mContext = context;
    }


    /**
     * Holds the widgets looked up from one inflated row, and is attached to that row as its tag.
     */
    private class  ViewHolder{
        private View rootView;
        private ImageView moduleThumbnailIv,moduleHologramIv,moduleDynamicIconIv,moduleLockIv;
        private TextView moduleNameTv,moduleDynamicTextTv;
        private LinearLayout moduleRootLlt, otherContainerLlt;
        private FrameLayout thumbFrame;
    }


    /**
     * Each call inflates and configures a new row and does not consult convertView, so no view
     * state from an earlier row is carried into this one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Module mModule = moduleArrayList.get(position);

        // The thumbnail and lock icon are one sixth of the width, for example 720 / 6 = 120
        // pixels.
        imageParam = width/6;

        viewHolder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's XML layout params, which is why the row
        // container gets explicit AbsListView params below.
        viewHolder.rootView = inflater.inflate(R.layout.layout_module_item, null);

        viewHolder.moduleThumbnailIv = (ImageView) viewHolder.rootView.findViewById(R.id.module_thumbnail);
        viewHolder.moduleHologramIv  = (ImageView) viewHolder.rootView.findViewById(R.id.holoGram_iv);
        viewHolder.moduleDynamicIconIv = (ImageView) viewHolder.rootView.findViewById(R.id.dyntext_icon);
        viewHolder.moduleLockIv = (ImageView) viewHolder.rootView.findViewById(R.id.module_lock_icon);
        viewHolder.moduleNameTv = (TextView) viewHolder.rootView.findViewById(R.id.galaxy_challenge_name);
        viewHolder.moduleDynamicTextTv = (TextView) viewHolder.rootView.findViewById(R.id.users_count);
        viewHolder.moduleRootLlt = (LinearLayout) viewHolder.rootView.findViewById(R.id.module_container);
        viewHolder.otherContainerLlt = (LinearLayout) viewHolder.rootView.findViewById(R.id.other_content);

        // With width 720 the row gets a left padding of 1440 / 40 = 36, and other_content gets 720
        // / 20 = 36 on the left and 36 on the right.
        viewHolder.rootView.setPadding((width*2)/40,0,0,0);
        viewHolder.rootView.findViewById(R.id.other_content).setPadding(width/20,0,(width*2)/40,0);
        FrameLayout.LayoutParams thumbNailParams = (FrameLayout.LayoutParams )viewHolder.rootView.findViewById(R.id.module_thumbnail).getLayoutParams();
        thumbNailParams.setMargins(0,0,0,0);

        viewHolder.moduleThumbnailIv.getLayoutParams().height = imageParam;
        viewHolder.moduleThumbnailIv.getLayoutParams().width = imageParam;

        viewHolder.moduleLockIv.getLayoutParams().height = imageParam ;
        viewHolder.moduleLockIv.getLayoutParams().width = imageParam ;
        viewHolder.moduleLockIv.setPadding(13,13,13,13);

        // With imageParam 120 the hologram is 40 by 40 pixels.
        viewHolder.moduleHologramIv.getLayoutParams().height = imageParam/3 ;  // Making hologram icon little smaller
        viewHolder.moduleHologramIv.getLayoutParams().width = imageParam/3 ;    // than thumbnail and locked icon

        viewHolder.moduleNameTv.setPadding(width/80,0,0,0);

        // Integer division truncates first: with width 720 the row is 720 by 240, and
        // other_content is (240 × 2) − 50 = 430 wide, filling the row's height.
        viewHolder.moduleRootLlt.setLayoutParams(new AbsListView.LayoutParams(width,width/3));
        viewHolder.otherContainerLlt.setLayoutParams(new  LinearLayout.LayoutParams(((width/3)*2)-50, LinearLayout.LayoutParams.MATCH_PARENT));
        // A TextView only runs a marquee scroll while it is selected, so this lets a long name
        // scroll if the layout enables marquee.
        viewHolder.moduleNameTv.setSelected(true);

        viewHolder.rootView.setTag(viewHolder);


        //ProgressBar

        moduleProgressBar = (ProgressBar) viewHolder.rootView.findViewById(R.id.module_progress_bar);
        // With a maximum of 100, the rounded percentage can be used directly as the progress
        // value.
        moduleProgressBar.setMax(100);
        moduleProgressTv = (TextView) viewHolder.rootView.findViewById(R.id.progress_bar_text);
        setModuleProgressBarPercentage(moduleProgressBar,mModule);
        setProgressBarText(moduleProgressTv,mModule);

        //Set Dynamic Text with Icon

        dynamicModuleText = viewHolder.moduleDynamicTextTv;
        dynTextIcon =  viewHolder.moduleDynamicIconIv;
        // The caption is set before the hologram, lock and timer logic, so a countdown started
        // later can overwrite this text and icon.
        setDynamicText(dynamicModuleText,mModule,dynTextIcon);

        viewHolder.moduleNameTv.setText(mModule.getModuleName());

        ImageView rightArrow = (ImageView) viewHolder.rootView.findViewById(R.id.module_arrow);
        rightArrow.setVisibility(View.VISIBLE);


        final ImageView thumbIV = viewHolder.moduleThumbnailIv;
        // The thumbnail is only requested when the module has a path; the path is appended to the
        // base address returned by Commons.serverUrl.
        if(mModule.getModuleThumb()!=null) {
            String moduleThumbPath = Commons.serverUrl("https://api.skills-portal.example/") + mModule.getModuleThumb();
            Picasso.get().load(moduleThumbPath).into(thumbIV);
        }
        thumbIV.setVisibility(View.VISIBLE);


        // Show hologram and lock icons according to the module status
        ImageView holoGramIv = (ImageView) viewHolder.rootView.findViewById(R.id.holoGram_iv);
        ImageView lockIcon = (ImageView) viewHolder.rootView.findViewById(R.id.module_lock_icon);
        // This runs before setTimerModules, so any lock visibility set there is kept.
        showModuleThumb(mModule,holoGramIv,lockIcon);

        // Setting Modules countdowns if any !

        if(mModule.getModuleStatus() !=null){

            // The status string doubles as the switch key inside setTimerModules, which acts only
            // on "expire" and "timer".
            setTimerModules(mModule,mModule.getModuleStatus(),viewHolder.moduleDynamicTextTv,viewHolder.moduleDynamicIconIv,viewHolder.moduleRootLlt,viewHolder.moduleLockIv);
        }

        return viewHolder.rootView;

    }




    /**
     * Sets hologram and lock visibility from the module status alone. It changes no text.
     */
    private void showModuleThumb(Module mModule,ImageView holoGramIv, ImageView lockIcon){


        // Setting Hologram only for completed/ available modules Start !
        if(mModule.getModuleCompletionPercentage()!=null &&mModule.getModuleStatus()!=null && mModule.getModuleStatus().trim().equalsIgnoreCase("available")) {

            String nanoCompText = mContext.getResources().getString(R.string.complete_nanoskill_challenges_dynamic);
            String microCompText = mContext.getResources().getString(R.string.complete_microskill_challenges_dynamic);

                if (mModule.getModuleChallengeCompleted().equalsIgnoreCase(nanoCompText) || mModule.getModuleChallengeCompleted().equalsIgnoreCase(microCompText)) {
                    holoGramIv.setVisibility(View.VISIBLE);
                } else {
                    holoGramIv.setVisibility(View.GONE);
                }

        }else{
            holoGramIv.setVisibility(View.GONE);
        }

        // Setting Hologram only for completed/available modules END !


        if(mModule.getModuleStatus()!=null && !mModule.getModuleStatus().trim().equalsIgnoreCase("available") && mModule.getModuleStatus().trim().equalsIgnoreCase("locked")){
            lockIcon.setVisibility(View.VISIBLE);
            Log.d(TAG,"setting locked icon for "+mModule.getModuleName());
            holoGramIv.setVisibility(View.INVISIBLE);
        }else if(mModule.getModuleStatus()!=null && mModule.getModuleStatus().trim().equalsIgnoreCase("timer")){
            lockIcon.setVisibility(View.VISIBLE);
        }else{
            lockIcon.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * Configures the caption, icon, lock and, for timers, the row background for time-bound
     * modules. It reads the module's start and end strings and can start a one-second
     * CountDownTimer bound to the passed views.
     */
    private void setTimerModules( Module mModule,String timerCase,TextView dynamicTv,ImageView  dynamicIv,LinearLayout mLlt, ImageView lockIcon){


        String moduleStarttime = null;
        String moduleEndtime = null;

        Date dateTwo = null;
        Date dateOne = null;
        Date presentTime =  new Date();


        // The switch matches the raw status exactly, so only the lowercase, untrimmed values
        // "expire" and "timer" reach a case. Any other status leaves the row as getView already
        // drew it.
        switch (timerCase){
            case "expire":
                Log.d("BCCC","For "+mModule.getModuleName()+ " with status "+mModule.getModuleStatus() + " Setting expiry");
                if(mModule.getModuleStatus() !=null && mModule.getModuleStatus().trim().equalsIgnoreCase("expire")){


                    if(mModule.getModuleStarttime() !=null && mModule.getModuleEndtime() != null){

                        moduleStarttime = mModule.getModuleStarttime();
                        moduleEndtime = mModule.getModuleEndtime();

                        // These defaults remain if parsing fails. dateOne is created before
                        // presentTime, so the present is then not before dateOne, and the row
                        // falls through to "Module expired".
                        dateTwo = new Date();
                        dateOne = new Date();
                        presentTime =  new Date();

                        try
                        {
                            // The pattern expects month/day/year followed by a 12-hour time with
                            // seconds and an am/pm marker, parsed in the device locale. The start
                            // time is parsed but only logged.
                            dateTwo = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.getDefault()).parse(moduleStarttime);
                            dateOne = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.getDefault()).parse(moduleEndtime);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        Log.d(TAG,"Start time : "+ dateTwo + " End time "+ dateOne);

                        if (presentTime.before(dateOne))
                        {
                            Log.d(TAG, "Date is valid");

                            long millisInput = presentTime.getTime();

                            // Reached only while the end lies in the future, so the remaining time
                            // here is positive.
                            long countDownMillis = dateOne.getTime() - millisInput;


                            Log.d(TAG," countdown time is "+countDownMillis);


                            // For example, 3 days left is 259200000 ms, which is within the limit,
                            // so a countdown runs; 10 days left is 864000000 ms, which shows the
                            // end date instead.
                            if(countDownMillis <= TIMER_SHOW_LIMITER){ // Only show for less than limit time left
                                new CountDownTimer(countDownMillis, 1000) {

                                    public void onTick(long millisUntilFinished) {

                                        // Hours are not wrapped at 24. For example, 90061000 ms
                                        // gives 90061 s, which is 1501 min and 1 s, then 25 h and
                                        // 1 min, shown as "25:01:01".
                                        long seconds = millisUntilFinished / 1000;
                                        long minutes = seconds / 60;
                                        seconds = seconds % 60;

                                        long hour = minutes/60;
                                        minutes = minutes % 60;

                                        dynamicTv.setText("Expires in " + String.format("%02d", hour) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                                        dynamicTv.setTextColor(ContextCompat.getColor(mContext,R.color.timer_expiry_red));
                                        dynamicIv.setVisibility(View.VISIBLE);
                                        dynamicIv.setImageResource(R.drawable.timer_red);
                                    }

                                    // Nothing is reset at the end, so the row keeps the text from
                                    // the last tick.
                                    public void onFinish() {
                                    }
                                }.start();
                            }else{ // More than limit time left, show the end date instead

                                // This draws a fresh random caption and icon, then replaces the
                                // text with the end Date's default string form and swaps in the
                                // white timer icon.
                                setDynamicText(dynamicTv,mModule,dynamicIv);
                                dynamicTv.setVisibility(View.VISIBLE);
                                dynamicTv.setText("Module available till : "+dateOne);
                                dynamicIv.setImageResource(R.drawable.timer_module_white);
                                dynamicIv.setVisibility(View.VISIBLE);

                            }

                        }
                        else
                        {
                            // Reached when the end time has passed or could not be parsed; the
                            // lock is shown as well.
                            dynamicTv.setText("Module expired");
                            dynamicTv.setVisibility(View.VISIBLE);
                            dynamicIv.setImageResource(R.drawable.timer_module_white);
                            dynamicIv.setVisibility(View.VISIBLE);
                            lockIcon.setVisibility(View.VISIBLE);
                        }

                    }


                }


                break;

            case "timer":
                Log.d("BCCC","For "+mModule.getModuleName()+ " with status "+mModule.getModuleStatus() + " Setting timer");


                if(mModule.getModuleStatus() !=null && mModule.getModuleStatus().trim().equalsIgnoreCase("timer")){


                    if(mModule.getModuleStarttime() !=null && mModule.getModuleEndtime() != null){

                        moduleStarttime = mModule.getModuleStarttime();
                        moduleEndtime = mModule.getModuleEndtime();

                        dateTwo = new Date();
                        dateOne = new Date();
                        presentTime =  new Date();

                        try
                        {
                            // Same parsing as the expire case; only the end time feeds the
                            // countdown.
                            dateTwo = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.getDefault()).parse(moduleStarttime);
                            dateOne = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.getDefault()).parse(moduleEndtime);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        Log.d(TAG,"Start time : "+ dateTwo + " End time "+ dateOne);

                        if (presentTime.before(dateOne))
                        {
                            Log.d(TAG, "Date is valid");


                            long millisInput = presentTime.getTime();

                            long countDownMillis = dateOne.getTime() - millisInput;


                            Log.d(TAG," countdown time is "+countDownMillis);


                            // The same seven-day limit decides between a live launch countdown and
                            // the static "Coming soon" caption.
                            if(countDownMillis <= TIMER_SHOW_LIMITER){ // Only show for less than limit time left

                                new CountDownTimer(countDownMillis, 1000) {

                                    public void onTick(long millisUntilFinished) {

                                        long seconds = millisUntilFinished / 1000;
                                        long minutes = seconds / 60;
                                        seconds = seconds % 60;

                                        long hour = minutes/60;
                                        minutes = minutes % 60;

                                        // Same hour:minute:second breakdown as the expiry
                                        // countdown, with hours allowed to exceed 24.
                                        dynamicTv.setText("Launches in " + String.format("%02d", hour)  + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                                        dynamicTv.setTextColor(ContextCompat.getColor(mContext,R.color.timer_launch_green));
                                        // The background highlight, green icon and lock are
                                        // applied on each tick only when the module has a
                                        // background colour value. Values "2" to "6" pick their
                                        // own highlight, and anything else uses highlight 6.
                                        if(mModule.getChallengelistBackgroundColor() !=null){
                                            switch (mModule.getChallengelistBackgroundColor().trim()){
                                                case "2":
                                                    mLlt.setBackgroundColor(ContextCompat.getColor(mContext,R.color.module_timer_highlight_2));
                                                    break;

                                                case "3":
                                                    mLlt.setBackgroundColor(ContextCompat.getColor(mContext,R.color.module_timer_highlight_3));
                                                    break;

                                                case "4":
                                                    mLlt.setBackgroundColor(ContextCompat.getColor(mContext,R.color.module_timer_highlight_4));
                                                    break;
                                                case "5":
                                                    mLlt.setBackgroundColor(ContextCompat.getColor(mContext,R.color.module_timer_highlight_5));
                                                    break;

                                                case "6":
                                                    mLlt.setBackgroundColor(ContextCompat.getColor(mContext,R.color.module_timer_highlight_6));
                                                    break;

                                                    default:
                                                        mLlt.setBackgroundColor(ContextCompat.getColor(mContext,R.color.module_timer_highlight_6));
                                            }
                                            dynamicIv.setVisibility(View.VISIBLE);
                                            dynamicIv.setImageResource(R.drawable.timer_green);
                                            lockIcon.setVisibility(View.VISIBLE);
                                        }

                                    }

                                    public void onFinish() {
                                    }
                                }.start();
                            }else{

                                    // A launch more than seven days away shows a fixed caption
                                    // with the white icon and the lock.
                                    dynamicTv.setText("Coming soon");
                                    dynamicTv.setVisibility(View.VISIBLE);
                                    dynamicIv.setImageResource(R.drawable.timer_module_white);
                                    dynamicIv.setVisibility(View.VISIBLE);
                                    lockIcon.setVisibility(View.VISIBLE);

                            }

                        }
                        else
                        {
                            // Also reached when the end time is unparseable, because the fallback
                            // dates put the present at or after dateOne.
                            dynamicTv.setText("Module expired");
                            dynamicTv.setVisibility(View.VISIBLE);
                            dynamicIv.setImageResource(R.drawable.timer_module_white);
                            dynamicIv.setVisibility(View.VISIBLE);
                            lockIcon.setVisibility(View.VISIBLE);
                        }

                    }


                }


                break;
        }

    }




        /**
         * Chooses one of three captions at random for modules that have a completion percentage. A
         * locked module with a message then gets the message text and icon instead, whether or not
         * a percentage exists.
         */
        private void setDynamicText(TextView dynamicModuleText, Module mModule,ImageView dynTextIcon) {

        if (mModule.getModuleCompletionPercentage() != null) {

            // Each of 1, 2 and 3 is equally likely, so the caption for the same module can change
            // whenever the row is rebuilt.
            int randomDynInt = randInt(1, 3);


            if (randomDynInt == 1) {
                // Choice 1 always shows the learner text with the learners icon.
                dynamicModuleText.setText(mModule.getModuleLearner());
                dynTextIcon.setImageResource(R.drawable.learners_dyntext_icon);
                dynTextIcon.setVisibility(View.VISIBLE);
            }

            if (randomDynInt == 2) {
                String startPlayText = mContext.getResources().getString(R.string.fresh_nanoskill_challenges_dynamic);
                String startMicroText = mContext.getResources().getString(R.string.fresh_microskill_challenges_dynamic);

                if (!mModule.getModuleChallengeCompleted().equalsIgnoreCase(startPlayText)||!mModule.getModuleChallengeCompleted().equalsIgnoreCase(startMicroText)) {
                    dynamicModuleText.setText(mModule.getModuleChallengeCompleted());
                    dynTextIcon.setImageResource(R.drawable.challenges_completed_dyntext_icon);
                    dynTextIcon.setVisibility(View.VISIBLE);
                }


                // When the completed-challenges text equals either "fresh" string, this later
                // check replaces whatever the block above set with the start-playing text and
                // icon.
                if (mModule.getModuleChallengeCompleted().equalsIgnoreCase(startPlayText)||mModule.getModuleChallengeCompleted().equalsIgnoreCase(startMicroText)) {

                    dynamicModuleText.setText(mContext.getResources().getString(R.string.start_playing_dynamic_text));
                    dynTextIcon.setImageResource(R.drawable.start_playing_dyntext_icon);
                    dynTextIcon.setVisibility(View.VISIBLE);

                }


            }

            if (randomDynInt == 3) {
                // Choice 3 shows the score, unless it equals the zero-score string, in which case
                // the start-playing prompt is shown instead.
                String scoreZero = mContext.getResources().getString(R.string.score_zero);

                if (!mModule.getModuleScore().equalsIgnoreCase(scoreZero)) {
                    dynamicModuleText.setText(mModule.getModuleScore());
                    dynTextIcon.setImageResource(R.drawable.score_dyntext_icon);
                    dynTextIcon.setVisibility(View.VISIBLE);
                }

                if (mModule.getModuleScore().equalsIgnoreCase(scoreZero)) {

                    dynamicModuleText.setText(mContext.getResources().getString(R.string.start_playing_dynamic_text));
                    dynTextIcon.setImageResource(R.drawable.start_playing_dyntext_icon);
                    dynTextIcon.setVisibility(View.VISIBLE);
                }


            }
        }


        // This runs after the random choice, so a locked module's message always wins. Only the
        // text and icon image change here; the icon's visibility is left as it was.
        if(mModule.getModuleStatus() !=null && mModule.getModuleStatus().trim().equalsIgnoreCase("locked") && !mModule.getModuleStatus().trim().equalsIgnoreCase("available")){
           if(mModule.getModuleMessage() !=null){
               Log.d(TAG," Setting module message for "+mModule.getModuleName() + " msg " + mModule.getModuleMessage());
               dynamicModuleText.setText(mModule.getModuleMessage().trim());
               dynTextIcon.setImageResource(R.drawable.module_message_icon);
           }
        }


    }


    // Module progress bar

    private void setModuleProgressBarPercentage(ProgressBar progressBar, Module entry){

        // The percentage string is parsed as a float and rounded, for example "67.5" becomes 68.
        // Float.valueOf throws NumberFormatException on non-numeric text. Values above 100 leave
        // the bar's progress unchanged.
        if(entry.getModuleCompletionPercentage()!=null) {
            int approxPerc =  Math.round(Float.valueOf(entry.getModuleCompletionPercentage()));
            Log.d("approxPerc",  String.valueOf(approxPerc));

            if(approxPerc <= 100){

                progressBar.setProgress(approxPerc);

            }
        }
    }

    private void setProgressBarText(TextView  progressBarTv, Module entry) {

        if (entry.getModuleCompletionPercentage() != null) {
            int approxPerc = Math.round(Float.valueOf(entry.getModuleCompletionPercentage()));
            if (approxPerc <= 100) {

                // Up to 70 the label shows the completed share, for example 45 gives "45%
                // complete". From 71 to 99 it shows the remainder, for example 85 gives "15%
                // remaining". Exactly 100 reads "100% complete", and values above 100 leave the
                // text untouched.
                if (approxPerc <= 70) {
                    progressBarTv.setText(approxPerc + "% complete");
                }

                if (approxPerc >= 71 && approxPerc < 100) {
                    progressBarTv.setText((100 - approxPerc) + "% remaining");
                }

                if (approxPerc == 100){
                    progressBarTv.setText(approxPerc + "% complete");
                }

            }

        }
    }



    /**
     * Both bounds are inclusive: nextInt(max − min + 1) yields 0 to max − min, and adding min
     * shifts that, so randInt(1, 3) returns 1, 2 or 3.
     */
    private int randInt(int min, int max) {

        Random rand = new Random();

        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    /**
     * Maps a URL to a file in the app cache directory by replacing every slash with an underscore,
     * for example "a/b/c.png" becomes "a_b_c.png". The file may or may not exist.
     */
    private File getThumbnailCachedFile(String url) {
        String filename = url.replaceAll("/", "_");
        File file = new File(mContext.getCacheDir(), filename);
        return file;
    }

}
