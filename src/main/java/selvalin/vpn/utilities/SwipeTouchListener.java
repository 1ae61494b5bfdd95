/*
 * Turns touch events into four swipe callbacks. onTouch hands each event to a GestureDetector,
 * whose fling handler picks the dominant axis and then the direction. The callbacks are empty, for
 * subclasses to override.
 */
package selvalin.vpn.utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector detector;

    public SwipeTouchListener (Context context){
        detector = new GestureDetector(context, new SwipeGestureListener());
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distance is in pixels and velocity in pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event keeps the detector receiving the rest of the
            // gesture, and without it no fling is reported.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;

            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // Ties go to the vertical branch. For example, diffX = -150, diffY = 40 and
                // velocityX = -800 pass both thresholds and call onSwipeLeft.
                if(Math.abs(diffX) > Math.abs(diffY)){ // right or left
                    if(Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD){
                        if(diffX > 0){
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else { // down or up
                    if(Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD){
                        // Screen y grows downward, so a positive diffY is a downward swipe.
                        if(diffY > 0){
                            onSwipeDown();
                        } else{
                            onSwipeUp();
                        }
                    }
                }
                // True is returned once the events are read, even when the swipe fell below the
                // thresholds. Only an exception gives false.
                result = true;
            } catch (Exception e){
                e.printStackTrace();
            }

            return result;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public void onSwipeRight(){

    }

    public void onSwipeLeft(){

    }

    public void onSwipeUp(){

    }

    public void onSwipeDown(){
        
    }
}
