/*
 * Shows four letter tiles in a 2×2 grid with entry and exit animations, plus an info overlay that
 * appears over a blurred copy of the tiles when they are tapped. createView builds two full-size
 * layers in one RelativeLayout: the tile layer, and the hidden comment layer above it. Tapping the
 * tiles calls showComment, which blurs a snapshot once, brings the overlay in and hides the tiles.
 * Tapping the overlay calls hideComment, which reverses this, and commentShown keeps the two calls
 * in step. Every animation method posts its work through rootLayout, so createView must have run
 * first.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class WordSlideView {
    private Context context;

    private AppState appState = AppState.getInstance();

    /**
     * Root that holds both layers; all animation work is posted to its message queue.
     */
    private RelativeLayout rootLayout;
    private LinearLayout wordContainer;
    private RelativeLayout commentLayout;
    private ImageView blurredImage;
    private TextView infoText;

    private LinearLayout.LayoutParams linearParams;
    private RelativeLayout.LayoutParams relativeParams;

    /**
     * Four tiles in reading order: top-left, top-right, bottom-left, bottom-right.
     */
    private LinearLayout[] wordSlides = new LinearLayout[4];

    /**
     * Set on the first showComment call, so the blur is computed only once per instance.
     */
    private boolean blurred = false;
    /**
     * True between showComment and hideComment; hideComment does nothing while it is false.
     */
    private boolean commentShown = false;

    public WordSlideView(Context context){ this.context = context; }

    public RelativeLayout createView(){

        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(relativeParams);
        // Clipping is turned off on the root, the word layer and the tile container so that tile
        // animations can draw outside their bounds.
        rootLayout.setClipChildren(false);

        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout wordLayout = new LinearLayout(context);
        wordLayout.setLayoutParams(relativeParams);
        wordLayout.setGravity(Gravity.CENTER);
        wordLayout.setOrientation(LinearLayout.VERTICAL);
        wordLayout.setClipChildren(false);
        rootLayout.addView(wordLayout);

        // The word layer is added before the comment layer, so the comment layer draws on top of
        // it.
        wordLayout.addView(createWordSlides());

        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout commentParentLayout = new LinearLayout(context);
        commentParentLayout.setLayoutParams(relativeParams);
        commentParentLayout.setGravity(Gravity.CENTER);
        commentParentLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(commentParentLayout);

        commentParentLayout.addView(createCommentLayout());

        return rootLayout;
    }

    private RelativeLayout createCommentLayout(){

        // layout params
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(738));
        // Height and top margin match the tile container's, so the blurred snapshot lines up with
        // the tiles.
        linearParams.topMargin = AppUtils.scaleHeight(90);

        // top layer
        commentLayout = new RelativeLayout(context);
        commentLayout.setLayoutParams(linearParams);
        // Starts invisible and is shown only by showComment.
        commentLayout.setVisibility(View.INVISIBLE);

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideComment();
            }
        });

        // transparent bg
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        blurredImage = new ImageView(context);
        blurredImage.setLayoutParams(relativeParams);
        // A low alpha keeps the blurred snapshot faint behind the white text.
        blurredImage.setAlpha(0.1f);
        blurredImage.setScaleType(ImageView.ScaleType.FIT_XY);
        commentLayout.addView(blurredImage);

        // info text
        relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(882), RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.leftMargin = AppUtils.scaleWidth(180);

        infoText = new TextView(context);
        infoText.setLayoutParams(relativeParams);
        infoText.setGravity(Gravity.CENTER_HORIZONTAL);
        infoText.setTextColor(Color.WHITE);
        infoText.setTypeface(appState.typeface);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));
        infoText.setLineSpacing(AppUtils.scaleWidth(48), 0.6f);
        infoText.setText(context.getString(R.string.game_info_text_1));
        commentLayout.addView(infoText);

        return commentLayout;
    }

    private LinearLayout createWordSlides(){
        // layout params
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(738));
        linearParams.topMargin = AppUtils.scaleHeight(90);

        // bg layer
        wordContainer = new LinearLayout(context);
        wordContainer.setLayoutParams(linearParams);
        // The drawing cache is enabled so showComment can read the container's rendered bitmap.
        wordContainer.setDrawingCacheEnabled(true);
        wordContainer.setClipChildren(false);
        wordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showComment();
            }
        });

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout contentContainer = new RelativeLayout(context);
        contentContainer.setLayoutParams(linearParams);
        wordContainer.addView(contentContainer);


        // word slides
        int[] wordImage = {R.drawable.alphabet_c, R.drawable.alphabet_a, R.drawable.alphabet_s, R.drawable.alphabet_h};
        int[] wordWidth = {102, 126, 87, 108};
        int[] wordHeight = {126, 120, 126, 120};

        for(int i=0; i< wordSlides.length; i++){
            relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(333), AppUtils.scaleWidth(345));
            // The column comes from i % 2 and the row from i / 2; for example, i = 3 gives left
            // 357 + 276 = 633 and top 369 × 1 = 369, in design units.
            relativeParams.leftMargin = (AppUtils.scaleWidth(357)*(i%2)) + AppUtils.scaleWidth(276);
            relativeParams.topMargin = AppUtils.scaleWidth(369)*(i/2);

            wordSlides[i] = new LinearLayout(context);
            wordSlides[i].setLayoutParams(relativeParams);
            wordSlides[i].setBackgroundResource(R.drawable.main_wordslide_word_bg);
            wordSlides[i].setGravity(Gravity.CENTER);
            // Tiles start invisible, and animateWords decides how they appear.
            wordSlides[i].setVisibility(View.INVISIBLE);

            contentContainer.addView(wordSlides[i]);

            // layout params
            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(wordWidth[i]), AppUtils.scaleWidth(wordHeight[i]));

            ImageView wordImageView = new ImageView(context);
            wordImageView.setLayoutParams(linearParams);
            wordImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            wordImageView.setImageResource(wordImage[i]);

            wordSlides[i].addView(wordImageView);
        }

        return wordContainer;
    }

    /**
     * When isFirst is true, each tile plays its own enable animation after 50 ms and its
     * visibility is not changed. Otherwise all tiles play the same animation, starting at the
     * resource's offset plus 600 ms plus 100 ms per tile, and are set visible; for example, tile 2
     * starts at the resource offset + 800 ms.
     */
    public void animateWords(boolean isFirst){
        if(isFirst){
            int[] animResource = {R.anim.main_wordslide_enable0, R.anim.main_wordslide_enable1, R.anim.main_wordslide_enable2, R.anim.main_wordslide_enable3};
            for(int i=0; i<wordSlides.length; i++){
                // Copy of the loop index for the posted Runnable.
                int finalI = i;
                // Each start is posted to the root's message queue and runs on the UI thread.
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        Animation wordAnim = AnimationUtils.loadAnimation(context, animResource[finalI]);
                        wordAnim.setStartOffset(50);
                        wordSlides[finalI].startAnimation(wordAnim);

                    }
                });
            }
        }else{
            for(int i=0; i<wordSlides.length; i++){
                int finalI = i;
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        Animation wordAnim = AnimationUtils.loadAnimation(context, R.anim.main_wordslide_first_enable);
                        wordAnim.setStartOffset(wordAnim.getStartOffset() + (100* finalI) + 600);
                        wordSlides[finalI].startAnimation(wordAnim);
                        wordSlides[finalI].setVisibility(View.VISIBLE);
                    }
                });
            }

        }
    }

    /**
     * Plays each tile's own disable animation; visibility is left unchanged.
     */
    public void resetWords(){
        int[] animResource = {R.anim.main_wordslide_disable0, R.anim.main_wordslide_disable1, R.anim.main_wordslide_disable2, R.anim.main_wordslide_disable3};
        for(int i=0; i<wordSlides.length; i++){
            int finalI = i;
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    Animation wordAnim = AnimationUtils.loadAnimation(context, animResource[finalI]);
                    wordSlides[finalI].startAnimation(wordAnim);
                }
            });
        }
    }

    /**
     * The first call blurs the tile snapshot twice at radius 25 and keeps the result in
     * blurredImage; later calls reuse that image.
     */
    private void showComment(){
        rootLayout.post(new Runnable() {
            @Override
            public void run() {

                if(!blurred){
                    // The flag is set before blurring, so a null result is not retried and the
                    // overlay shows without an image.
                    blurred = true;
                    Bitmap bitmapWithBlur = AppUtils.blurBitmap(context, wordContainer.getDrawingCache(), 25);
                    bitmapWithBlur = AppUtils.blurBitmap(context, bitmapWithBlur, 25);

                    if(bitmapWithBlur != null)
                        blurredImage.setImageBitmap(bitmapWithBlur);
                }

                commentShown = true;

                // show background
                Animation scaleAnim = AnimationUtils.loadAnimation(context, R.anim.show_comment);
                commentLayout.startAnimation(scaleAnim);
                // Visibility is set right after the animation starts so the overlay stays shown
                // when the animation ends.
                commentLayout.setVisibility(View.VISIBLE);

                // show text
                Animation alphaAnim = AnimationUtils.loadAnimation(context, R.anim.show_bottom_to_top);
                infoText.startAnimation(alphaAnim);

                Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.hide_comment);
                wordContainer.startAnimation(hideAnim);
                // The tiles are hidden while the overlay is up; hideComment makes them visible
                // again.
                wordContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Public, so callers can also close the overlay; the commentShown check makes extra calls do
     * nothing.
     */
    public void hideComment(){
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                if(commentShown){
                    // hide background
                    Animation scaleAnim = AnimationUtils.loadAnimation(context, R.anim.hide_comment);
                    commentLayout.startAnimation(scaleAnim);
                    commentLayout.setVisibility(View.INVISIBLE);

                    // show_comment is reused to bring the tiles back, matching the overlay's own
                    // entry animation.
                    Animation alphaAnim = AnimationUtils.loadAnimation(context, R.anim.show_comment);
                    wordContainer.startAnimation(alphaAnim);
                    wordContainer.setVisibility(View.VISIBLE);

                    commentShown = false;
                }
            }
        });
    }
}
