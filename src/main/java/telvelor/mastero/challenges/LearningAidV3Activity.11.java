package telvelor.mastero.challenges;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import telvelor.mastero.R;
import telvelor.mastero.VideoPlayerActivity;
import telvelor.mastero.ZoomImageActivity;
import telvelor.mastero.helpers.StringCheckHelper;
import telvelor.mastero.models.challengedata.learningaidv3.ClustercontentLA;
import telvelor.mastero.models.challengedata.learningaidv3.ContextdetailLA;

/**
 * Activity that builds learning-aid cards from ClustercontentLA data. Each card is a single
 * inflated master layout, with one template section inside it made visible.
 */
public class LearningAidV3Activity extends AppCompatActivity {

    /**
     * Log tag shared by the template-id and sub-template debug lines below.
     */
    private String TAG="LA3";

    /**
     * Switch between templates for contexts
     */
    private View templateEngine(ClustercontentLA la){
        // The view is inflated with a null parent, so layout params from the XML root are not
        // applied until the caller adds the returned view to a container.
        View view = getLayoutInflater().inflate(R.layout.learning_aid_context_master, null);
        view.setVisibility(View.VISIBLE);
        RelativeLayout root_rlt = view.findViewById(R.id.card_root_rlt);
        Button start_btn = view.findViewById(R.id.start_game_btn);
        // Any further context details in the list are ignored; this card always reflects entry 0.
        ContextdetailLA cl = la.getContextdetailLA().get(0);
        String template_id = cl.getLaTemplateid();
        String img_uri = cl.getImageicon();
        Log.e("templateId",template_id);
        Log.e("image url",img_uri);
        String subtemplate_id = cl.getLaSubtemplate();
        String fullScreen = cl.getFullscreen();
        String challengeType = la.getChallengetype();
        // With a null challenge type, no background colour is set and the card keeps whatever the
        // layout defines. A non-null type that is not listed falls back to the MCQ colour.
        if(challengeType!=null) {
            // The type is trimmed first, so " MCQ " still matches, but the match is case-sensitive
            // ("mcq" falls to the default).
            switch (challengeType.trim()) {
                case "MCQ":
                    root_rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.ila_mcq_background));

                    break;
                case "MTRR":
                    root_rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.ila_mtrr_background));

                    break;
                case "TF-II":
                    root_rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.ila_tf2_background_color));

                    break;
                case "MTRR-II":
                    root_rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.ila_mtrr2_tor_main));
                    break;
                default:
                    root_rlt.setBackgroundColor(ContextCompat.getColor(this, R.color.ila_mcq_background));
                    break;
            }
        }
        // The start button is hidden for every template. None of the branches below shows it
        // again.
        start_btn.setVisibility(View.GONE);
        // Each case makes only its own section visible. For an id outside "1"–"9", the view is
        // returned with only the background colour applied.
        switch (template_id){
            case "1":

                LinearLayout template_1_root_layoun = root_rlt.findViewById(R.id.template_id_1_root);
                template_1_root_layoun.setVisibility(View.VISIBLE);
                RelativeLayout template_1_image_container = template_1_root_layoun.findViewById(R.id.template_id_1_imagecontainer);
                TextView templlate_1_title = template_1_root_layoun.findViewById(R.id.template_id_1_title);
                TextView template_1_body_text_view = template_1_root_layoun.findViewById(R.id.template_id_1_body_text);
                // The first three children are captured in XML order before being detached. The
                // sub-template codes treat index 0 as I (image container), 1 as T (title) and 2 as
                // B (body), since "ITB" re-adds 0,1,2 unchanged.
                View[] views = new View[3];
                for(int i=0;i<=2;i++){
                    views[i] = template_1_root_layoun.getChildAt(i);
                }
                // All children are removed before re-adding, because a view that still has a
                // parent cannot be added again. Without this step, addView would throw.
                template_1_root_layoun.removeAllViews();
                Log.d(TAG," "+"Template id: "+template_id+" Sub template id "+subtemplate_id);

                // Each letter code lists the top-to-bottom order. For example, "TIB" re-adds
                // 1,0,2, putting the title above the image and the body last. For a code not
                // listed, nothing is re-added and the section stays empty. A null sub-template id
                // throws on trim().
                switch(subtemplate_id.trim()){
                    case "TIB":
                        template_1_root_layoun.addView(views[1]);
                        template_1_root_layoun.addView(views[0]);
                        template_1_root_layoun.addView(views[2]);
                        Log.d(TAG,"case 3");
                        break;
                    case "TBI":
                        template_1_root_layoun.addView(views[1]);
                        template_1_root_layoun.addView(views[2]);
                        template_1_root_layoun.addView(views[0]);
                        Log.d(TAG,"case 4");
                        break;
                    case "BTI":
                        template_1_root_layoun.addView(views[2]);
                        template_1_root_layoun.addView(views[1]);
                        template_1_root_layoun.addView(views[0]);
                        Log.d(TAG,"case 5");
                        break;
                    case "BIT":
                        template_1_root_layoun.addView(views[2]);
                        template_1_root_layoun.addView(views[0]);
                        template_1_root_layoun.addView(views[1]);
                        Log.d(TAG,"case 6");
                        break;
                    case "ITB":
                        template_1_root_layoun.addView(views[0]);
                        template_1_root_layoun.addView(views[1]);
                        template_1_root_layoun.addView(views[2]);
                        Log.d(TAG,"case 1");
                        break;
                    case "IBT":
                        template_1_root_layoun.addView(views[0]);
                        template_1_root_layoun.addView(views[2]);
                        template_1_root_layoun.addView(views[1]);
                        Log.d(TAG,"case 2");
                        break;
                }
                // A redraw is requested after the child order changes.
                template_1_root_layoun.invalidate();

                // The image is loaded only when the URL is non-empty. Otherwise the image view
                // keeps whatever the layout gives it.
                if(!StringCheckHelper.isStringNull(cl.getImageicon())){

                        Picasso.get().load(cl.getImageicon()).into((ImageView) template_1_image_container.findViewById(R.id.template_id_1_imageview));
                        // The zoom button appears only when the fullscreen flag equals "1",
                        // ignoring case. Any other value, or null, leaves it in its layout state.
                        if(fullScreen!=null&&fullScreen.equalsIgnoreCase("1")){
                            template_1_image_container.findViewById(R.id.zoom_button).setVisibility(View.VISIBLE);
                            template_1_image_container.findViewById(R.id.zoom_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener reads the URL from cl when tapped, and cl does
                                    // not change after this method runs.
                                    startActivity(ZoomImageActivity.getStartIntent(LearningAidV3Activity.this,cl.getImageicon()));
                                }
                            });
                        }


                }
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_1_title.setText(cl.getHeader());
                    // This sets uniform auto-size from 10 to 23 in steps of 1. The unit argument 1
                    // is TypedValue.COMPLEX_UNIT_DIP, so the sizes are dp, not sp.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_1_title, 10, 23, 1,1);
                    // A non-empty title colour only switches the text to white. The colour string
                    // itself is never parsed, so "#000000" still gives white.
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_1_title.setTextColor(Color.parseColor("#ffffff"));}
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        // Position values are trimmed and matched case-sensitively. An unknown
                        // value centres the title, the same as "center".
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_1_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_1_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_1_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_1_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_1_body_text_view.setText(cl.getContentbody());
                    // The body may shrink down to 1 dp, while titles stop at 10 dp. Long bodies
                    // therefore keep fitting where a title would overflow.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_1_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim()){
                            case "center":
                                template_1_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                // In templates 1 and 2, left and right are combined with CENTER,
                                // so the body is also centred vertically. In the other templates,
                                // left and right set only the horizontal side.
                                template_1_body_text_view.setGravity(Gravity.LEFT|Gravity.CENTER);
                                break;
                            case "right":
                                template_1_body_text_view.setGravity(Gravity.RIGHT|Gravity.CENTER);
                                break;
                            default:
                                template_1_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    // Like the title colour, any non-empty body colour just forces white text.
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_1_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            // Template 2 repeats template 1's I/T/B reordering against its own view ids. Changes
            // to one should be mirrored in the other.
            case "2":
                LinearLayout template_2_root_layoun = root_rlt.findViewById(R.id.template_id_2_root);
                template_2_root_layoun.setVisibility(View.VISIBLE);
                RelativeLayout template_2_image_container = template_2_root_layoun.findViewById(R.id.template_id_2_imagecontainer);
                TextView templlate_2_title = template_2_root_layoun.findViewById(R.id.template_id_2_title);
                TextView template_2_body_text_view = template_2_root_layoun.findViewById(R.id.template_id_2_body_text);
                View[] t2_views = new View[3];
                for(int i=0;i<=2;i++){
                    t2_views[i] = template_2_root_layoun.getChildAt(i);
                }
                template_2_root_layoun.removeAllViews();
                Log.d(TAG," "+"Template id: "+template_id+" Sub template id "+subtemplate_id);
                switch(subtemplate_id.trim()){
                    case "TIB":
                        template_2_root_layoun.addView(t2_views[1]);
                        template_2_root_layoun.addView(t2_views[0]);
                        template_2_root_layoun.addView(t2_views[2]);
                        Log.d(TAG,"case 3");
                        break;
                    case "TBI":
                        template_2_root_layoun.addView(t2_views[1]);
                        template_2_root_layoun.addView(t2_views[2]);
                        template_2_root_layoun.addView(t2_views[0]);
                        Log.d(TAG,"case 4");
                        break;
                    case "BTI":
                        template_2_root_layoun.addView(t2_views[2]);
                        template_2_root_layoun.addView(t2_views[1]);
                        template_2_root_layoun.addView(t2_views[0]);
                        Log.d(TAG,"case 5");
                        break;
                    case "BIT":
                        template_2_root_layoun.addView(t2_views[2]);
                        template_2_root_layoun.addView(t2_views[0]);
                        template_2_root_layoun.addView(t2_views[1]);
                        Log.d(TAG,"case 6");
                        break;
                    case "ITB":
                        template_2_root_layoun.addView(t2_views[0]);
                        template_2_root_layoun.addView(t2_views[1]);
                        template_2_root_layoun.addView(t2_views[2]);
                        Log.d(TAG,"case 1");
                        break;
                    case "IBT":
                        template_2_root_layoun.addView(t2_views[0]);
                        template_2_root_layoun.addView(t2_views[2]);
                        template_2_root_layoun.addView(t2_views[1]);
                        Log.d(TAG,"case 2");
                        break;
                }
                template_2_root_layoun.invalidate();
                if(!StringCheckHelper.isStringNull(cl.getImageicon())){

                    Picasso.get().load(cl.getImageicon()).into((ImageView) template_2_image_container.findViewById(R.id.template_id_2_imageview));
                    if(fullScreen!=null&&fullScreen.equalsIgnoreCase("1")){
                        // Template 2 uses its own zoom button id, zoom_button2. Sharing the
                        // template 1 id would make this lookup miss.
                        template_2_image_container.findViewById(R.id.zoom_button2).setVisibility(View.VISIBLE);
                        template_2_image_container.findViewById(R.id.zoom_button2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(ZoomImageActivity.getStartIntent(LearningAidV3Activity.this,cl.getImageicon()));
                            }
                        });
                    }

                }
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_2_title.setText(cl.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_2_title, 10, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_2_title.setTextColor(Color.parseColor("#ffffff"));}
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_2_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_2_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_2_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_2_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_2_body_text_view.setText(cl.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_2_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim()){
                            case "center":
                                template_2_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                template_2_body_text_view.setGravity(Gravity.LEFT|Gravity.CENTER);
                                break;
                            case "right":
                                template_2_body_text_view.setGravity(Gravity.RIGHT|Gravity.CENTER);
                                break;
                            default:
                                template_2_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_2_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            // Template 3 draws the image as a background behind a content layout of title and
            // body, so only T and B take part in the ordering.
            case "3":
                RelativeLayout template_3_root = root_rlt.findViewById(R.id.template_id_3_root);
                template_3_root.setVisibility(View.VISIBLE);
                LinearLayout template_3_root_layoun = root_rlt.findViewById(R.id.template_id_3_content);
                TextView templlate_3_title = template_3_root.findViewById(R.id.template_id_3_title);
                TextView template_3_body_text_view = template_3_root.findViewById(R.id.template_id_3_body_text);
                ImageView template_3_background = template_3_root.findViewById(R.id.template_id_3_background);
                // Three children are captured, but only indexes 0 and 1 are re-added. A third
                // child in the content layout would be dropped from the card.
                View[] t3_views = new View[3];
                for(int i=0;i<=2;i++){
                    t3_views[i] = template_3_root_layoun.getChildAt(i);
                }
                template_3_root_layoun.removeAllViews();
                Log.d(TAG," "+"Template id: "+template_id+" Sub template id "+subtemplate_id);

                // "TB" keeps the XML order and "BT" swaps it. Any other code leaves the content
                // layout empty.
                switch(subtemplate_id.trim()){
                    case "BT":
                        template_3_root_layoun.addView(t3_views[1]);
                        template_3_root_layoun.addView(t3_views[0]);
                        Log.d(TAG,"case 2");
                        break;
                    case "TB":
                        template_3_root_layoun.addView(t3_views[0]);
                        template_3_root_layoun.addView(t3_views[1]);
                        Log.d(TAG,"case 1");
                        break;
                }
                template_3_root_layoun.invalidate();
                if(!StringCheckHelper.isStringNull(cl.getImageicon())){
                    // Here the image fills the background view. This template has no zoom button.
                    Picasso.get().load(cl.getImageicon()).into(template_3_background);

                }
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_3_title.setText(cl.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_3_title, 10, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_3_title.setTextColor(Color.parseColor("#ffffff"));}
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_3_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_3_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_3_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_3_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_3_body_text_view.setText(cl.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_3_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim().trim()){
                            case "center":
                                template_3_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                template_3_body_text_view.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                template_3_body_text_view.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                template_3_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_3_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            // Template 4 swaps the image for a video block. Its codes use V for index 0, with T
            // and B as before, for example "TVB" → 1,0,2.
            case "4":
                Log.d(TAG,"TEMPLATE 4");
                LinearLayout template_4_root_layoun = root_rlt.findViewById(R.id.template_id_4_root);
                template_4_root_layoun.setVisibility(View.VISIBLE);
                RelativeLayout template_4_video_view = template_4_root_layoun.findViewById(R.id.template_id_4_videoview);
                ImageView template_4_thumbnail = template_4_video_view.findViewById(R.id.template_id_4_video_thumb);
                ImageView template_4_play_button = template_4_video_view.findViewById(R.id.template_id_4_play_btn);
                TextView templlate_4_title = template_4_root_layoun.findViewById(R.id.template_id_4_title);
                TextView template_4_body_text_view = template_4_root_layoun.findViewById(R.id.template_id_4_body_text);
                View[] t4_views = new View[3];
                for(int i=0;i<=2;i++){
                    t4_views[i] = template_4_root_layoun.getChildAt(i);
                }
                template_4_root_layoun.removeAllViews();
                Log.d(TAG," "+"Template id: "+template_id+" Sub template id "+subtemplate_id);
                switch(subtemplate_id.trim()){
                    case "TVB":
                        template_4_root_layoun.addView(t4_views[1]);
                        template_4_root_layoun.addView(t4_views[0]);
                        template_4_root_layoun.addView(t4_views[2]);
                        Log.d(TAG,"case 3");
                        break;
                    case "TBV":
                        template_4_root_layoun.addView(t4_views[1]);
                        template_4_root_layoun.addView(t4_views[2]);
                        template_4_root_layoun.addView(t4_views[0]);
                        Log.d(TAG,"case 4");
                        break;
                    case "BTV":
                        template_4_root_layoun.addView(t4_views[2]);
                        template_4_root_layoun.addView(t4_views[1]);
                        template_4_root_layoun.addView(t4_views[0]);
                        Log.d(TAG,"case 5");
                        break;
                    case "BVT":
                        template_4_root_layoun.addView(t4_views[2]);
                        template_4_root_layoun.addView(t4_views[0]);
                        template_4_root_layoun.addView(t4_views[1]);
                        Log.d(TAG,"case 6");
                        break;
                    case "VTB":
                        template_4_root_layoun.addView(t4_views[0]);
                        template_4_root_layoun.addView(t4_views[1]);
                        template_4_root_layoun.addView(t4_views[2]);
                        Log.d(TAG,"case 1");
                        break;
                    case "VBT":
                        template_4_root_layoun.addView(t4_views[0]);
                        template_4_root_layoun.addView(t4_views[2]);
                        template_4_root_layoun.addView(t4_views[1]);
                        Log.d(TAG,"case 2");
                        break;
                }
                template_4_root_layoun.invalidate();

                // When no thumbnail URL is given, a bundled drawable is loaded, so the video block
                // never stays blank.
                if(!StringCheckHelper.isStringNull(cl.getVideothumb())){
                    Picasso.get().load(cl.getVideothumb()).into(template_4_thumbnail);
                }
                else{

                    Picasso.get().load(R.drawable.asteroid_1).into(template_4_thumbnail);
                }
                if(!StringCheckHelper.isStringNull(cl.getVideopath())){
                    Log.e("contains youbute","you"+cl.getVideopath());
                    // The play button gets a listener only for paths that do not contain
                    // "youtube". For those paths, and for an empty path, tapping it does nothing
                    // from here.
                    if(!cl.getVideopath().contains("youtube")){
                        template_4_play_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // VideoPlayerActivity is started with the raw path from cl, read
                                // when the button is tapped.
                                startActivity(VideoPlayerActivity.getStartIntent(LearningAidV3Activity.this,cl.getVideopath()));
                            }
                        });
                    }

                }
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_4_title.setText(cl.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_4_title, 10, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_4_title.setTextColor(Color.parseColor("#ffffff"));}
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_4_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_4_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_4_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_4_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_4_body_text_view.setText(cl.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_4_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim()){
                            case "center":
                                template_4_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                template_4_body_text_view.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                template_4_body_text_view.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                template_4_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_4_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                // This is a second redraw request after text and gravity are set. The first one
                // follows the reordering.
                template_4_root_layoun.invalidate();
                break;
            // Template 5 has the same I/T/B ordering as templates 1 and 2, but no zoom button is
            // wired even when the fullscreen flag is "1".
            case "5":
                LinearLayout template_5_root_layoun = root_rlt.findViewById(R.id.template_id_5_root);
                template_5_root_layoun.setVisibility(View.VISIBLE);
                RelativeLayout template_5_image_container = template_5_root_layoun.findViewById(R.id.template_id_5_imagecontainer);
                TextView templlate_5_title = template_5_root_layoun.findViewById(R.id.template_id_5_title);
                TextView template_5_body_text_view = template_5_root_layoun.findViewById(R.id.template_id_5_body_text);
                View[] t5_views = new View[3];
                for(int i=0;i<=2;i++){
                    t5_views[i] = template_5_root_layoun.getChildAt(i);
                }
                template_5_root_layoun.removeAllViews();
                Log.d(TAG," "+"Template id: "+template_id+" Sub template id "+subtemplate_id);
                switch(subtemplate_id.trim()){
                    case "TIB":
                        template_5_root_layoun.addView(t5_views[1]);
                        template_5_root_layoun.addView(t5_views[0]);
                        template_5_root_layoun.addView(t5_views[2]);
                        Log.d(TAG,"case 3");
                        break;
                    case "TBI":
                        template_5_root_layoun.addView(t5_views[1]);
                        template_5_root_layoun.addView(t5_views[2]);
                        template_5_root_layoun.addView(t5_views[0]);
                        Log.d(TAG,"case 4");
                        break;
                    case "BTI":
                        template_5_root_layoun.addView(t5_views[2]);
                        template_5_root_layoun.addView(t5_views[1]);
                        template_5_root_layoun.addView(t5_views[0]);
                        Log.d(TAG,"case 5");
                        break;
                    case "BIT":
                        template_5_root_layoun.addView(t5_views[2]);
                        template_5_root_layoun.addView(t5_views[0]);
                        template_5_root_layoun.addView(t5_views[1]);
                        Log.d(TAG,"case 6");
                        break;
                    case "ITB":
                        template_5_root_layoun.addView(t5_views[0]);
                        template_5_root_layoun.addView(t5_views[1]);
                        template_5_root_layoun.addView(t5_views[2]);
                        Log.d(TAG,"case 1");
                        break;
                    case "IBT":
                        template_5_root_layoun.addView(t5_views[0]);
                        template_5_root_layoun.addView(t5_views[2]);
                        template_5_root_layoun.addView(t5_views[1]);
                        Log.d(TAG,"case 2");
                        break;
                }
                template_5_root_layoun.invalidate();
                if(!StringCheckHelper.isStringNull(cl.getImageicon())){

                    ImageView image = template_5_image_container.findViewById(R.id.template_id_5_imageview);
                    Picasso.get().load(cl.getImageicon()).into(image);

                }
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_5_title.setText(cl.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_5_title, 10, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_5_title.setTextColor(Color.parseColor("#ffffff"));}
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_5_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_5_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_5_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_5_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_5_body_text_view.setText(cl.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_5_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim()){
                            case "center":
                                template_5_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                template_5_body_text_view.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                template_5_body_text_view.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                template_5_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_5_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            // Template 6 is a title over a background image. The content body is not shown for
            // this template.
            case "6":
                RelativeLayout template_6_root = root_rlt.findViewById(R.id.template_id_6_root);
                template_6_root.setVisibility(View.VISIBLE);
                TextView templlate_6_title = template_6_root.findViewById(R.id.template_id_6_title);
                ImageView template_6_background = template_6_root.findViewById(R.id.template_id_6_background);
                if(!StringCheckHelper.isStringNull(cl.getImageicon())){
                    Picasso.get().load(cl.getImageicon()).into(template_6_background);

                }
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_6_title.setText(cl.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_6_title, 10, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_6_title.setTextColor(Color.parseColor("#ffffff"));}
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_6_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_6_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_6_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_6_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                break;
            // Template 7 is text only, with a title and body and no image or zoom.
            case "7":
                RelativeLayout template_7_root = root_rlt.findViewById(R.id.template_id_7_root);
                template_7_root.setVisibility(View.VISIBLE);
                TextView templlate_7_title = template_7_root.findViewById(R.id.template_id_7_title);
                TextView template_7_body_text_view = template_7_root.findViewById(R.id.template_id_7_body_text);
                if(!StringCheckHelper.isStringNull(cl.getHeader())){
                    templlate_7_title.setText(cl.getHeader());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            templlate_7_title, 10, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlecolor())){ templlate_7_title.setTextColor(Color.parseColor("#ffffff"));}
                    if(!StringCheckHelper.isStringNull(cl.getLaTitlehposition())){
                        switch(cl.getLaTitlehposition().trim()){
                            case "center":
                                templlate_7_title.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                templlate_7_title.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                templlate_7_title.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                templlate_7_title.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                }
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_7_body_text_view.setText(cl.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_7_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim()){
                            case "center":
                                template_7_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                template_7_body_text_view.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                template_7_body_text_view.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                template_7_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_7_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            // Template 8 shows only the body. The header and image fields are not used.
            case "8":
                RelativeLayout template_8_root = root_rlt.findViewById(R.id.template_id_8_root);
                template_8_root.setVisibility(View.VISIBLE);
                TextView template_8_body_text_view = template_8_root.findViewById(R.id.template_id_8_body_text);
                if(!StringCheckHelper.isStringNull(cl.getContentbody())){
                    template_8_body_text_view.setText(cl.getContentbody());
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            template_8_body_text_view, 1, 23, 1,1);
                    if(!StringCheckHelper.isStringNull(cl.getLaBodyhposition())){
                        switch(cl.getLaBodyhposition().trim().trim()){
                            case "center":
                                template_8_body_text_view.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                template_8_body_text_view.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                template_8_body_text_view.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                template_8_body_text_view.setGravity(Gravity.CENTER);
                                break;
                        }
                    }
                    if(!StringCheckHelper.isStringNull(cl.getLaBodycolor())){
                        template_8_body_text_view.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            // Template 9 is a single image. GIFs go through Glide so they animate, and everything
            // else goes through Picasso.
            case "9":
                RelativeLayout template_9_root = root_rlt.findViewById(R.id.template_id_9_root);
                template_9_root.setVisibility(View.VISIBLE);
                ImageView template_9_imageview = template_9_root.findViewById(R.id.template_id_9_imageview);
                // The URL is logged before the empty check, so this line also runs when no image
                // is set.
                Log.e("Image URL ",cl.getImageicon());
                if(!StringCheckHelper.isStringNull(cl.getImageicon())){
                    String name_str = cl.getImageicon();
                    // The extension is the text after the last dot. With no dot, lastIndexOf gives
                    // -1, so the +1 yields 0 and the whole string is compared. For example,
                    // "x/anim.GIF" gives "GIF", which matches, case-insensitively.
                    String file_name = name_str.substring(name_str.lastIndexOf(".")+1);
                    Log.e("image Type",file_name);
                    // The match uses the whole tail, so a URL with a query after the extension,
                    // like ".gif?v=2", is not treated as a GIF.
                    if(file_name.equalsIgnoreCase("gif")){
                        // GIFs are shown through Glide with no zoom button, whatever the
                        // fullscreen flag says.
                        Glide.with(LearningAidV3Activity.this)
                                .asGif()
                                .load(name_str)
                                .into(template_9_imageview);
                    }
                    else {
                        Picasso.get().load(cl.getImageicon()).into(template_9_imageview);
                        if(fullScreen!=null&&fullScreen.equalsIgnoreCase("1")){
                            // Template 9 uses the id zoom_button_2, which is distinct from
                            // template 2's zoom_button2. The two are easy to confuse when editing.
                            template_9_root.findViewById(R.id.zoom_button_2).setVisibility(View.VISIBLE);
                            template_9_root.findViewById(R.id.zoom_button_2).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(ZoomImageActivity.getStartIntent(LearningAidV3Activity.this,cl.getImageicon()));
                                }
                            });
                        }
                    }
                }
                break;


        }
        // The returned view still has no parent. The caller decides where the card is attached.
        return view;
    }

}
