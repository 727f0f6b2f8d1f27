/*
 * Shows the popup menu as a grid of icon-and-title cells, filled by an inner adapter from the base
 * window's item list. The base show() calls populatePopupMenuItems only when items changed, then
 * onMeasureAndLayout, which measures the content at full screen width and records a y offset of
 * zero, then afterShow, which installs a MENU-key handler that dismisses the popup. Cell clicks go
 * through one shared listener that passes the item's mIndex to the installed
 * OnMenuItemClickListener and dismisses when dismiss-on-click is set.
 */
package vc.lx.sms.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vc.lx.sms.R;

/**
 * Implementation of PopupMenusWindow that displays a grid of menu items on the popup window.
 * Each menu item contains a label, and an image icon.
 */
public class PopupGridMenusWindow extends PopupMenusWindow {

  private GridView mGridView;

  public PopupGridMenusWindow(Context context) {
    super(context);
    setContentView(R.layout.popup_grid_menus_window);
    // This lookup must follow setContentView, since the grid only exists once the layout has been
    // inflated.
    mGridView = (GridView) getContentView().findViewById(R.id.popup_menus);
    mGridView.setFocusableInTouchMode(true);
  }

  @Override
  public void afterShow() {
    mGridView.setFocusable(true);
    mGridView.setOnKeyListener(null);
    // afterShow runs on every show, so each call replaces the previous key listener with a fresh
    // one.
    mGridView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the MENU key while the popup is showing is handled; its ACTION_DOWN is consumed,
        // while the matching ACTION_UP and all other keys return false and pass on.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (PopupGridMenusWindow.this.isShowing())) {
          // Tapping MENU button while popup menu is visible will dismiss
          // the popup menu
          if (event.getAction() == KeyEvent.ACTION_DOWN) {
            PopupGridMenusWindow.this.dismiss();
            result = true;
          }
        }
        return result;
      }
    });
  }

  @Override
  protected void onMeasureAndLayout(View anchor) {

    // Anchor view to follow the device screen width
    anchor.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Width is forced to exactly the screen width, and height is unconstrained so the grid reports
    // its natural height.
    anchor.measure(View.MeasureSpec.makeMeasureSpec(super.getScreenWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    // A y offset of zero places the popup flush with the screen bottom; without this call show()
    // throws IllegalStateException.
    setWidgetSpecs(0);
  }
  
  @Override
  protected void populatePopupMenuItems(List<PopupMenuItem> popupMenuItems) {
    PopupMenuItemsAdapter adapter = new PopupMenuItemsAdapter(popupMenuItems);
    mGridView.setAdapter(adapter);
    mGridView.setOnItemClickListener(mInternalItemClickListener);
  }

  @Override
  protected void prepareAnimationStyle() {
    setAnimationStyle(R.style.PopupWindow_Menu);
  }

  private class PopupMenuItemsAdapter extends BaseAdapter {
    List<PopupMenuItem> mPopupMenuItems;

    public PopupMenuItemsAdapter(List<PopupMenuItem> popupMenuItems) {
      this.mPopupMenuItems = popupMenuItems;
    }

    @Override
    public int getCount() {
      return mPopupMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
      return mPopupMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The id is the position; clicks report the item's mIndex.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View popupMenuItemView;
      // A recycled cell is reused as-is, and only its image and text are overwritten below.
      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing the grid as parent with attachToRoot false gives the cell grid layout params
        // without adding it yet.
        popupMenuItemView = inflater.inflate(R.layout.popup_window_menu_item, mGridView, false);
      }
      else {
        popupMenuItemView = convertView;
      }
      PopupMenuItem item = mPopupMenuItems.get(position);
      ImageView imageView = (ImageView) popupMenuItemView.findViewById(R.id.item_image);
      imageView.setBackgroundDrawable(item.mDrawable);
      TextView textView = (TextView) popupMenuItemView.findViewById(R.id.item_text);
      textView.setText(item.mTitle);
      return popupMenuItemView;
    }
  };

  private AdapterView.OnItemClickListener mInternalItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      try {
    	  OnMenuItemClickListener listener = PopupGridMenusWindow.this.getOnMenuItemClickListener();
        if (listener == null) {
          if (PopupGridMenusWindow.this.getDismissOnClick()) {
            // There is no OnMenuItemClickListener installed to handle
            // the click on menu item. Therefore, simply close the popup
            // menu
        	  PopupGridMenusWindow.this.dismiss();
          }
        }
        else {
        	// The reported value is the item's mIndex, not its position: an item at position 0
        	// with mIndex 7 reports 7.
        	listener.onMenuItemClicked(PopupGridMenusWindow.this,
        	    ((PopupMenuItem) parent.getItemAtPosition(position)).mIndex);
          if (PopupGridMenusWindow.this.getDismissOnClick()) {
            // Close the pop-up menu
        	  PopupGridMenusWindow.this.dismiss();
          }
        }
      } catch (Exception e) {
        // An exception from the listener is printed and swallowed, and the dismiss after it is
        // skipped.
        e.printStackTrace();
      }
    }
  };
  /**
   * 设置grid的列数量
   * @param nums
   */
  public void setNumColums(int nums){
	  // Centers cells within the grid before the column count changes.
	  mGridView.setGravity(Gravity.CENTER);
	  mGridView.setNumColumns(nums);
  }
}
