package app.callbacks;

/**
 * Width comes before height for both the new and old sizes.
 */
public interface OnSizeChangedListener {

	/**
	 * Called with the new and the previous size.
	 */
	void onSizeChanged(int w, int h, int oldw, int oldh);
}
