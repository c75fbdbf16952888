/*
 * Fills one list row per challenge with a title, a thumbnail, a "score/max" text and up to three
 * stars. The thumbnail is chosen from the challenge's type, design type and status. getView
 * decides between the locked, completed and open states from the status string. It hands the image
 * to setChallengeThumbnail or setChallengeCompleteThumbnail and the stars to setChallengeRating.
 * Row height comes from the width passed to the constructor.
 */
package telvelor.mastero.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import telvelor.mastero.R;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Module;

import java.util.ArrayList;

public class ChallengeListAdapter extends ArrayAdapter<Challenge> {

  private Context context;
  /**
   * getView reads width to size each row.
   */
  private int width,height;
  private String TAG = "ChallengeListAdapter";

  /**
   * This is the same list that is handed to the ArrayAdapter superclass, so getCount and getItem
   * see the items that getView reads by position.
   */
  private ArrayList<Challenge> challengeArrayList = new ArrayList<>();

  public ChallengeListAdapter(Context context, int resourceId, ArrayList<Challenge> challengeArrayList, final int width, final int height, final String email,
                              final Module module,final int levelId) {

    super(context, resourceId, challengeArrayList);
    this.context = context;
    this.challengeArrayList = challengeArrayList;
    this.width = width;
    this.height = height;

  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    Log.d(TAG,"Position "+ String.valueOf(position));

    final Challenge challengeObj = challengeArrayList.get(position);

    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Rows are inflated and filled in for each challenge; a recycled convertView is not reused, so
    // no content of the challenge it showed before is kept.
    if (challengeObj != null) {
      convertView = mInflater.inflate(R.layout.list_snippet_challenge_item, parent,false);


      TextView tvChallengeTitle =  convertView.findViewById(R.id.challenge_title);

      // Each row's height is a quarter of the width; for example, a width of 1080 gives 270.
      convertView.getLayoutParams().height = width/4;

      // This default title is replaced by the challenge name only when the status is present and
      // is not "Locked", so a null status keeps this text.
      tvChallengeTitle.setText("Challenge locked");

      ImageView thumbnail = (ImageView) convertView.findViewById(R.id.challenge_thumbnail);
      // Status strings are compared ignoring case. A "Completed" status picks the completed
      // artwork. Any other non-locked status uses the normal artwork, but only when a thumbnail
      // value is set; otherwise the image stays as inflated.
      if(challengeObj.getStatus()!=null && !challengeObj.getStatus().equalsIgnoreCase("Locked")){
        if (challengeObj.getStatus().equalsIgnoreCase("Completed")) {
          setChallengeCompleteThumbnail(challengeObj, thumbnail);
        } else {
          if(challengeObj.getThumbnail()!= null && !challengeObj.getThumbnail().equalsIgnoreCase("")){
            setChallengeThumbnail(challengeObj, thumbnail);
          }
        }

        tvChallengeTitle.setText(challengeObj.getName());

        tvChallengeTitle.setSelected(true);
      }

      TextView tvChallengeScore = (TextView) convertView.findViewById(R.id.challenge_score);

      // Both branches show "yourScore/maxscore". Stars are computed only when the max score is not
      // null and not the literal "0", which keeps that value out of setChallengeRating's division.
      if(challengeObj.getMaxscore() != null && !challengeObj.getMaxscore().equalsIgnoreCase("0")) {
        tvChallengeScore.setText(challengeObj.getYourScore()+"/"+challengeObj.getMaxscore());

        setChallengeRating(convertView, challengeObj);
      }else {
        tvChallengeScore.setText(challengeObj.getYourScore()+"/"+challengeObj.getMaxscore());

        View starsContainer = convertView.findViewById(R.id.stats_container_challenge);
        // INVISIBLE hides the stars but keeps their space, so these rows lay out like rows with
        // stars.
        starsContainer.setVisibility(View.INVISIBLE);
      }

      // This runs after the thumbnail code, so for a locked challenge the lock image is the one
      // shown.
      if(challengeObj.getStatus()!=null && challengeObj.getStatus().equalsIgnoreCase("Locked")){
        thumbnail.setImageResource(R.drawable.challenge_locked);
      }
    }

    // If the challenge at this position is null, the convertView passed in is returned unchanged.
    return convertView;
  }

  @Nullable
  @Override
  public Challenge getItem(int position) {
    return super.getItem(position);
  }

  @Override
  public int getCount() {
    return super.getCount();
  }

  @Override
  public int getItemViewType(int position) {
    return super.getItemViewType(position);
  }

  @Override
  public int getPosition(@Nullable Challenge item) {
    return super.getPosition(item);
  }

  @Override
  public long getItemId(int position) {
    return super.getItemId(position);
  }

