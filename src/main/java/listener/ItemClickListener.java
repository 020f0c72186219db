package listener;

/**
 * Marks the screen that EditTextView (the text layer) reports to.
 */
public interface ItemClickListener {
}
