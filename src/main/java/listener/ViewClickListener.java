package listener;

/**
 * Marks the screen that PaintingView (the sticker layer) reports to.
 */
public interface ViewClickListener {
}
