/*
 * Checks that the promotion icon shown from JS is added to the activity's content view at the
 * given x and y and removed again on hide. The child count taken before showing locates the new
 * view at that index and shows that hide restores the count.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {

    @Test
    public void showsAndHidesThePromotionIcon() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();

        DouYinSDK.showCrossPromotion(10, 20);
        View icon = content.getChildAt(before);
        assertEquals(10f, icon.getX(), 0);
        assertEquals(20f, icon.getY(), 0);
        assertEquals(View.VISIBLE, icon.getVisibility());

        DouYinSDK.hideCrossPromotion();
        assertEquals(before, content.getChildCount());
    }
}
