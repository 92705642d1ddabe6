package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ironsource.mobilcore.MobileCore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ConfigCheckTest extends SdkTestCase {

	/**
	 * Throws when the dialog has no view with that id or the view is not a TextView.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void refusedConfigShowsAuthAlertThenInstallDialog() throws Exception {
		sites.answerConfig = true;
		sites.addPromo("com.example.game", "Space Game", "Fly <b>far</b>", "N");
		start();
		assertFalse(YtUrlBuilder.isEnabled());
		assertAlert("Not authorised", "This app may not download videos.");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Space Game", text(dialog, 50000));
		// Markup in the description is shown as plain text: "Fly <b>far</b>" reads "Fly far".
		assertEquals("Fly far", text(dialog, 500015));
		assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(50002)).getDrawable()).getBitmap());
		// Showing the dialog raised the only promo's show count from 0 to 1.
		assertEquals(1, new AdFetcher().fetchAd().showCount);
		dialog.findViewById(500011).performClick();
		assertFalse(dialog.isShowing());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("http://config.example/promo/1.apk", install.getDataString());
	}

	@Test
	public void noInstallDialogWhenOnlyTheHostsOwnPromoIsStored() throws Exception {
		sites.answerConfig = true;
		sites.addPromo(activity.getPackageName(), "This App", "Itself", "N");
		start();
		// The same dialog object means the auth alert was the last dialog shown, so no promo
		// dialog followed it.
		assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
	}

	@Test
	public void appActionsShowInterstitialsAndTheLeastShownPromoAtTheSecond() throws Exception {
		sites.answerConfig = true;
		sites.addPromo("com.example.game", "Space Game", "Fly", "N");
		sites.addPromo("com.example.chess", "Chess", "Play", "N");
		start();
		AdManager ads = AdManager.getInstance(activity);
		ads.onAppAction(activity);
		ads.onAppAction(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The second action shows the least-shown stored promo, ordered by showCount then id,
		// which here is Chess.
		assertEquals("Chess", text(dialog, 50000));
		ads.onAppAction(activity);
		// One init, then two interstitials for three actions, because the second action showed the
		// promo instead.
		assertEquals(Arrays.asList("init YOUR_MOBILECORE_DEV_HASH", "interstitial", "interstitial"), MobileCore.requests);
		dialog.findViewById(500012).performClick();
		assertFalse(dialog.isShowing());
	}
}
