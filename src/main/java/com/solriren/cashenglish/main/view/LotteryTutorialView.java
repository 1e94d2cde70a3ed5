/*
 * Builds a four-page, tap-through tutorial overlay in which each page is a full-size image with
 * one caption box placed at its own height. Only the first page starts visible. Each tap hides the
 * current page and shows the next one. A tap on the last page stores isCompleteLotteryTutorial
 * through the shared AppState preferences editor and removes the whole overlay from its parent.
 * That parent must be a RelativeLayout.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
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

public class LotteryTutorialView {
    private Context context;
    private LinearLayout.LayoutParams itemParams;
    private RelativeLayout.LayoutParams pageParams;
    private AppState settings = AppState.getInstance();
    private LinearLayout rootLayout;
    /**
     * The array length sets the page count, and the last index decides which page finishes the
     * tutorial. imageIds, textIds and textTopMargin need at least this many entries.
     */
    private RelativeLayout[] pages = new RelativeLayout[4];

    public LotteryTutorialView(Context context) {
        this.context = context;
    }



    /**
     * Returns the overlay root. The caller must add it to a RelativeLayout before the last page is
     * tapped, because the finishing tap casts the root's parent to RelativeLayout.
     */
    public LinearLayout buildView() {
        pageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(pageParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // Any exception while building is printed and the partly built root is still returned,
        // holding only the pages made before the failure.
        try {
            int[] imageIds = {
                    R.drawable.lottery_tutorial_0,
                    R.drawable.lottery_tutorial_1,
                    R.drawable.lottery_tutorial_2,
                    R.drawable.lottery_tutorial_3
            };
            int[] textIds = {
                    R.string.lottery_tutorial0,
                    R.string.lottery_tutorial1,
                    R.string.lottery_tutorial2,
                    R.string.lottery_tutorial3
            };
            // Caption top margins, one per page, passed through AppUtils.scaleHeight, while other
            // sizes use scaleWidth. For example, page 3's caption is placed at scaleHeight(1290).
            int[] textTopMargin = {
                    514, 826,
                    826, 1290
            };

            for(int i = 0; i < pages.length; i ++) {
                itemParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                pages[i] = new RelativeLayout(context);
                pages[i].setLayoutParams(itemParams);
                // The page index doubles as its view id, used to find the next page
                pages[i].setId(i);
                // One listener per page, all sharing the pages array and the rootLayout field.
                pages[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Page 0 tapped: it is hidden and pages[1] is shown. This repeats until
                        // the tap lands on page 3, the last index.
                        if(id != pages.length - 1) {
                            v.setVisibility(View.GONE);
                            pages[id + 1].setVisibility(View.VISIBLE);
                        } else {
                            // commit writes the flag synchronously before the overlay is removed.
                            settings.prefsEditor.putBoolean("isCompleteLotteryTutorial", true);
                            settings.prefsEditor.commit();
                            ((RelativeLayout)rootLayout.getParent()).removeView(
                                    rootLayout);
                            // Once cleared, the root is gone, and only another buildView call
                            // produces a new overlay.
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

                // The caption box has a fixed height of 243 scaled units and side margins of 90.
                // Longer text is limited to that box.
                pageParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        AppUtils.scaleWidth(243));
                pageParams.leftMargin = AppUtils.scaleWidth(90);
                pageParams.rightMargin = AppUtils.scaleWidth(90);
                pageParams.topMargin = AppUtils.scaleHeight(textTopMargin[i]);
                TextView text = new TextView(context);
                text.setLayoutParams(pageParams);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(44));
                text.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
                text.setText(context.getString(textIds[i]));
                text.setGravity(Gravity.CENTER);
                text.setPadding(
                        AppUtils.scaleWidth(40),
                        AppUtils.scaleWidth(40),
                        AppUtils.scaleWidth(40),
                        AppUtils.scaleWidth(40));
                text.setTypeface(settings.typeface);
                text.setBackgroundResource(R.drawable.tutorial_popup_bg);
                pages[i].addView(text);

                // Pages are stacked in a vertical layout with full height, so hiding every page
                // except the first keeps only one on screen.
                if(i != 0)
                    pages[i].setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootLayout;
    }

}
