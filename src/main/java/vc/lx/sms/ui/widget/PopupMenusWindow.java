package vc.lx.sms.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all implementation of PopupMenusWindow. The general idea is to encapsulate the
 * process of: • Creating a popup window
 * <p>
 * <li />Adding menu items to the popup window
 * <li />Display the menu items within the popup window
 * <p>
 * Inside show(View view) method, onMeasureAndLayout method will be called, which is implemented
 * by subclass. In this method, the subclass should call setWidgetSpecs() method in order
 * to set the y position of the widget.
 * <p>
 * The popup window's animation is set by implementing the abstract method
 * prepareAnimationStyle().
 */
public abstract class PopupMenusWindow extends PopupWindow {
  private Context mContext;
  /**
   * Items are kept here in insertion order and are the only source used to repopulate the subclass
   * view.
   */
  private ArrayList<PopupMenuItem> mPopupMenuItems = new ArrayList<PopupMenuItem>();
  /**
   * Bit set by setWidgetSpecs; show() checks it to enforce that subclasses call it.
   */
  private static final int MEASURE_AND_LAYOUT_DONE = 2;
  private int mPrivateFlags;
  private int mPopupY;
  private boolean mIsDirty;
  private int mScreenWidth;
  private int mScreenHeight;

  /**
   * Callback interface for an event when a menu item in the popup menu window is clicked.
   */
  public interface OnMenuItemClickListener {
    /**
     * Callback when the menu item is clicked
     * 
     * @param menusWindow
     *          The pop up menus window that contains the menu item
     * @param menuIndex
     *          The index associate with the menu item
     */
    void onMenuItemClicked(PopupMenusWindow menusWindow, int menuIndex);
  }

  /**
   * Listener to handle the click event on a pop up menu window.
   */
  private OnMenuItemClickListener mOnMenuItemClickListener;

  /**
   * Option to specify whether the pop up window is dismissed when a menu item is clicked. By default,
   * this option is set to true. If set to true, once the menu item is clicked, the pop up menu
   * disappears.
   */
  private boolean mDismissOnClick;

  /**
   * Constructor that takes a context
   * 
   * @param context
   *          Context that the pop up menu is running on
   */
  public PopupMenusWindow(Context context) {
    super(context);
    mContext = context;
    mDismissOnClick = true;
    setFocusable(true);
    setTouchable(true);
    setOutsideTouchable(true);
    setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
    setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    // Screen size is read once here, so it is not updated after a configuration change.
    mScreenWidth = wm.getDefaultDisplay().getWidth();
    mScreenHeight = wm.getDefaultDisplay().getHeight();
  }

  /**
   * Public method to enable user to add a menu item to the menu popup window. This method will set
   * isDirty flag to be true, which, during show, the popup menu items will be cleared, and then
   * populated again by calling populatePopupMenuItems().
   * 
   * @param popupMenu
   *          The menu item
   */
  public void addPopupMenuItem(PopupMenuItem popupMenu) {
    if (popupMenu != null) {
      this.mPopupMenuItems.add(popupMenu);
      // Marking dirty defers the rebuild to the next show, so several adds cost one repopulation.
      mIsDirty = true;
    }
  }

  /**
   * Method to perform any action after the pop up menu is shown. For example, having to add an
   * onKeyListener to the popup window.
   */
  abstract public void afterShow();

  /**
   * Public method to clear all the popup menu items.
   */
  public void clearAllPopupMenuItems() {
    // Clearing an already empty list leaves the dirty flag alone, avoiding a needless rebuild.
    if (!this.mPopupMenuItems.isEmpty()) {
      this.mPopupMenuItems.clear();
      mIsDirty = true;
    }
  }

  /**
   * Lets the subclass drop its old views; it is skipped when the list is empty, so an emptied menu
   * never calls the hook.
   */
  protected void clearPopupMenuItems() {
    if (!this.mPopupMenuItems.isEmpty()) {
      onClearPopupMenuItems();
    }
  }

  /**
   * Method to allow the subclass to perform its own way in clearing all the menu items inside the
   * pop up window.
   */
  protected void onClearPopupMenuItems() {};

  protected Context getContext() {
    return mContext;
  }

  public boolean getDismissOnClick() {
    return mDismissOnClick;
  }

  public PopupMenuItem getMenuItem(int i) {
    // A null or empty list yields null, but an out of range index on a non empty list still
    // throws.
    return mPopupMenuItems == null || mPopupMenuItems.size() == 0 ? null : mPopupMenuItems.get(i);
  }

  protected OnMenuItemClickListener getOnMenuItemClickListener() {
    return mOnMenuItemClickListener;
  }

  protected int getScreenHeight() {
    return mScreenHeight;
  }

  protected int getScreenWidth() {
    return mScreenWidth;
  }

  /**
   * Method to allow subclass to populate all the popup menu items within the layout.
   * 
   * @param quickActions
   *          List of menu items
   */
  protected abstract void populatePopupMenuItems(List<PopupMenuItem> quickActions);

  protected abstract void onMeasureAndLayout(View anchor);

  protected abstract void prepareAnimationStyle();

  public void setContentView(int layoutId) {
    LayoutInflater inflator = LayoutInflater.from(mContext);
    setContentView(inflator.inflate(layoutId, null));
  }

  public void setDismissOnClick(boolean dismissOnClick) {
    mDismissOnClick = dismissOnClick;
  }

  public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
    mOnMenuItemClickListener = onMenuItemClickListener;
  }

  /**
   * Must be called from onMeasureAndLayout; the flag is never reset, so after the first show it
   * stays set.
   */
  protected void setWidgetSpecs(int anchorY) {
    this.mPopupY = anchorY;
    this.mPrivateFlags |= MEASURE_AND_LAYOUT_DONE;
  }

  public void show(View anchor) {
    View contentView = getContentView();
    if (contentView == null) {
      throw new IllegalStateException(
          "You need to set the content view using the setContentView method");
    }

    // A background drawable is needed for outside touches and BACK to dismiss the popup; a
    // transparent colour keeps the layout's own look.
    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // Only a dirty list is rebuilt, but the flag is never cleared, so every later show repopulates
    // too.
    if (mIsDirty) {
      // clear the current popup menu items in the popup menu
      clearPopupMenuItems();
      populatePopupMenuItems(mPopupMenuItems);
    }

    // The content view, not the anchor argument, is what gets measured.
    onMeasureAndLayout(contentView);

    if ((mPrivateFlags & MEASURE_AND_LAYOUT_DONE) != MEASURE_AND_LAYOUT_DONE) {
      throw new IllegalStateException(
          "onMeasureAndLayout() did not set the widget specification by calling setWidgetSpecs()");
    }

    prepareAnimationStyle();
    // Show the popup menu at the bottom, offset by the y position set through setWidgetSpecs().
    showAtLocation(anchor, Gravity.BOTTOM, 0, mPopupY);
    afterShow();
  }


}
