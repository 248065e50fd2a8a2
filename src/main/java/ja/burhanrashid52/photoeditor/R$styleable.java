/*
 * Pairs a one-element int array with index 0, the array's only valid position.
 */
package ja.burhanrashid52.photoeditor;

public final class R$styleable {
    public static final int PhotoEditorView_photo_src = 0;
    public static final int[] PhotoEditorView = new int[]{2130969439};
}
