/*
 * Builds a four-page tap-through tutorial; the last tap records that it was completed and starts
 * the word-slide screen. The pages are full-size children of a vertical LinearLayout, each a
 * background image with a text box over it. Only page 0 starts visible, and each tap hides the
 * current page and shows the next. The click handler finds its page by view id, so the ids must
 * equal the array indices. The finishing tap needs the layout's parent to be a RelativeLayout and
 * the context to be a SelectLevelActivity.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.SelectLevelActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class TutorialView {
    private Context context;

    private AppState appState = AppState.getInstance();

    private LinearLayout tutorialLayout;
    /**
     * The page count of 4 must match the lengths of imageId, stringId, topMargin and box_height.
     */
    private RelativeLayout[] pages = new RelativeLayout[4];

    private LinearLayout.LayoutParams linearParams;
    private RelativeLayout.LayoutParams relativeParams;

    public TutorialView(Context context){
        this.context = context;
    }

    public LinearLayout createView(){

        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tutorialLayout = new LinearLayout(context);
        tutorialLayout.setLayoutParams(relativeParams);
        tutorialLayout.setOrientation(LinearLayout.VERTICAL);

        int[] imageId = {R.drawable.wordslide_tutorial_0, R.drawable.wordslide_tutorial_1, R.drawable.wordslide_tutorial_2, R.drawable.wordslide_tutorial_3};
        int[] stringId = {R.string.wordslide_tutorial0, R.string.wordslide_tutorial1, R.string.wordslide_tutorial2, R.string.wordslide_tutorial3};

        // Per-page text box top margin and height in design units; all pages currently use the
        // same values.
        int[] topMargin = {100, 100, 100, 100};
        int[] box_height = {228, 228, 228, 228};

        for(int i=0; i<pages.length; i++){
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            pages[i] = new RelativeLayout(context);
            pages[i].setLayoutParams(linearParams);

            // The id equals the index so the listener can step to pages[id + 1].
            pages[i].setId(i);
            pages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    // Pages 0–2 advance; for example, tapping page 1 hides it and shows page 2. A
                    // tap on page 3 finishes the tutorial.
                    if(id != 3) {
                        view.setVisibility(View.GONE);
                        pages[id + 1].setVisibility(View.VISIBLE);
                    }else{

                        // commit writes the completion flag synchronously, before the view is
                        // removed.
                        appState.prefsEditor.putBoolean("isCompleteWordSlideTutorial", true);
                        appState.prefsEditor.commit();

                        ((RelativeLayout)tutorialLayout.getParent()).removeView(tutorialLayout);
                        // The field is cleared after removal, so createView must be called again
                        // to show the tutorial anew.
                        tutorialLayout = null;

                        ((SelectLevelActivity)context).startWordSlide(true);
                    }
                }
            });
            tutorialLayout.addView(pages[i]);

            // background
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageView bgImage = new ImageView(context);
            bgImage.setImageResource(imageId[i]);
            bgImage.setLayoutParams(relativeParams);
            bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
            pages[i].addView(bgImage);

            // textview
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(box_height[i]));
            relativeParams.leftMargin = AppUtils.scaleWidth(100);
            relativeParams.rightMargin = AppUtils.scaleWidth(100);
            relativeParams.topMargin = AppUtils.scaleHeight(topMargin[i]);
            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(44));
            text.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
            text.setBackgroundResource(R.drawable.tutorial_popup_bg);
            text.setLayoutParams(relativeParams);
            text.setText(context.getString(stringId[i]));
            text.setGravity(Gravity.CENTER);
            text.setPadding(AppUtils.scaleWidth(40),AppUtils.scaleWidth(40),AppUtils.scaleWidth(40),AppUtils.scaleWidth(40));
            text.setTypeface(appState.typeface);
            pages[i].addView(text);

            // Later pages are GONE, so they take no space in the vertical layout and page 0 fills
            // the screen.
            if(i != 0) pages[i].setVisibility(View.GONE);
        }

        return tutorialLayout;
    }
}
