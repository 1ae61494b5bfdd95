/*
 * Image view whose background is a looping frame animation built from 94 PNG assets, started while
 * the view is visible and stopped otherwise.
 */
package selvalin.vpn.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class AnimatedImageView extends AppCompatImageView {

    public AnimatedImageView(Context context) {
        super(context);
        buildAnimation();
    }

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildAnimation();
    }

    public AnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildAnimation();
    }

    private void buildAnimation(){
        // At 94 frames of 35 ms each, one cycle lasts about 3.29 seconds. Frame names run from
        // location1.png to location94.png with no zero padding.
        int animCount = 94;
        AnimationDrawable animation = new AnimationDrawable();
        for (int a = 1; a <= animCount; a++) {
            String animName = "location_anim/location" + a + ".png";
            Drawable frame = loadAssetDrawable(animName);
            animation.addFrame(frame, 35);
        }
        // The animation is the background, not the image source, and it does not start until
        // visibility is reported VISIBLE.
        setBackgroundDrawable(animation);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility value belongs to changedView, which may be this view or an ancestor. The
        // null check skips the cast when no background is set.
        if (getBackground() != null) {
            if (visibility == VISIBLE) {
                ((AnimationDrawable) getBackground()).start();
            } else {
                ((AnimationDrawable) getBackground()).stop();
            }
        }
    }

    /**
     * Returns null when the asset cannot be opened or decoded, after printing the exception.
     */
    public Drawable loadAssetDrawable(String fn) {
        Drawable drawable = null;
        try {
            InputStream ims = getContext().getAssets().open(fn);
            drawable = Drawable.createFromStream(ims, null);
            ims.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }
}
