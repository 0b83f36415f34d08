/*
 * Stand-in for an outside add-on loader that no package registry serves. TitleActivity calls
 * Mod(Activity) when it starts; this stand-in loads no add-ons and does nothing.
 */
package Hub;

import android.app.Activity;

public final class ModInitializer {
	public static void Mod(Activity activity) {
	}
}
