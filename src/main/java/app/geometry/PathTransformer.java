/*
 * Abstract base for transforms that map a Bitmap2 through a matrix, given either as a Matrix2 or
 * as sixteen floats m11 to m44, and report failures as PathException. getInstance returns one
 * shared DefaultPathTransformer made when the class loads, and clampPoints is a checking helper
 * for subclasses.
 */
package app.geometry;

import app.error.PathException;

public abstract class PathTransformer {

	private static PathTransformer instance = new DefaultPathTransformer();

	public abstract Bitmap2 transformPath(Bitmap2 bitmap, int sx, int sy,
			Matrix2 m) throws PathException;

	public abstract Bitmap2 transformMatrix(Bitmap2 bitmap, int sx, int sy,
			float m11, float m12, float m13, float m14, float m21, float m22,
			float m23, float m24, float m31, float m32, float m33, float m34,
			float m41, float m42, float m43, float m44) throws PathException;

	/**
	 * points holds x,y pairs. It walks from the front, then from the back, while each pair has a
	 * coordinate on the one-pixel ring just outside the bitmap (-1, width or height). Such
	 * coordinates move to 0 or size-1, and each walk stops at the first pair with neither, so
	 * interior pairs go unchecked. With width and height 10, (-1,5),(3,4),(10,2) becomes
	 * (0,5),(3,4),(9,2). A walked pair lying further out throws outOfBounds.
	 */
	protected static void clampPoints(Bitmap2 bitmap, float[] points)
			throws PathException {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		boolean borderx = true;
		boolean bordery;

		for (int i = 0, len = points.length - 1; i < len && borderx; i += 2) {
			int x = (int) points[i];
			int y = (int) points[i + 1];

			if (x < -1 || x > width || y < -1 || y > height)
				throw PathException.outOfBounds();

			bordery = false;

			if (x == -1) {
				points[i] = 0;
				bordery = true;
			} else if (x == width) {
				points[i] = width - 1;
				bordery = true;
			} else
				borderx = false;

			if (y == -1) {
				points[i + 1] = 0;
				bordery = true;
			} else if (y == height) {
				points[i + 1] = height - 1;
				bordery = true;
			}

			if (bordery)
				borderx = true;
		}

		borderx = true;

		for (int i = points.length - 2; i >= 0 && borderx; i -= 2) {
			int x = (int) points[i];
			int y = (int) points[i + 1];

			if (x < -1 || x > width || y < -1 || y > height)
				throw PathException.outOfBounds();

			bordery = false;

			if (x == -1) {
				points[i] = 0;
				bordery = true;
			} else if (x == width) {
				points[i] = width - 1;
				bordery = true;
			} else
				borderx = false;

			if (y == -1) {
				points[i + 1] = 0;
				bordery = true;
			} else if (y == height) {
				points[i + 1] = height - 1;
				bordery = true;
			}

			if (bordery)
				borderx = true;
		}
	}

	public static PathTransformer getInstance() {
		return instance;
	}

}
