/*
 * Shows a full-screen rating screen that greets the user by the first name stored in
 * application_settings. Once a star rating above zero is chosen, it slides in a panel of three
 * toggleable feedback options whose texts depend on the rating. Each option's ImageView tag holds
 * its state, "" for off and SELECTED for on, and setContentData clears all three whenever a
 * positive rating is set. Submitting with a non-zero rating calls sendFeedbackDataToServer, which
 * marks the feedback screen as done in feedback_store and joins the chosen option texts. It then
 * posts them with the rating, note, email and module id through a Retrofit instance handed over by
 * OAuthManager, and replaces this screen with InitializeDashboard. Decorative dots are scattered
 * over the name header using the screen size captured in onCreate.
 */
package telvelor.mastero;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import telvelor.mastero.helpers.ToastHelper;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.viewUtils.ratingbar.SimpleRatingBar;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UserFeedbackActivity extends AppCompatActivity {
    private static final String TAG = "UserFeedbackActivity";
    private static final String SELECTED = "selected";
    private SimpleRatingBar baseRatingBar;
    private TextView txtName;
    /**
     * Shared source of the random dot positions; it must be created before addBackgroundDots runs.
     */
    private Random commonRandom;
    private TextView txtInitial;
    private Bitmap bitmapOne, bitmapTwo, bitmapThree;
    /**
     * Display size in pixels, read once in onCreate; width bounds the dot X positions, a quarter
     * of height bounds their Y positions, and height is also the slide distance of the options
     * panel.
     */
    private int height, width;
    /**
     * Whole-star rating as text, null until the rating bar first reports a change; submission is
     * refused while it is null or "0".
     */
    private String ratingValue;
    private ImageView ivIconOne, ivIconTwo, ivIconThree;
    private TextView txtHeading, txtRate;
    private RelativeLayout rltFeedback, rltName;
    private TextView txtContentOne, txtContentTwo, txtContentThree;
    private LinearLayout lnrSubmit;
    private EditText edtThankNote;
    private Animation fadeInAnimation;
    /**
     * Module id sent with the feedback, taken from last_module_played in feedback_store, or "300"
     * when that key is absent.
     */
    private String moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_feedback);

        baseRatingBar = findViewById(R.id.rb_base);
        txtHeading = findViewById(R.id.txt_feedback_string);
        txtRate = findViewById(R.id.txt_rate);
        rltFeedback = findViewById(R.id.rlt_feedback);
        txtInitial = findViewById(R.id.txt_initial);
        txtName = findViewById(R.id.txt_name);
        ivIconOne = findViewById(R.id.iv_icon_one);
        ivIconTwo = findViewById(R.id.iv_icon_two);
        ivIconThree = findViewById(R.id.iv_icon_three);
        txtContentOne = findViewById(R.id.txt_option_one);
        txtContentTwo = findViewById(R.id.txt_option_two);
        txtContentThree = findViewById(R.id.txt_option_three);
        lnrSubmit = findViewById(R.id.lnr_submit);
        edtThankNote = findViewById(R.id.edt_thank_you_note);
        rltName = findViewById(R.id.rlt_name);

        // An empty tag marks an option as unselected; the click handlers only toggle when the tag
        // is "" or SELECTED, so these starting values are needed for the first click to do
        // anything.
        ivIconOne.setTag("");
        ivIconTwo.setTag("");
        ivIconThree.setTag("");


        commonRandom = new Random();
        // These sizes must be read before addBackgroundDots, which passes them to Random.nextInt;
        // a height under 4 gives a bound of zero and nextInt would throw.
        height = getWindowManager().getDefaultDisplay().getHeight();
        width = getWindowManager().getDefaultDisplay().getWidth();
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_slow);


        addBackgroundDots();

        SharedPreferences sharedPreferences = getSharedPreferences("application_settings", MODE_PRIVATE);
        String firstNameString = sharedPreferences.getString("first_name", "");
        // With a missing or empty name the initial falls back to the character with code zero, so
        // the initial view still receives a one-character string.
        char firstChar = (firstNameString != null && !firstNameString.isEmpty()) ? firstNameString.charAt(0) : 0x0;
        txtInitial.setText(firstChar + "");

        txtName.setText(firstNameString);

        //FETCH LAST MODULE ID
        SharedPreferences lastModuleIdSharedPrefs = getSharedPreferences("feedback_store", MODE_PRIVATE);
        String lastModuleIdString = lastModuleIdSharedPrefs.getString("last_module_played", null);
        if (lastModuleIdString != null) {
            moduleId = lastModuleIdString;
        }else {
            moduleId = "300";
        }


        //LISTENERS
        baseRatingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                Log.i(TAG, "rating: " + rating);
                // The float is truncated, so a rating of 3.5 is stored as "3" and a rating of 0.5
                // as "0", which submission treats as no rating.
                ratingValue = String.valueOf(((int) rating));
                // Any positive rating takes the labelled options path; zero takes the else branch,
                // which slides the panel away and restores the prompt.
                if (rating > 0) {
                    txtHeading.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams baseRtBarParam = (RelativeLayout.LayoutParams) baseRatingBar.getLayoutParams();
                    baseRtBarParam.topMargin = 10;
                    // Exact float comparisons mean only whole ratings get a label; for 2.5 the
                    // label is blanked while setContentData still receives 2 and shows the
                    // two-star options.
                    if (rating == 1) {
                        txtRate.setText("Very Poor");
                    } else if (rating == 2) {
                        txtRate.setText("Poor");
                    } else if (rating == 3) {
                        txtRate.setText("Average");
                    } else if (rating == 4) {
                        txtRate.setText("Good");
                    } else if (rating == 5) {
                        txtRate.setText("Excellent!");
                    } else {
                        txtRate.setText("");
                    }

                    // Runs on every positive rating change, so options selected under an earlier
                    // rating are cleared along with the texts.
                    setContentData(((int) rating));

                    // The slide-in only runs while the panel is hidden; moving from 3 to 4 stars
                    // just refreshes the texts in place.
                    if (rltFeedback.getVisibility() == View.GONE) {
                        RelativeLayout.LayoutParams txtRateParam = (RelativeLayout.LayoutParams) txtRate.getLayoutParams();
                        txtRateParam.topMargin = 30;

                        // Starts one screen height below and slides up to its laid-out position
                        // over 500 ms; the panel is switched to visible in onAnimationStart rather
                        // than beforehand.
                        final TranslateAnimation animate = new TranslateAnimation(
                                0,                 // fromXDelta
                                0,                 // toXDelta
                                height,  // fromYDelta
                                0);                // toYDelta
                        animate.setDuration(500);
                        animate.setFillAfter(false);
                        rltFeedback.startAnimation(animate);

                        animate.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                rltFeedback.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }


                } else {
                    // Zero rating: margins return to their larger values and the panel slides down
                    // by one screen height, with fillAfter holding it at the bottom until
                    // onAnimationEnd hides it.
                    RelativeLayout.LayoutParams txtRateParam = (RelativeLayout.LayoutParams) txtRate.getLayoutParams();
                    txtRateParam.topMargin = 70;
                    RelativeLayout.LayoutParams baseRtBarParam = (RelativeLayout.LayoutParams) baseRatingBar.getLayoutParams();
                    baseRtBarParam.topMargin = 20;
                    final TranslateAnimation animate = new TranslateAnimation(
                            0,                 // fromXDelta
                            0,                 // toXDelta
                            0,  // fromYDelta
                            height);                // toYDelta
                    animate.setDuration(500);
                    animate.setFillAfter(true);
                    rltFeedback.startAnimation(animate);
                    animate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Only after the panel is gone is the heading shown again and the rate
                            // text reset to the prompt, both faded in with the shared
                            // fadeInAnimation.
                            rltFeedback.setVisibility(View.GONE);
                            txtHeading.setVisibility(View.VISIBLE);
                            txtRate.setText(getString(R.string.feedback_rate));
                            txtHeading.startAnimation(fadeInAnimation);
                            txtRate.startAnimation(fadeInAnimation);
                            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            }
        });

        ivIconOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "imgv tag: " + ivIconOne.getTag());
                // Toggles the option: "" becomes SELECTED with the tick image, and SELECTED
                // returns to "" with the original icon; any other tag, including null, is ignored.
                // The other two handlers repeat this for their own icon.
                if (ivIconOne.getTag() != null && ivIconOne.getTag().equals("")) {
                    ivIconOne.setTag(SELECTED);
                    ivIconOne.setImageDrawable(getResources().getDrawable(R.drawable.img_feedback_tick));
                } else if (ivIconOne.getTag() != null && ivIconOne.getTag().equals(SELECTED)) {
                    ivIconOne.setTag("");
                    ivIconOne.setImageResource(R.drawable.icon_1);
                }

            }
        });
        ivIconTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "imgv tag: " + ivIconTwo.getTag());
                if (ivIconTwo.getTag() != null && ivIconTwo.getTag().equals("")) {
                    ivIconTwo.setTag(SELECTED);
                    ivIconTwo.setImageDrawable(getResources().getDrawable(R.drawable.img_feedback_tick));
                } else if (ivIconTwo.getTag() != null && ivIconTwo.getTag().equals(SELECTED)) {
                    ivIconTwo.setTag("");
                    ivIconTwo.setImageResource(R.drawable.icon_2);

                }
            }
        });
        ivIconThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "imgv tag: " + ivIconThree.getTag());
                if (ivIconThree.getTag() != null && ivIconThree.getTag().equals("")) {
                    ivIconThree.setTag(SELECTED);
                    ivIconThree.setImageDrawable(getResources().getDrawable(R.drawable.img_feedback_tick));
                } else if (ivIconThree.getTag() != null && ivIconThree.getTag().equals(SELECTED)) {
                    ivIconThree.setTag("");
                    ivIconThree.setImageResource(R.drawable.icon_3);
                }
            }
        });


        lnrSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Do submit
                if (ratingValue != null && !ratingValue.equals("0")) {
                    ToastHelper.getInstance().showToast(UserFeedbackActivity.this, "Success!", true);
                    sendFeedbackDataToServer();
                } else {
                    Toast.makeText(UserFeedbackActivity.this, R.string.please_select_rating, Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    private void sendFeedbackDataToServer() {
        // Declared final because the token listener below captures it; it collects the selected
        // option texts joined by commas.
        final StringBuilder contentString = new StringBuilder(50);

        //Stop showing the feedback screen.
        SharedPreferences sharedPreferencesFeedback = getSharedPreferences("feedback_store", MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before any network work, whatever the
        // outcome of the request.
        sharedPreferencesFeedback.edit().putBoolean("show_feedback_screen", false).commit();

        // Each selected option's text is trimmed and every whitespace character becomes an
        // underscore; a comma is added only when something precedes it. For example, options one
        // and three reading "Easy to learn" and "Games were fun" yield
        // "Easy_to_learn,Games_were_fun".
        if (ivIconOne.getTag() != null && ivIconOne.getTag().equals(SELECTED)) {
            Log.i(TAG, "content 1: " + txtContentOne.getText());
            contentString.append(txtContentOne.getText().toString().trim().replaceAll("\\s", "_"));
        }

        if (ivIconTwo.getTag() != null && ivIconTwo.getTag().equals(SELECTED)) {
            Log.i(TAG, "content 1: " + txtContentTwo.getText());
            if (contentString.toString().isEmpty()) {
                contentString.append(txtContentTwo.getText().toString().trim().replaceAll("\\s", "_"));
            } else {
                contentString.append("," + txtContentTwo.getText().toString().trim().replaceAll("\\s", "_"));
            }
        }

        if (ivIconThree.getTag() != null && ivIconThree.getTag().equals(SELECTED)) {
            Log.i(TAG, "content 1: " + txtContentThree.getText());
            if (contentString.toString().isEmpty()) {
                contentString.append(txtContentThree.getText().toString().trim().replaceAll("\\s", "_"));
            } else {
                contentString.append("," + txtContentThree.getText().toString().trim().replaceAll("\\s", "_"));
            }
        }

        // The request body is built only inside onSuccess, so the email and the note are read when
        // OAuthManager delivers the Retrofit instance, not when Submit is tapped.
        OnTokenReceivedListener listener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit retrofit) {
                Request request = retrofit.create(Request.class);

                JsonObject jobj = new JsonObject();
                jobj.addProperty("Email", getSharedPreferences("application_settings", MODE_PRIVATE)
                        .getString("email", ""));
                jobj.addProperty("module_id", moduleId);
                jobj.addProperty("icontext", contentString.toString());
                // Whitespace in the free-text note is replaced with underscores, the same encoding
                // used for icontext.
                jobj.addProperty("feedbackmessage", edtThankNote.getText().toString().trim().replaceAll("\\s", "_"));
                jobj.addProperty("rating", ratingValue);
                request.postFeedback(jobj).enqueue(new Callback<SaveDataResponse>() {
                    @Override
                    public void onResponse(Call<SaveDataResponse> call, Response<SaveDataResponse> response) {
                        // The server result is only logged, and only when a body was parsed.
                        SaveDataResponse saveDataResponse = response.body();
                        if (saveDataResponse != null) {
                            Log.d(TAG, saveDataResponse.getResult());
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveDataResponse> call, Throwable t) {

                    }
                });
            }

            @Override
            public void onFailure() {

            }
        };
        OAuthManager oAuthManager = new OAuthManager(UserFeedbackActivity.this, listener);
        oAuthManager.makeSecureRequest();

        // The dashboard is started right after makeSecureRequest is called, without waiting for
        // any of the listener callbacks defined above.
        startActivity(new Intent(UserFeedbackActivity.this, InitializeDashboard.class));
        finish();

    }

    private void addBackgroundDots() {
        // Adds 45 dots; indices 11 to 14, four in all, use circle_white and the remaining 41 use
        // circle_white_dashboard.
        for (int i = 0; i < 45; i++) {
            ImageView imageView = new ImageView(this);


            imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (i > 10 && i < 15) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.circle_white));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.circle_white_dashboard));
            }

            // X falls in 0 to width-1 pixels and Y in the top quarter, 0 to height/4-1; on a
            // 1080x1920 display that is 0..1079 and 0..479.
            imageView.setX(((float) (commonRandom.nextInt(width))));
            imageView.setY(((float) (commonRandom.nextInt(height / 4))));
            // Inserting at index 0 puts each dot beneath the header's existing children, so the
            // initial and the name draw over the dots.
            rltName.addView(imageView, 0);
        }

    }

    /**
     * Resets every option to its plain icon and empty tag before choosing texts, so a new rating
     * never carries over earlier selections. A value outside 1 to 5 matches no case and leaves the
     * previous texts in place.
     */
    private void setContentData(int ratingVal) {
        ivIconOne.setImageResource(R.drawable.icon_1);
        ivIconOne.setTag("");
        ivIconTwo.setImageResource(R.drawable.icon_2);
        ivIconTwo.setTag("");
        ivIconThree.setImageResource(R.drawable.icon_3);
        ivIconThree.setTag("");

        switch (ratingVal) {
            case 1:
                txtContentOne.setText(R.string.content_not_relevant);
                txtContentTwo.setText(R.string.didnt_learn_anything_new);
                txtContentThree.setText(R.string.games_boring);
                break;
            case 2:
                txtContentOne.setText(R.string.content_improved);
                txtContentTwo.setText(R.string.need_help_learning);
                txtContentThree.setText(R.string.games_more_exciting);
                break;
            case 3:
                txtContentOne.setText(R.string.content_useful);
                txtContentTwo.setText(R.string.easy_to_learn);
                txtContentThree.setText(R.string.games_made_learning_fun);
                break;
            case 4:
                txtContentOne.setText(R.string.content_relevant);
                txtContentTwo.setText(R.string.easy_to_remember);
                txtContentThree.setText(R.string.games_interesting);
                break;
            case 5:
                txtContentOne.setText(R.string.relevant_content);
                txtContentTwo.setText(R.string.remember_everything);
                txtContentThree.setText(R.string.games_addictive);
                break;
        }
    }
}
