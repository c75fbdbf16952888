/*
 * Builds one ViewPager page per level, each holding a ListView of that level's challenges through
 * ChallengeListAdapter. Each page looks up its challenges in the level-to-list map, using the
 * level at the same position in levelArrayList. Tapping an open or completed challenge opens it
 * through Commons.initializeTitleScreen. A shared flag then blocks further opens until
 * resetClickBool is called.
 */
package telvelor.mastero.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import telvelor.mastero.Commons;
import telvelor.mastero.R;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Level;
import telvelor.mastero.models.modules.Module;

import java.util.ArrayList;
import java.util.HashMap;

public class ChallengePagerAdapter extends PagerAdapter {

  /**
   * This count is supplied separately from levelArrayList, which instantiateItem indexes by
   * position, so it must not exceed that list's size.
   */
  private int pageCount;
  private Context mContext;
  private HashMap<Level,ArrayList<Challenge>> listHashMap;
  private ArrayList<Level> levelArrayList = new ArrayList<>();
  private Module module;
  /**
   * Every page's click listener shares this flag: after one challenge is opened, taps on any page
   * are ignored until resetClickBool clears it.
   */
  private Boolean wasItemClicked = false;
  private int width;
  private int height;

  private String userEmail;

  public ChallengePagerAdapter(Context mContext,int pageCount, ArrayList<Level> levelArrayList,
                               HashMap<Level,ArrayList<Challenge>> listHashMap,
                               int width, int height, String email,
                               Module moduleObj) {
    this.mContext = mContext;
    this.levelArrayList = levelArrayList;
    this.pageCount = pageCount;
    this.listHashMap = listHashMap;
    this.width = width;
    this.height = height;
    this.userEmail = email;
    this.module = moduleObj;
  }

  @Override
  public int getCount() {
    return pageCount;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    // instantiateItem returns the page view itself as the key, so an identity comparison is
    // enough.
    return view == object;
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    //Inflate the page layout for this level
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View pageView = inflater.inflate(R.layout.layout_challenge_level_page, container, false);


    // The map lookup uses Level's equals and hashCode. A level with no entry gives null, and its
    // page then shows a list with no adapter.
    final ArrayList<Challenge> challengeArrayList = listHashMap.get(levelArrayList.get(position));

    final int levelId = levelArrayList.get(position).getId();

    ListView listView = (ListView) pageView.findViewById(R.id.root_list_view);

     if(challengeArrayList != null){
       ChallengeListAdapter challengeListAdapter = new ChallengeListAdapter(mContext, R.id.root_list_view,
           challengeArrayList,width,height,userEmail, module, levelId);

       listView.setAdapter(challengeListAdapter);
     }


    //Tag the page view with its position
    pageView.setTag(position);

    //Add View to the ViewContainer
    container.addView(pageView);

    Log.d("CPA", String.valueOf(position));
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


        if (!wasItemClicked && challengeArrayList !=null){
          // Here position is the tapped row in this page's list, not the page position it shadows.
          final Challenge challengeObj = challengeArrayList.get(position);

          if(challengeObj != null && challengeObj.getStatus()!=null){

            // Only "Completed" or "unlocked" (in any case) open the challenge. Other non-null
            // statuses show a toast, and a null status does nothing.
            if(challengeObj.getStatus().equalsIgnoreCase("Completed") || challengeObj.getStatus().equalsIgnoreCase("unlocked")){

              Commons.initializeTitleScreen(mContext,module,levelId,challengeObj);
              wasItemClicked = true;

            }else {
              Toast.makeText(mContext,mContext.getResources().getString(R.string.complete_prev_challenges),Toast.LENGTH_SHORT).show();
            }
          }
        }
      }
    });
    return pageView;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    container.removeView((View) object);
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  public void resetClickBool() {
    wasItemClicked = false;
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged, so
    // all pages are destroyed and rebuilt from the current data.
    return POSITION_NONE;
  }
}