  /**
   * Both scores are parsed from strings, so non-numeric text throws NumberFormatException. A
   * per-type offset (adaptivescore) is subtracted from both scores before the percentage is taken.
   * For example, TF with a max of 240 gives factor 2, an offset of 7*12*2 = 168 and a range of
   * 240-168 = 72. A score of 204 then becomes 36, and 36*100/72 = 50, which lights two stars.
   */
  private void setChallengeRating(View convertView, Challenge challengeObj) {

    int currentScore =  Integer.parseInt(challengeObj.getYourScore());
    int maxScore =  Integer.parseInt(challengeObj.getMaxscore());
    float percentage;
    int ratingScore;
    int ratingMaxScore;
    int adaptivescore = 0;

    Log.d(TAG,"current score : "+currentScore);

    Log.d(TAG,"max score : "+maxScore);

    // Only max scores of exactly 120, 240 or 360 map to factors 1, 2 and 3; any other max keeps
    // factor 1.
    int factor = 1;
    if(maxScore == 120)
      factor = 1;

    else if(maxScore == 240)
      factor = 2;

    else if(maxScore == 360)
      factor = 3;

    // Types other than TF, MRR and MCQ keep an offset of 0, so their percentage uses the raw
    // scores.
    if(challengeObj.getChallengeType().equalsIgnoreCase("TF")){

      adaptivescore = 7 * 12 * factor ;

    }else if(challengeObj.getChallengeType().equalsIgnoreCase("MRR")){

      adaptivescore = 11 * 8 * factor;

    }else if(challengeObj.getChallengeType().equalsIgnoreCase("MCQ")){

      adaptivescore = 9 * 10 * factor ;

    }

    ratingScore = currentScore - adaptivescore;
    ratingMaxScore = maxScore - adaptivescore;

    Log.d(TAG,"Rating score: "+ratingScore +" & Rating Max Score: "+ratingMaxScore);

    // dividing current score with maxScore to get percentage
     percentage = ratingScore*100/ratingMaxScore;

    // The division above is done in integer arithmetic before the result is assigned to the float,
    // so it truncates: 100*1/3 gives 33. For LA the offset result is discarded, so 30 of 60 gives
    // 50.
    if(challengeObj.getChallengeType().equalsIgnoreCase("LA")){
      percentage = currentScore*100/maxScore;
    }

    Log.d(TAG,"completion percentage : "+percentage);

    // Rows are freshly inflated, so stars not set here keep the layout's image. From 0 to 33 one
    // star is lit, but not with a score of 0. Above 33 up to 66 lights two, and above 66 up to 100
    // lights three. A percentage outside 0 to 100 lights none.
    if ((percentage>=0 && percentage <=33) && (currentScore!=0)){
      ((ImageView) convertView.findViewById(R.id.star_1_img)).setImageResource(R.drawable.challenge_star_full);
    }

    if ((percentage > 33 && percentage <= 66)){
      ((ImageView) convertView.findViewById(R.id.star_1_img)).setImageResource(R.drawable.challenge_star_full);
      ((ImageView) convertView.findViewById(R.id.star_2_img)).setImageResource(R.drawable.challenge_star_full);
    }

    if ((percentage > 66 && percentage <= 100)) {
      ((ImageView) convertView.findViewById(R.id.star_1_img)).setImageResource(R.drawable.challenge_star_full);
      ((ImageView) convertView.findViewById(R.id.star_2_img)).setImageResource(R.drawable.challenge_star_full);
      ((ImageView) convertView.findViewById(R.id.star_3_img)).setImageResource(R.drawable.challenge_star_full);

    }

  }

