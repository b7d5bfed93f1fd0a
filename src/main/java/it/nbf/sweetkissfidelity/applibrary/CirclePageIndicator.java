/*
 * Draws one dot per page of the attached ViewPager, centred in the view, with the current page
 * solid and the others outlined. setViewPager registers the view as a page-change listener whose
 * onPageSelected redraws it. Nothing is drawn until a pager with an adapter is attached.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a pager: one per page, the current page's dot filled with the fill colour.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.DKGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline is two density-independent pixels wide, converted to pixels with the screen
        // density.
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.DKGRAY);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        // Both paints get the colour, so the outlined dots match the filled one.
        strokePaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the previous pager stops its page changes from redrawing this view; the
        // new pager must not be null.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float radius = getResources().getDisplayMetrics().density * 4;
        float step = radius * 4;
        // With density 2 the radius is 8 px and the step 32 px, so three pages in a 200 px wide
        // view give left = (200 - 64) / 2 = 68 and centres at 68, 100 and 132.
        float left = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, y, radius, i == viewPager.getCurrentItem() ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection redraws; scrolling between pages leaves the dots unchanged until the
        // new page is selected.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
