package com.norvolor.qinqingbao.ui.photoview;

/**
 * 手势监听
 * 
 */
public interface OnGestureListener {

	/**
	 * 多点触控缩放事件
	 * 
	 * @param scaleFactor 缩放大小
	 * @param focusX 中心x坐标
	 * @param focusY 中心y坐标
	 */
	void onScale(float scaleFactor, float focusX, float focusY);

	/**
	 * 当发生拖拽时回调
	 * @param dx x轴的增加的数值
	 * @param dy y轴增加的数值
	 */
	void onDrag(float dx, float dy);

	/**
	 * @param startX 开始的x坐标
	 * @param startY 开始的y坐标
	 * @param velocityX x轴的速度
	 * @param velocityY y轴的速度
	 *            <p>
	 *            See
	 *            {@link android.widget.Scroller#fling(int, int, int, int, int, int, int, int)}
	 *            .
	 */
	void onFling(float startX, float startY, float velocityX, float velocityY);
}