  /**
   * Matches the type with a case-sensitive String switch, unlike the equalsIgnoreCase checks
   * elsewhere, and a null type throws NullPointerException. Within a type, the design type picks
   * the artwork. Unmatched types fall back to rtp_wrong.
   */
  private void setChallengeThumbnail(Challenge challengeObj, ImageView thumbnail) {

    switch (challengeObj.getChallengeType()) {
      case "MRR":
        if(challengeObj.getDesigntype().equalsIgnoreCase("0"))
          thumbnail.setImageResource(R.drawable.challenge_popcorn_match);
        else if(challengeObj.getDesigntype().equalsIgnoreCase("1"))
          thumbnail.setImageResource(R.drawable.challenge_office_space);
        else {
          thumbnail.setImageResource(R.drawable.rtp_wrong);
        }
        break;
      case "MCQ":
        if(challengeObj.getDesigntype().equalsIgnoreCase("0"))
          thumbnail.setImageResource(R.drawable.challenge_space_rocks);
        else if(challengeObj.getDesigntype().equalsIgnoreCase("1"))
          thumbnail.setImageResource(R.drawable.challenge_balloon_pop);
        else if(challengeObj.getDesigntype().equalsIgnoreCase("2"))
          thumbnail.setImageResource(R.drawable.challenge_reveal_the_picture);
        else {
          thumbnail.setImageResource(R.drawable.rtp_wrong);
        }
        break;
      case "SCQ":
        // SCQ has no fallback here, so a design type other than 0 or 1 leaves the image as
        // inflated.
        if(challengeObj.getDesigntype().equalsIgnoreCase("0"))
          thumbnail.setImageResource(R.drawable.challenge_tiki_monkeys);
        else if(challengeObj.getDesigntype().equalsIgnoreCase("1"))
          thumbnail.setImageResource(R.drawable.challenge_star_arcadia);
        break;
      case "TF":
        if(challengeObj.getDesigntype().equalsIgnoreCase("0"))
          thumbnail.setImageResource(R.drawable.challenge_building_blocks);
        else if(challengeObj.getDesigntype().equalsIgnoreCase("1"))
          thumbnail.setImageResource(R.drawable.challenge_crazy_cars);
        else if(challengeObj.getDesigntype().equalsIgnoreCase("2"))
          thumbnail.setImageResource(R.drawable.challenge_tasty_truth);
        else {
          thumbnail.setImageResource(R.drawable.rtp_wrong);
        }
        break;
      case "MTRRV2":
        if(challengeObj.getDesigntype().equalsIgnoreCase("0"))
          thumbnail.setImageResource(R.drawable.challenge_learno_casino);
        else {
          thumbnail.setImageResource(R.drawable.rtp_wrong);
        }
        break;
      // LA uses one image whatever its design type.
      case "LA":
        thumbnail.setImageResource(R.drawable.challenge_learning_aid);
        break;
      default:
        thumbnail.setImageResource(R.drawable.rtp_wrong);
    }
  }

  /**
   * Uses the same type and design-type mapping as setChallengeThumbnail, but with the completed
   * artwork. Here SCQ also falls back to rtp_wrong for other design types.
   */
  private void setChallengeCompleteThumbnail(Challenge challengeObj, ImageView thumbnail) {

    switch (challengeObj.getChallengeType()) {
      case "MRR":
        if(challengeObj.getDesigntype().equalsIgnoreCase("0"))
          thumbnail.setImageResource(R.drawable.challenge_complete_popcorn_match);
        else if(challengeObj.getDesigntype().equalsIgnoreCase("1"))
          thumbnail.setImageResource(R.drawable.challenge_complete_office_space);
        else {
          thumbnail.setImageResource(R.drawable.rtp_wrong);
        }
        break;
      case "MCQ":
        if(challengeObj.getDesigntype().equalsIgnoreCase("0"))
          thumbnail.setImageResource(R.drawable.challenge_complete_space_rocks);
        else if(challengeObj.getDesigntype().equalsIgnoreCase("1"))
          thumbnail.setImageResource(R.drawable.challenge_complete_balloon_pop);
        else if(challengeObj.getDesigntype().equalsIgnoreCase("2"))
          thumbnail.setImageResource(R.drawable.challenge_rtp_complete);
        else {
          thumbnail.setImageResource(R.drawable.rtp_wrong);
        }
        break;
      case "SCQ":
        if(challengeObj.getDesigntype().equalsIgnoreCase("0"))
          thumbnail.setImageResource(R.drawable.challenge_complete_tiki_monkeys);
        else if(challengeObj.getDesigntype().equalsIgnoreCase("1"))
          thumbnail.setImageResource(R.drawable.challenge_complete_star_arcadia);
        else {
          thumbnail.setImageResource(R.drawable.rtp_wrong);
        }
        break;
      case "TF":
        if(challengeObj.getDesigntype().equalsIgnoreCase("0"))
          thumbnail.setImageResource(R.drawable.challenge_complete_building_blocks);
        else if(challengeObj.getDesigntype().equalsIgnoreCase("1"))
          thumbnail.setImageResource(R.drawable.challenge_complete_crazy_cars);
        else if(challengeObj.getDesigntype().equalsIgnoreCase("2"))
          thumbnail.setImageResource(R.drawable.challenge_complete_tasty_truth);
        else {
          thumbnail.setImageResource(R.drawable.rtp_wrong);
        }
        break;
      case "MTRRV2":
        if(challengeObj.getDesigntype().equalsIgnoreCase("0"))
          thumbnail.setImageResource(R.drawable.challenge_complete_learno_casino);
        else {
          thumbnail.setImageResource(R.drawable.rtp_wrong);
        }
        break;
      case "LA":
        thumbnail.setImageResource(R.drawable.challenge_complete_learning_aid);
        break;
      default:
        thumbnail.setImageResource(R.drawable.rtp_wrong);
    }
  }
}
