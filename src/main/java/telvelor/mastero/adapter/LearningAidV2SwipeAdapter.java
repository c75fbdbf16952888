/*
 * Builds the pages of a vertical pager from a list of learning-aid items. Each page is inflated
 * and filled with up to four pieces of content (header text, video thumbnail, image, body text),
 * and each piece is sized from the shared page height. The item's sequence strings choose which of
 * four stacked frame containers each piece goes into, through a TreeMap sorted by sequence. Taps
 * on the proceed button, the video thumbnail and, when fullscreen is on, the image are forwarded
 * through LAInterfaceCallback. Helper methods build HTML snippets, configure a WebView and reduce
 * simple HTML to plain text.
 */
package telvelor.mastero.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import telvelor.mastero.R;
import telvelor.mastero.challenges.LearningAidV2Activity;
import telvelor.mastero.misc.ApplicationStartup;
import telvelor.mastero.viewUtils.learningaidv2.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LearningAidV2SwipeAdapter extends PagerAdapter {

    private static final String TAG = "La2SwipeAdapter";

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * The adapter's own list: setDataList copies the elements into it, so later edits to the
     * caller's list do not change the pages.
     */
    private List<LearningAidV2Activity.VdImages> vdImages;
    private LAInterfaceCallback laInterfaceCallback;
    /**
     * Reassigned on every instantiateItem call, so it holds the WebView of the most recently built
     * page, which is not necessarily the visible one; per-page code uses a captured local instead.
     */
    private WebView webView;
    private int width;
    /**
     * Usable page height. instantiateItem may replace a value of zero or less with width + 90 for
     * good, and lowers it only while building a page that has a proceed bar.
     */
    private int contentContainerHeight;
    private VerticalViewPager verticalViewPager;

    /**
     * The switch in instantiateItem compares item sequence numbers against these values, so
     * sequences 1, 2 and 3 pick the first three containers and any other value picks the fourth.
     */
    private static final int CLUSTER_CONTENT_HEADER_TYPE = 0;
    private static final int CLUSTER_CONTENT_VIDEO_TYPE = 1;
    private static final int CLUSTER_CONTENT_IMAGE_TYPE = 2;
    private static final int CLUSTER_CONTENT_BODY_TYPE = 3;

    public LearningAidV2SwipeAdapter(Context mContext, int width, int containerHeight, VerticalViewPager verticalViewPager) {
        this.mContext = mContext;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.width = width;
        // Keeps 10 px back from the given height; for example, 1000 leaves 990 for content.
        this.contentContainerHeight = containerHeight - 10;
        this.vdImages = new ArrayList<>();
        this.verticalViewPager = verticalViewPager;
    }

    /**
     * Does not call notifyDataSetChanged itself, so pages already built keep their old content
     * until the pager is told the data changed.
     */
    public void setDataList(List<LearningAidV2Activity.VdImages> vdImages) {
        this.vdImages.clear();
        this.vdImages.addAll(vdImages);
    }

    @Override
    public int getCount() {
        // Zero until setDataList has been given items, so the pager creates no pages before then.
        return vdImages.size();
    }

    public LAInterfaceCallback getLaInterfaceCallback() {
        return laInterfaceCallback;
    }

    public void setLaInterfaceCallback(LAInterfaceCallback laInterfaceCallback) {
        this.laInterfaceCallback = laInterfaceCallback;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check: instantiateItem returns the page root view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final LayoutInflater inflater = mLayoutInflater;
        // Not attached here, because the finished page is added to the container only at the end
        // of instantiateItem.
        final View contentView = inflater.inflate(R.layout.content_new, container, false);
        // The position tag is replaced with an empty string further down when the item has no card
        // id.
        contentView.setTag(position);

        RelativeLayout proceedRelativeLayout = contentView.findViewById(R.id.rlt_proceed);
        ImageButton proceedImageButton = contentView.findViewById(R.id.img_btn_proceed);
        TextView proceedTextView = contentView.findViewById(R.id.txt_proceed);
        CardView cardView = contentView.findViewById(R.id.cardView);
        LinearLayout rootHeader = contentView.findViewById(R.id.rlt_root);
        webView = contentView.findViewById(R.id.webview);

        webView.setTag(position + "");
        // Captures this page's WebView, because the field is overwritten when the next page is
        // built and the proceed click must pass the right one.
        final WebView pageWebView = webView;

        LinearLayout lnrClusterContentContainer = contentView.findViewById(R.id.lnr_cluster_content);

        // A fresh set of content views is inflated with no parent for every page, so no two pages
        // share views and each view can later be added to whichever container its sequence
        // selects.
        FrameLayout videoContentView = (FrameLayout) LayoutInflater.from(contentView.getContext()).inflate(R.layout.layout_cluster_content_video_view, null);
        FrameLayout imageContentView = (FrameLayout) LayoutInflater.from(contentView.getContext()).inflate(R.layout.layout_cluster_content_image_view, null);
        ImageView zoomIcon = imageContentView.findViewById(R.id.zoom_icon);
        TextView clusterContentHeaderView = (TextView) LayoutInflater.from(contentView.getContext()).inflate(R.layout.layout_cluster_content_header_view, null);
        TextView textViewContent = (TextView) LayoutInflater.from(contentView.getContext()).inflate(R.layout.layout_cluster_content_body_view, null);

        if (contentContainerHeight <= 0) {
            // A fallback for a missing height, derived from the width; for example, a width of 900
            // gives 990.
            contentContainerHeight = width + 90;
        }
        // Saved so that the temporary reduction for the proceed bar can be undone before
        // returning.
        final int baseContainerHeight = contentContainerHeight;

        LearningAidV2Activity.VdImages vdImage = vdImages.get(position);
        // Items with an empty card id become blank placeholder pages in the else branch.
        if (!vdImage.getCardId().isEmpty()) {
            Log.d("ccvafull", vdImage.getFullscreen());
            Log.d("ccvahead", vdImage.getHeader());
            if (vdImage.getChallengeType() != null && !vdImage.getChallengeType().isEmpty()) {
                // The proceed bar appears only for items that have a non-empty challenge type;
                // otherwise it is removed from layout and the full height stays available.
                proceedRelativeLayout.setVisibility(View.VISIBLE);
                // The field is reduced here for this page only and restored before returning.
                // For 990 the proceed bar takes 15% (148.5)
                // and the content keeps 841.
                int containerHeight = contentContainerHeight;
                double subObj = (double) containerHeight;
                double proceedRltHeight = (double) containerHeight;
                proceedRltHeight *= 0.15;
                contentContainerHeight = (int) (subObj - proceedRltHeight);
                // A done icon marks a challenge the user has already entered; otherwise an arrow
                // is shown.
                if (vdImage.isEnteredChallenge()) {
                    proceedImageButton.setImageResource(R.drawable.ic_la_done);
                } else {
                    proceedImageButton.setImageResource(R.drawable.ic_arrow);
                }
            } else {
                proceedRelativeLayout.setVisibility(View.GONE);
            }

            // Orders the pieces by their sequence number, ascending. A sequence of 0 leaves a
            // piece out, and two pieces with the same number keep only the one put later (body
            // beats image, which beats video, which beats header).
            TreeMap<Integer, View> map = new TreeMap<>();
            try {
                // A null or non-numeric sequence string throws, and the catch below skips the
                // header.
                int headerSeq = Integer.parseInt(vdImage.getHeaderSeq());
                if (headerSeq != 0) {
                    clusterContentHeaderView.setText(vdImage.getHeader());
                    map.put(headerSeq, clusterContentHeaderView);
                }
            } catch (NullPointerException | NumberFormatException e) {

            }

            ImageButton videoThumbnailButton = null;
            try {
                // NumberFormatException is an IllegalArgumentException, so a bad sequence string
                // skips the video here as well.
                int videoSeq = Integer.parseInt(vdImage.getVideoPathSeq());
                if (videoSeq != 0) {
                    videoThumbnailButton = videoContentView.findViewById(R.id.img_btn_video_thumbnail);
                    map.put(videoSeq, videoContentView);
                }
            } catch (NullPointerException | IllegalArgumentException ex) {
            }

            ImageView cardImageImageButton = null;
            try {
                int imageSeq = Integer.parseInt(vdImage.getImageIconSeq());
                if (imageSeq != 0) {
                    cardImageImageButton = imageContentView.findViewById(R.id.img_btn_card_image);
                    map.put(imageSeq, imageContentView);
                }
            } catch (NullPointerException | IllegalArgumentException ex) {
            }

            // plain text && plain text with middle image body
            try {
                int bodySeq = Integer.parseInt(vdImage.getContentSeq());
                if (bodySeq != 0) {

                    // Consumes move events so that drags on the body never reach the TextView's
                    // own handling, while taps and other events still pass through.
                    textViewContent.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                return true;
                            }
                            return false;
                        }
                    });

                    // Stops any nested scroll this view has in progress.
                    ViewCompat.stopNestedScroll(textViewContent);

                    // Consumes long presses, and long-click is then turned off, so the body text
                    // offers no long-press action.
                    textViewContent.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            return true;
                        }
                    });
                    textViewContent.setLongClickable(false);

                    // A null content body throws here and the catch leaves the body out of the
                    // page, even though the listeners above are already set.
                    String descriptionStr = vdImage.getContentBody().trim();
                    descriptionStr = stringFilter(descriptionStr);
                    Log.d("bodyContent", vdImage.getContentBody());
                    textViewContent.setText(descriptionStr);
                    // setTextSize with a single argument is in scaled pixels.
                    textViewContent.setTextSize(18);
                    map.put(bodySeq, textViewContent);
                }
            } catch (NullPointerException | NumberFormatException e) {

            }

            if (!map.isEmpty()) {
                // Set once a video has been placed, so a body that comes after it by sequence is
                // given less height.
                boolean hasVideo = false;
                for (Map.Entry<Integer, View> entry : map.entrySet()) {
                    final View contentItem = entry.getValue();

                    //bind value to different view
                    int seq = 0;
                    FrameLayout frameLayout;

                    if (entry.getKey() != null) {
                        seq = entry.getKey();
                        // For example, sequences 1 and 3: the first entry shows the first
                        // container and hides the other three, then the second entry shows the
                        // third container again, so the second and fourth stay hidden.
                        switch (seq) {
                            case CLUSTER_CONTENT_VIDEO_TYPE:
                                frameLayout = contentView.findViewById(R.id.frm_first_content_container);

                                // set up 4 container with corresponding  content
                                contentView.findViewById(R.id.frm_first_content_container).setVisibility(View.VISIBLE);
                                contentView.findViewById(R.id.frm_second_content_container).setVisibility(View.GONE);
                                contentView.findViewById(R.id.frm_third_content_container).setVisibility(View.GONE);
                                contentView.findViewById(R.id.frm_forth_content_container).setVisibility(View.GONE);

                                break;
                            case CLUSTER_CONTENT_IMAGE_TYPE:
                                frameLayout = contentView.findViewById(R.id.frm_second_content_container);

                                // set up 4 container with corresponding  content
                                contentView.findViewById(R.id.frm_second_content_container).setVisibility(View.VISIBLE);
                                contentView.findViewById(R.id.frm_third_content_container).setVisibility(View.GONE);
                                contentView.findViewById(R.id.frm_forth_content_container).setVisibility(View.GONE);

                                break;
                            case CLUSTER_CONTENT_BODY_TYPE:
                                frameLayout = contentView.findViewById(R.id.frm_third_content_container);

                                // set up 4 container with corresponding  content
                                contentView.findViewById(R.id.frm_third_content_container).setVisibility(View.VISIBLE);
                                contentView.findViewById(R.id.frm_forth_content_container).setVisibility(View.GONE);
                                break;
                            default:
                                frameLayout = contentView.findViewById(R.id.frm_forth_content_container);

                                // set up 4 container with corresponding  content
                                contentView.findViewById(R.id.frm_forth_content_container).setVisibility(View.VISIBLE);
                                break;
                        }

                        // The size is set on the target container's own layout params; the content
                        // view added below keeps its inflated params.
                        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();

                        // frame content is either the video box or the image box
                        if (contentItem instanceof FrameLayout) {
                            // Tells the video frame and the image frame apart by whether the
                            // thumbnail button is inside.
                            ImageButton videoImageButton = contentItem.findViewById(R.id.img_btn_video_thumbnail);
                            if (videoImageButton == null) {
                                // image fills the card when it is the only or the last item
                                if ((map.size() != 1) && !(map.lastKey().equals(entry.getKey()))) {
                                    // With a page height of 841, an image that is not last gets
                                    // (int)(841 × 0.2) = 168 px.
                                    layoutParams.height = (int) (contentContainerHeight * 0.2f);
                                } else {
                                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                }
                            } else {
                                // Video takes 60% of the page, for example (int)(841 × 0.6) = 504
                                // px.
                                layoutParams.height = (int) (contentContainerHeight * 0.6f);
                                hasVideo = true;
                            }
                        } else if (contentItem.getId() == R.id.txt_card_header) {
                            // The header is recognised by its view id and gets 20% of the height.
                            layoutParams.height = (int) (contentContainerHeight * 0.2f);
                        } else {
                            // body text fills the card when last, otherwise leaves room for a video

                            if (map.lastKey().equals(entry.getKey())) {
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            } else if (hasVideo) {
                                // With a page height of 841, a body that follows a video and is
                                // not last gets 336 px; without a video it gets 504 px.
                                layoutParams.height = (int) (contentContainerHeight * 0.4f);
                            } else {
                                layoutParams.height = (int) (contentContainerHeight * 0.6f);
                            }

                            // Runs once, just before the body is first drawn, and then sets the
                            // top padding of the body's container, with any negative value clamped
                            // to zero.
                            contentItem.getViewTreeObserver().addOnPreDrawListener(
                                    new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            int px = contentItem.getMeasuredHeight();
                                            pxToDp(px, mContext);
                                            int dp = (int) (pxToDp(0, mContext) * 1.25f);
                                            ViewParent viewParent = contentItem.getParent();
                                            if (viewParent != null && viewParent instanceof ViewGroup) {
                                                int tempvalue = 0;
                                                if (dp < 0) {
                                                    tempvalue = 0;
                                                } else {
                                                    tempvalue = dp;
                                                }
                                                ((ViewGroup) viewParent).setPadding(0, tempvalue, 0, 0);
                                            }
                                            // Remove after the first run so it doesn't fire forever
                                            contentItem.getViewTreeObserver().removeOnPreDrawListener(this);
                                            // Returning false cancels this draw pass so the frame
                                            // is redrawn with the new padding.
                                            return false;
                                        }
                                    });
                        }

                        // if just one content => set height for full content
                        if (map.size() == 1) {
                            // A single piece overrides every height chosen above and fills the
                            // card.
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        }

                        frameLayout.setLayoutParams(layoutParams);
                        // The pieces are added in ascending sequence order; two pieces that both
                        // fall into the default case end up together in the fourth container.
                        frameLayout.addView(contentItem);
                    }

                }

                if (videoThumbnailButton != null) {
                    try {

                        // Picasso rejects an empty path with IllegalArgumentException; the finally
                        // block still tags the thumbnail and sets its click listener in that case.
                        Picasso.get().load(vdImage.getVideoThumbnail()).into(videoThumbnailButton);
                    } catch (IllegalArgumentException ex) {
                    } finally {
                        // The click handler reads the video path back from this tag rather than
                        // from the item.
                        videoThumbnailButton.setTag(vdImage.getVideoPath());

                        videoThumbnailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Taps before a callback is set are ignored.
                                if (LearningAidV2SwipeAdapter.this.laInterfaceCallback != null) {
                                    Log.e("videourl", "video" + view.getTag());
                                    LearningAidV2SwipeAdapter.this.laInterfaceCallback.onClickPlayVideo((String) view.getTag());
                                }
                            }
                        });
                    }
                }

                if (cardImageImageButton != null) {
                    try {
                        // If Picasso rejects the path, the tag and the zoom setup below are
                        // skipped.
                        Picasso.get().load(vdImage.getImageIcon()).into(cardImageImageButton);
                        cardImageImageButton.setTag(vdImage.getImageIcon());

                        // Only "0" and "1" change the zoom icon; any other value leaves the icon
                        // as the layout inflates it and sets no click listener.
                        String zoomFullscreenValue = vdImage.getFullscreen(); //0 = off | 1 = on

                        if (zoomFullscreenValue.equalsIgnoreCase("0")) {
                            zoomIcon.setVisibility(View.GONE);
                        }

                        if (zoomFullscreenValue.equalsIgnoreCase("1")) {
                            zoomIcon.setVisibility(View.VISIBLE);
                            cardImageImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Also checks that the zoom icon is still visible at tap time,
                                    // so zoom opens only while the icon shows.
                                    if (LearningAidV2SwipeAdapter.this.laInterfaceCallback != null && zoomIcon.getVisibility() == View.VISIBLE) {
                                        LearningAidV2SwipeAdapter.this.laInterfaceCallback.onClickZoomImageContent((String) view.getTag());
                                    }
                                }
                            });
                        }
                    } catch (IllegalArgumentException ex) {

                    }

                }
            }
        } else {
            // Placeholder page: the empty tag replaces the position, and the card, header and
            // WebView are hidden but keep their space in the layout.
            contentView.setTag("");

            cardView.setVisibility(View.INVISIBLE);
            rootHeader.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }
        // Set for every page, placeholders included.
        proceedImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (laInterfaceCallback != null) {
                    // Passes the item at this position together with this page's WebView.
                    laInterfaceCallback.show(vdImages.get(position), proceedImageButton, pageWebView);
                }
            }
        });

        // Restores the height the proceed-bar branch may have lowered, so the next page starts
        // from the full value.
        contentContainerHeight = baseContainerHeight;
        container.addView(contentView);
        return contentView;
    }

    /**
     * For example, 10 dp at density 2.0 gives 20.0 px.
     */
    public static float dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    // converts pixels to dp using the horizontal screen density
    public static int pxToDp(int px, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, 320 px at an xdpi of 320 gives 320 / (320 / 160) = 160.
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.e(TAG, "destroyItem: " + position);
        // The cast requires the root of content_new, which instantiateItem returns as the key, to
        // be a CardView.
        container.removeView((CardView) object);
    }

    /**
     * Puts the URL into the src attribute of a full-size iframe inside a video div and returns the
     * HTML as a string.
     */
    private String getVideoUrlWithCss(String videoUrl) {
        StringBuilder strBuilder = null;
        if (strBuilder == null) {
            strBuilder = new StringBuilder();
        }
        strBuilder.append("<div class=\"la-video\" data-scope=\"video\">\n" +
                "<div id=\"iframe\">\n" +
                "<iframe id=\"video\" height=\"100%\" width=\"100%\" src=\"" + videoUrl + " " + "frameborder=\"0\" allowfullscreen=\"\"></iframe>\n" +
                "</div><div class=\"clear\">\n</div>\n" +
                "</div>");
        return strBuilder.toString();
    }

    /**
     * Wraps the given HTML in content divs with an inline 40px font and 20px left and top margins.
     */
    private String getContentWithStyle(String content) {
        StringBuilder strBuilder = null;
        if (strBuilder == null) {
            strBuilder = new StringBuilder();
        }

        strBuilder.append("<div class=\"la-content-container \">\n" +
                "<div class=\"la-prv-content\" data-scope=\"content\" style= \"font-size:40px;font-weight: 400; margin-left: 20px; margin-top:20px;\">" + "\n" +
                content + "<div class=\"clear\">" + "" +
                "</div>\n</div>\n</div>");
        return strBuilder.toString();
    }

    public VerticalViewPager getVerticalViewPager() {
        return verticalViewPager;
    }

    /**
     * Same drag-blocking rule as the body text: move events are consumed and all other events pass
     * to the WebView.
     */
    private void setTouchListenerForVideo(WebView webView) {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
    }

    private String getYoutubeVideoId(String videoUrl) {
        // The lookbehind matches any of several YouTube URL forms, plain or percent-encoded, and
        // the id runs up to the first #, &, ? or newline. For example, "youtu.be/abc123?t=5" gives
        // "abc123".
        Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
        Matcher matcher = pattern.matcher(videoUrl);
        if (matcher.find()) {
            return matcher.group();
        }
        // Returns an empty string when no known form matches.
        return "";
    }

    /**
     * Turns on JavaScript and wide-viewport overview mode, turns off zoom and scrollbars, and
     * prefers cached content over the network.
     */
    private void setWebViewClientOnWebview(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the shared loading spinner when a page finishes loading, unless the
                // activity reports that it is paused.
                if (!LearningAidV2Activity.isPause()) {
                    ApplicationStartup.spinnerStop();
                }
                super.onPageFinished(view, url);
            }
        });
    }


    /**
     * Strips a fixed set of tags and entities into plain text for a TextView. Order matters: &amp;
     * is replaced last, so "&amp;quot;" becomes "&quot;" and not a quote.
     */
    public String stringFilter(String string) {
        // The first replacement unwraps only paragraphs with no tags inside them, and &nbsp; is
        // deleted rather than turned into a space; for example, "<p>Hi&nbsp;there</p><br/>"
        // becomes "Hithere".
        String result = string
                .replaceAll("<p>([^<]*)</p>", "$1")
                .replaceAll("&#39;", "'")
                .replaceAll("&nbsp;", "")
                .replaceAll("<ul>", "")
                .replaceAll("</ul>", "")
                .replaceAll("<li>", "")
                .replaceAll("</li>", "")
                .replaceAll("<p>", "")
                .replaceAll("</p>", "")
                .replaceAll("<br>", "")
                .replaceAll("</br>", "")
                .replaceAll("<br />", "")
                .replaceAll("<br/>", "")
                .replaceAll("&ldquo;", "\"")
                .replaceAll("&quot;", "\"")
                .replaceAll("&hellip;", "...")
                .replaceAll("<br />", "")
                .replaceAll("<ol>", "")
                .replaceAll("</ol>", "")
                .replaceAll("<i>", "")
                .replaceAll("</i>", "")
                .replaceAll("<u>", "")
                .replaceAll("</u>", "")
                .replaceAll("<strong>", "")
                .replaceAll("</strong>", "")
                .replaceAll("<b>", "")
                .replaceAll("</b>", "")
                .replaceAll("&amp;", "&");
        return result;
    }

    /**
     * Receives the page events. show gets the page's item, its proceed button and that page's
     * WebView; the other two methods get the image URL or video path stored in the tapped view's
     * tag.
     */
    public interface LAInterfaceCallback {
        void show(LearningAidV2Activity.VdImages aidV2Images, ImageButton proceedImageButton, WebView webView);

        void onClickZoomImageContent(String imageUrl);

        void onClickPlayVideo(String url);
    }
}
