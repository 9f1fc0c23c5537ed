// Stands in for the Android support library's DrawerLayout: a frame whose child with
// layout_gravity "start" is the drawer, shown over the content while open and closed at first.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	// Told onDrawerClosed when the drawer closes and onDrawerOpened when it opens.
	public interface DrawerListener {
		void onDrawerClosed(View drawerView);

		void onDrawerOpened(View drawerView);
	}

	private View drawer;
	private boolean open;
	private DrawerListener listener;
	private Drawable shadow;

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
			if ((Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
				drawer = child;
				drawer.setVisibility(GONE);
			}
		}
	}

	// The shadow drawn along the drawer's edge while it is open.
	public void setDrawerShadow(int drawableRes, int gravity) {
		shadow = getContext().getDrawable(drawableRes);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (open && shadow != null) {
			shadow.setBounds(drawer.getRight(), drawer.getTop(), drawer.getRight() + shadow.getIntrinsicWidth(), drawer.getBottom());
			shadow.draw(canvas);
		}
	}

	public void setDrawerListener(DrawerListener listener) {
		this.listener = listener;
	}

	// Closes the drawer.
	public void closeDrawer(View drawerView) {
		show(false);
	}

	public boolean isOpen() {
		return open;
	}

	public void toggle() {
		show(!open);
	}

	private void show(boolean open) {
		if (this.open == open) {
			return;
		}
		this.open = open;
		drawer.setVisibility(open ? VISIBLE : GONE);
		if (listener != null) {
			if (open) {
				listener.onDrawerOpened(drawer);
			} else {
				listener.onDrawerClosed(drawer);
			}
		}
	}
}
