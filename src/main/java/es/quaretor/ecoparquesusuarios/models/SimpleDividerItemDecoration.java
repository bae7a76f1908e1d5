/*
 * RecyclerView decoration that loads one drawable and paints it as a horizontal line beneath every
 * attached child. It does this in onDrawOver, after the items themselves have been drawn.
 */
package es.quaretor.ecoparquesusuarios.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import es.quaretor.ecoparquesusuarios.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
	private Drawable mDivider;
	public SimpleDividerItemDecoration(Context context) {
		if (context != null) {
			mDivider = context.getResources().getDrawable(R.drawable.line_divider);
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// The divider spans the parent's width minus its left and right padding.
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			// Divider sits just below each child's bottom margin
			int top = child.getBottom() + params.bottomMargin;
			// For example, with a child bottom of 200, a bottomMargin of 8 and a drawable height
			// of 2, the divider fills rows 208 to 210.
			int bottom = top + mDivider.getIntrinsicHeight();

			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}

	}
}
