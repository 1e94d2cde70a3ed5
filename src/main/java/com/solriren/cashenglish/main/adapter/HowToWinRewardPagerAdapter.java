/*
 * Supplies the seven pages of a reward tutorial to a ViewPager, each showing an image, a title and
 * a description. The page at a given position takes its image, title and description from the same
 * index of the three id arrays, so the arrays must stay aligned with getCount. Views are sized in
 * code through scaleWidth and share the typeface held by AppState. A page is its own key:
 * instantiateItem adds and returns the view, isViewFromObject compares by identity, and
 * destroyItem removes that same view.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import static com.solriren.cashenglish.util.AppUtils.scaleWidth;

public class HowToWinRewardPagerAdapter extends PagerAdapter {

    /**
     * Scratch params, rebuilt for each of the three child views in instantiateItem.
     */
    private LinearLayout.LayoutParams params;
    private AppState appState = AppState.getInstance();
    private Context context;
    private LayoutInflater inflater;
    private int titleTextIds[] = {R.string.how_to_win_reward_tutorial_title0, R.string.how_to_win_reward_tutorial_title1
            , R.string.how_to_win_reward_tutorial_title2, R.string.how_to_win_reward_tutorial_title3
            , R.string.how_to_win_reward_tutorial_title4, R.string.how_to_win_reward_tutorial_title5
            , R.string.how_to_win_reward_tutorial_title6};
    private int descTextIds[] = {R.string.how_to_win_reward_tutorial_desc0, R.string.how_to_win_reward_tutorial_desc1
            , R.string.how_to_win_reward_tutorial_desc2, R.string.how_to_win_reward_tutorial_desc3
            , R.string.how_to_win_reward_tutorial_desc4, R.string.how_to_win_reward_tutorial_desc5
            , R.string.how_to_win_reward_tutorial_desc6};
    private int imageIds[] = {R.drawable.how_win_tutorial_0, R.drawable.how_win_tutorial_1, R.drawable.how_win_tutorial_2
            , R.drawable.how_win_tutorial_3, R.drawable.how_win_tutorial_4, R.drawable.how_win_tutorial_5
            , R.drawable.how_win_tutorial_6};

    public HowToWinRewardPagerAdapter(LayoutInflater inflater, Context context){
        this.context = context;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // Matches the seven entries in each id array; a larger count would index past them.
        return 7;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No parent is passed to inflate, so no container layout params apply to the root; the
        // bottom padding and child params below set the page layout.
        RelativeLayout imageLayout = (RelativeLayout) inflater.inflate(R.layout.model_how_to_win_reward, null);
        ImageView tutImg;
        TextView titleText;
        TextView descText;

        imageLayout.setPadding(0, 0, 0, scaleWidth(215));

        params = new LinearLayout.LayoutParams(scaleWidth(796), scaleWidth(995));
        tutImg = (ImageView) imageLayout.findViewById(R.id.tutorial_imgView);
        tutImg.setLayoutParams(params);
        tutImg.setImageResource(imageIds[position]);

        // WRAP_CONTENT height lets a long title grow downward while the width stays fixed; the
        // side padding keeps text off the edges.
        params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1070), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = scaleWidth(90);
        titleText = (TextView) imageLayout.findViewById(R.id.title_textView);
        titleText.setLayoutParams(params);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(60));
        titleText.setTypeface(appState.typeface);
        titleText.setText(context.getResources().getString(titleTextIds[position]));
        titleText.setPadding(scaleWidth(40), 0, scaleWidth(40), 0);

        params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1070), LinearLayout.LayoutParams.WRAP_CONTENT);
        // Smaller top margin than the title's 90, so the description sits close under it.
        params.topMargin = scaleWidth(30);
        descText = (TextView) imageLayout.findViewById(R.id.desc_textView);
        descText.setLayoutParams(params);
        descText.setGravity(Gravity.CENTER);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(46));
        descText.setTypeface(appState.typeface);
        // Same index lookup as the title, through Context.getString rather than the Resources
        // object.
        descText.setText(context.getString(descTextIds[position]));
        descText.setPadding(scaleWidth(40), 0, scaleWidth(40), scaleWidth(60));

        container.addView(imageLayout);

        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
