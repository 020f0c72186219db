/*
 * Plain mutable record of one save size: its label, its ratio text, its pixel width and height,
 * and whether it is the chosen one.
 */
package imagesize;

/**
 * One save size: "W X H" label, its ratio text, and whether it is the saved choice.
 */
public class ImageSize {
    public String label;
    public String ratio;
    public int width;
    public int height;
    public boolean selected;
}
