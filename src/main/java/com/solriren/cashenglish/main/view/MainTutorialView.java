/*
 * Builds a six-page, tap-through tutorial overlay in which each page is a full-size image with a
 * bold white caption at one shared height. Only the first page starts visible. A tap moves to the
 * next page by view id. A tap on the last page stores isCompleteMainTutorial through the shared
 * AppState preferences editor and removes the overlay from its parent, which must be a
 * RelativeLayout.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class MainTutorialView {
    private Context context;
    private LinearLayout.LayoutParams itemParams;
    private RelativeLayout.LayoutParams pageParams;
    private AppState settings = AppState.getInstance();
    private LinearLayout rootLayout;
    /**
     * Six pages. imageIds and textIds must each have at least six entries, or the loop fails part
     * way.
     */
    private RelativeLayout[] pages = new RelativeLayout[6];

    public MainTutorialView(Context context) {
        this.context = context;
    }



    /**
     * Returns the overlay root. It has to be placed in a RelativeLayout before the last tap,
     * because that tap casts the parent to RelativeLayout. A build exception is printed and the
     * partial root is returned.
     */
    public LinearLayout buildView() {
        pageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(pageParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        try {
            int[] imageIds = {
                    R.drawable.main_tutorial_0,
                    R.drawable.main_tutorial_1,
                    R.drawable.main_tutorial_2,
                    R.drawable.main_tutorial_3,
                    R.drawable.main_tutorial_4,
                    R.drawable.main_tutorial_5
            };
            int[] textIds = {
                    R.string.main_tutorial0,
                    R.string.main_tutorial1,
                    R.string.main_tutorial2,
                    R.string.main_tutorial3,
                    R.string.main_tutorial4,
                    R.string.main_tutorial5
            };

            // Each page is a RelativeLayout with its image underneath and its caption on top, and
            // the page index is used as its id.
            for(int i = 0; i < pages.length; i ++) {
                itemParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                pages[i] = new RelativeLayout(context);
                pages[i].setLayoutParams(itemParams);
                // The page index doubles as its view id, used to find the next page
                pages[i].setId(i);
                pages[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Any page other than the last one (index 5) hides itself and shows
                        // pages[id + 1].
                        if(id != pages.length - 1) {
                            v.setVisibility(View.GONE);
                            pages[id + 1].setVisibility(View.VISIBLE);
                        } else {
                            // The last tap commits the completion flag synchronously, detaches the
                            // overlay, and clears rootLayout.
                            settings.prefsEditor.putBoolean("isCompleteMainTutorial", true);
                            settings.prefsEditor.commit();
                            ((RelativeLayout)rootLayout.getParent()).removeView(
                                    rootLayout);
                            rootLayout = null;
                        }
                    }
                });
                rootLayout.addView(pages[i]);

                pageParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                ImageView image = new ImageView(context);
                image.setImageResource(imageIds[i]);
                image.setLayoutParams(pageParams);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                pages[i].addView(image);

                // Unlike the lottery tutorial, the caption wraps its content and sits at a fixed
                // scaleHeight(400) on every page, with no background box.
                pageParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                pageParams.leftMargin = AppUtils.scaleWidth(90);
                pageParams.rightMargin = AppUtils.scaleWidth(90);
                pageParams.topMargin = AppUtils.scaleHeight(400);
                TextView text = new TextView(context);
                text.setLayoutParams(pageParams);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(44));
                text.setText(context.getString(textIds[i]));
                text.setGravity(Gravity.CENTER);
                text.setTypeface(settings.typeface, Typeface.BOLD);
                text.setTextColor(0xffffffff);
                pages[i].addView(text);

                // Only page 0 starts visible, and the other five stay GONE until reached by taps.
                if(i != 0)
                    pages[i].setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootLayout;
    }

}
