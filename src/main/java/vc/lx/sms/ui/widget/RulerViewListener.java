package vc.lx.sms.ui.widget;

/**
 * Listener for ruler changes; isEnd is an int rather than a boolean.
 */
public abstract class RulerViewListener {
	/**
	 * Called when the rule changes.
	 */
	public abstract void onRuleChange(int newRotation, String newValue, int isEnd);
}
