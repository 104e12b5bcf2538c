/*
 * Plays the AIR runtime's role for the extension: it builds a context with an Activity, invokes
 * extension functions by name and prints the status events the context collects. An interstitial
 * round is closed with the popup's Close button and a rewarded round with the back key. The
 * printed field marks how many status events are already shown, so each event prints once and
 * waitFor only looks at events that came after the last print.
 */
package com.tordetec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.tordetec.nativeExtensions.appsponsorsdk.TordeTecExtension;

import bidserver.BidServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Does the AIR runtime's part for the extension: creates its context with an Activity, calls its
 * functions by name and prints the status events it dispatches. Run on Robolectric as the device,
 * against the bid server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AirExtensionExample {

    private FREContext context;
    /**
     * Index of the first status event not yet printed; it only grows.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        BidServer bidServer = new BidServer();
        bidServer.useAsProxy();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new TordeTecExtension().createContext(null);
        context.setActivity(activity);

        System.out.println("-- interstitial");
        call("init", FREObject.newObject("zone-1"));
        call("setCountry", FREObject.newObject("US"));
        call("setKeywords", FREObject.newObject("games,puzzle"));
        call("load");
        waitFor("interstitialCached");
        System.out.println("isReady: " + call("isReady").getAsBool());
        call("presentAd");
        printEvents();
        ViewGroup popup = popupLayout();
        // The popup layout holds the Close button at index 0 and the web view at index 1;
        // Robolectric's web view shadow keeps the HTML last loaded into it.
        System.out.println("popup shows: " + shadowOf((WebView) popup.getChildAt(1)).getLastLoadDataWithBaseURL().data);
        Button close = (Button) popup.getChildAt(0);
        System.out.println("tap \"" + close.getText() + "\"");
        close.performClick();
        printEvents();
        System.out.println("isReady: " + call("isReady").getAsBool());

        System.out.println("-- rewarded");
        call("initRewardedAd", FREObject.newObject("zone-2"), FREObject.newObject("player-42"));
        call("load");
        // The first round's interstitialCached lies before printed, so only a new one ends this
        // wait.
        waitFor("interstitialCached");
        System.out.println("rewardedAdStatus: " + call("rewardedAdStatus").getAsBool());
        call("presentAd");
        printEvents();
        System.out.println("back key");
        ShadowDialog.getLatestDialog().onBackPressed();
        // Idling the main looper runs what the back press posted, so the cancel's status events
        // exist before printing.
        shadowOf(Looper.getMainLooper()).idle();
        printEvents();
        bidServer.stop();
    }

    private FREObject call(String name, FREObject... args) {
        return context.getFunctions().get(name).call(context, args);
    }

    private static ViewGroup popupLayout() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The content frame's first child is the layout the dialog was given.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void waitFor(String event) throws InterruptedException {
        List<String> events = context.getStatusEvents();
        // Up to 500 rounds of 10 ms, about 5 seconds; each round idles the main looper, since work
        // posted to it runs only then under Robolectric, and re-reads the event list. On timeout
        // it simply prints whatever arrived.
        for (int i = 0; i < 500 && !events.subList(printed, events.size()).contains(event); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            events = context.getStatusEvents();
        }
        printEvents();
    }

    private void printEvents() {
        List<String> events = context.getStatusEvents();
        for (; printed < events.size(); printed++) {
            System.out.println("status event: " + events.get(printed));
        }
    }
}
