/*
 * Holds one int constant naming a drawable resource, copied into callers at compile time.
 */
package ja.burhanrashid52.photoeditor;

public final class R$drawable {
    public static final int rounded_border_tv = 2131231093;
}
