package listener;

/**
 * Marks the screen that DrawingView (the pen layer) reports to; DrawingView casts it to
 * DecorateActivity.
 */
public interface ItemSelectListener {
}
