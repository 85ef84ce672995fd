/*
 * Stand-in for the ad SDK's banner view, so that the app builds and runs here: it loads no ad
 * and shows a plain grey box of the banner's size (such as "320x50", in dp) where the ad would be.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class DomobAdView extends View {

	private final int width;
	private final int height;

	/**
	 * publisherId and placementId are ignored here, while the real SDK uses them to request its
	 * ad.
	 */
	public DomobAdView(Context context, String publisherId, String placementId, String size) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		String[] sides = size.split("x");
		width = (int) (Integer.parseInt(sides[0]) * density);
		height = (int) (Integer.parseInt(sides[1]) * density);
		setBackgroundColor(Color.GRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
