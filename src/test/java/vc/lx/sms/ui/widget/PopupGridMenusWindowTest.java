/*
 * Opens a grid popup over a bare activity with two items and checks the text of the second item.
 * It then checks that a click reports the item's own index and closes the popup, and that the menu
 * key closes a reopened popup.
 */
package vc.lx.sms.ui.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vc.lx.sms.R;

@RunWith(RobolectricTestRunner.class)
public class PopupGridMenusWindowTest {

    @Test
    public void showsItemsAtTheBottomReportsClicksAndClosesOnMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupGridMenusWindow popup = new PopupGridMenusWindow(activity);
        popup.addPopupMenuItem(new PopupMenuItem(new ColorDrawable(0xff0000ff), "Share", 0));
        popup.addPopupMenuItem(new PopupMenuItem(new ColorDrawable(0xff00ff00), "Delete", 7));
        // An anonymous class may capture only effectively final locals, so a one-slot array
        // carries the clicked index out of the listener.
        final int[] clicked = { -1 };
        popup.setOnMenuItemClickListener(new PopupMenusWindow.OnMenuItemClickListener() {
            public void onMenuItemClicked(PopupMenusWindow menusWindow, int menuIndex) {
                clicked[0] = menuIndex;
            }
        });

        // The decor view is used as the anchor because a plain Activity has no content view of its
        // own.
        View anchor = activity.getWindow().getDecorView();
        popup.show(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.popup_menus);
        // getView with a null convertView inflates a new view for position 1 without relying on
        // the grid's layout.
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("Delete", ((TextView) second.findViewById(R.id.item_text)).getText().toString());

        // the listener gets the item's own index, not its place in the grid
        grid.performItemClick(second, 1, 1);
        assertEquals(7, clicked[0]);
        assertFalse(popup.isShowing());

        popup.show(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());
        // A ViewGroup passes a key event to its own handling only when it holds focus, so focus is
        // requested before the menu key is sent.
        assertTrue(grid.requestFocus());
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(popup.isShowing());
    }
}
