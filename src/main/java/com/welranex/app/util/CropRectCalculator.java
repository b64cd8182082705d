/*
 * Finds where a bitmap lands in view coordinates when it is scaled to fit inside a crop box
 * centered in the view, keeping its aspect ratio, and writes that rectangle into the caller's
 * Rect.
 */
package com.welranex.app.util;

import android.graphics.Rect;

public class CropRectCalculator {

	public static void computeCropRect(int viewWidth, int viewHeight, int cropWidth, int cropHeight, int bitmapWidth, int bitmapHeight, Rect out_edge) {
		Logger.debug( viewWidth + "," + viewHeight+ ","
				+ cropWidth + "," + cropHeight
				+ "," + bitmapWidth + "," + bitmapHeight);
		int innerOutPaddingLeft = 0, innerOutPaddingTop = 0,
				innerBottomPadding = 0, innerRightPadding = 0;
		int outPaddingLeft = (viewWidth - cropWidth) / 2,
				outPaddingTop = (viewHeight - cropHeight) / 2;
		Logger.debug("outpadding:" + outPaddingLeft + "," + outPaddingTop );

		float percentHeight = (float) bitmapHeight / cropHeight;
		float percentWidth = (float) bitmapWidth / cropWidth;
		Logger.debug("percent:" + percentWidth + "," + percentHeight);
		// The axis with the larger bitmap-to-crop ratio fills the box, and the other axis is
		// padded evenly. Example: view 400x400, crop 200x100 and bitmap 1000x800 give ratios 5 and
		// 8, so each side is padded by 37 px and the Rect becomes 137,150,263,250.
		if (percentWidth > percentHeight) {// 水平方向贴边，上下留白
			float gap = cropHeight - (bitmapHeight / percentWidth);
			innerOutPaddingTop = (int) (gap / 2);
			innerBottomPadding = innerOutPaddingTop;
		} else {// 文档水平方向留白
			float gap = cropWidth - (bitmapWidth / percentHeight);
			innerOutPaddingLeft = (int) (gap / 2);
			innerRightPadding = innerOutPaddingLeft;
		}
		Logger.debug("pading inner:" + innerOutPaddingLeft + "," + innerOutPaddingTop);

		out_edge.left = outPaddingLeft
				+ innerOutPaddingLeft;
		out_edge.right = out_edge.left + (cropWidth - innerRightPadding
				- innerOutPaddingLeft);
		out_edge.top = outPaddingTop
				+ innerOutPaddingTop;
		out_edge.bottom = out_edge.top + (cropHeight - innerBottomPadding
				- innerOutPaddingTop);
		Logger.debug("restult:" + out_edge.left + ","
				+ out_edge.top + "," + out_edge.right + "," + out_edge.bottom);
	}
}
