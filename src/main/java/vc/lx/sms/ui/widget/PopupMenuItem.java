package vc.lx.sms.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Class for specifying each menu item in the popup menu. Each menu item can contain an image, or
 * title, or both. There is an index built into the menu item to allow the user of the popup window
 * to determine which menu item was clicked.
 */
public class PopupMenuItem {
  /**
   * Index used to identify the menu item in the popup menu
   */
  public int mIndex;

  /**
   * Drawable to display in the menu item as an image
   */
  public Drawable mDrawable;

  /**
   * Character sequence/text to display in the menu item
   */
  public CharSequence mTitle;

  /**
   * Constructor that takes the drawable resource id and the string resource id.
   * 
   * @param drawableResId
   *          The drawable resource id to be used as the image inside the menu item.
   * @param stringResId
   *          The string resource id to be used as the title of the menu item
   * @param index
   */
  public PopupMenuItem(Context context, int drawableResId, int stringResId, int index) {
    // Both resource lookups throw if an id is missing, so a bad id fails here rather than at
    // display time.
    super();
    this.mDrawable = context.getResources().getDrawable(drawableResId);
    this.mTitle = context.getResources().getString(stringResId);
    // mIndex is what the grid reports when this item is clicked.
    this.mIndex = index;
  }

  /**
   * Constructor that takes the drawable resource id and the title.
   * 
   * @param drawableResId
   *          The drawable resource id to be used as the image inside the menu item.
   * @param title
   *          The character sequence to be used as the title of the menu item
   * @param index
   */
  public PopupMenuItem(Context context, int drawableResId, CharSequence title, int index) {
    // The drawable is resolved now, while the title is kept as given and may be null.
    super();
    this.mDrawable = context.getResources().getDrawable(drawableResId);
    this.mTitle = title;
    this.mIndex = index;
  }

  /**
   * Constructor that takes the drawable object and the string resource id.
   * 
   * @param icon
   *          The drawable object to be used as the image inside the menu item.
   * @param stringResId
   *          The string resource id to be used as the title of the menu item
   * @param index
   */
  public PopupMenuItem(Context context, Drawable icon, int stringResId, int index) {
    // The icon is stored as given and may be null; getView then sets a null background.
    super();
    this.mDrawable = icon;
    this.mTitle = context.getResources().getString(stringResId);
    this.mIndex = index;
  }

  /**
   * Constructor that takes the drawable object and the title.
   * 
   * @param icon
   *          The drawable object to be used as the image inside the menu item.
   * @param title
   *          The character sequence to be used as the title of the menu item
   * @param index
   */
  public PopupMenuItem(Drawable icon, CharSequence title, int index) {
    // This is the only constructor that needs no Context, because nothing is resolved from
    // resources.
    super();
    this.mDrawable = icon;
    this.mTitle = title;
    this.mIndex = index;
  }

}
