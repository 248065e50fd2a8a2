/*
 * Holds two int layout constants, compiled into any code that reads them.
 */
package ja.burhanrashid52.photoeditor;

public final class R$layout {
    public static final int view_photo_editor_image = 2131493077;
    public static final int view_photo_editor_text = 2131493078;
}
