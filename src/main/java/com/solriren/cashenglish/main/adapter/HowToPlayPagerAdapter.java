/*
 * Supplies the pages of a six-step how-to-play tutorial to a ViewPager. Each page is inflated from
 * one layout, sized and styled in code through scaleWidth, and filled with the string and drawable
 * at the same index of the two id arrays. instantiateItem adds the page to the container and
 * returns the view itself as the page key. isViewFromObject then matches that key by identity, and
 * destroyItem removes the same view.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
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

public class HowToPlayPagerAdapter extends PagerAdapter {

    /**
     * Scratch layout params, reassigned for each view styled in instantiateItem; nothing reads
     * them between calls.
     */
    private LinearLayout.LayoutParams params;
    private AppState appState = AppState.getInstance();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Step texts and images are paired by index, so both arrays must keep the same length and
     * order, and at least as many entries as getCount.
     */
    private int stepTextIds[] = {R.string.how_to_play_step0, R.string.how_to_play_step1, R.string.how_to_play_step2
            , R.string.how_to_play_step3, R.string.how_to_play_step4, R.string.how_to_play_step5};
    private int stepImageIds[] = {R.drawable.how_tutorial_0, R.drawable.how_tutorial_6, R.drawable.how_tutorial_1
            , R.drawable.how_tutorial_2, R.drawable.how_tutorial_3, R.drawable.how_tutorial_4};

    public HowToPlayPagerAdapter(LayoutInflater inflater, Context context){
        this.context = context;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // Fixed page count; it must not exceed the array lengths because position indexes them
        // directly.
        return 6;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent, so the layout root gets no container layout params; the padding
        // and child params below set the page layout.
        RelativeLayout imageLayout = (RelativeLayout) inflater.inflate(R.layout.model_how_to_play, null);
        TextView descText;

        imageLayout.setPadding(0, 0, 0, scaleWidth(215));

        params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1070), AppUtils.scaleWidth(297));
        params.topMargin = scaleWidth(100);
        params.bottomMargin = scaleWidth(20);
        descText = (TextView) imageLayout.findViewById(R.id.desc_textView);
        descText.setLayoutParams(params);
        descText.setGravity(Gravity.CENTER);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(50));
        descText.setTypeface(appState.typeface);
        descText.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
        descText.setText(context.getResources().getString(stepTextIds[position]));
        descText.setPadding(scaleWidth(40), 0, scaleWidth(40), scaleWidth(60));

        params = new LinearLayout.LayoutParams(scaleWidth(565), scaleWidth(992));
        ImageView tutImg = (ImageView) imageLayout.findViewById(R.id.tutorial_imgView);
        tutImg.setLayoutParams(params);
        tutImg.setImageResource(stepImageIds[position]);

        // The page must be added to the container here, since the pager only receives the returned
        // key.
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
