package app.ui;

/**
 * A mutable int box, starting at 0, shared by reference.
 */
public final class ValueHolder {
    public int value = 0;
}
