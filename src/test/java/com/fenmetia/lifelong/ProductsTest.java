/*
 * Tests the product list on WelcomeDashboard and the ProductDetails screen: texts, the view count,
 * calling with permission, sharing, photo zoom, and renaming or deleting thumbnails through a
 * long-press popup menu. openDetails opens product "2" and waits until three thumbnails are built,
 * which marks the product reply as handled. Tests that lock the backend build a screen while its
 * replies are held, so they can act before the data arrives. Actions the screen reports are read
 * from backend.actions.
 */
package com.fenmetia.lifelong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class ProductsTest extends AppTest {
    private static final String PRODUCT = "2"; // the data file's accounts come first, then its product

    private ProductDetails details;
    private LinearLayout thumbnails;

    private void openDetails() throws Exception {
        details = Robolectric.buildActivity(ProductDetails.class, new Intent().putExtra("product_id", PRODUCT)).setup().get();
        thumbnails = (LinearLayout) details.findViewById(R.id.lytImagesScroll);
        // Three thumbnail cards mark that the product reply has been handled and the photos laid
        // out.
        waitFor(() -> thumbnails.getChildCount() == 3);
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private JSONArray serverPhotos() throws Exception {
        return call("get_product", "product_id", PRODUCT).getJSONArray("photos");
    }

    @Test
    public void theWelcomeScreenListsTheProductAndATapOpensItsDetails() throws Exception {
        WelcomeDashboard welcome = Robolectric.buildActivity(WelcomeDashboard.class).setup().get();
        final ListView list = (ListView) welcome.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Calls getView directly for row 0 with no recycled view, to read the row's texts.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Baby Scale", ((TextView) row.findViewById(R.id.txtProductName)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ProductDetails.class.getName(), next.getComponent().getClassName());
        assertEquals(PRODUCT, next.getStringExtra("product_id"));
    }

    @Test
    public void theDetailsShowTheProductAndCountTheView() throws Exception {
        openDetails();
        assertEquals("Baby Scale", text(R.id.txtProductNameView));
        assertEquals("KES 3,500", text(R.id.txtPrice));
        assertEquals("Lifelong : Peter Kamau", text(R.id.txtSellerView));
        assertEquals("Nakuru \u00b7 2 days ago", text(R.id.txtLocationView));
        // Opening the details once counts exactly one view on the server.
        assertEquals(1, call("get_product", "product_id", PRODUCT).getInt("views"));
    }

    @Test
    public void callingAsksForThePermissionThenDialsTheSeller() throws Exception {
        openDetails();
        details.findViewById(R.id.btnCallSeller).performClick();
        // Without the permission, the first tap only requests CALL_PHONE, and the next started
        // intent is not a call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(details).getNextStartedActivity().getAction());

        // Once the permission is granted, the same tap dials the seller's number from the product
        // data.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.btnCallSeller).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0712345678"), call.getData());
        // The call is also reported to the server as one CALL action.
        waitFor(() -> backend.actions.size() == 1);
        assertEquals("CALL", backend.actions.get(0).getString("action"));
    }

    @Test
    public void aTapOnCallBeforeTheProductHasComeDialsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        synchronized (backend) { // holds the backend's answers back
            // While the lock is held, the product reply cannot come back, so the tap below happens
            // before any seller number is known.
            details = Robolectric.buildActivity(ProductDetails.class, new Intent().putExtra("product_id", PRODUCT)).setup().get();
            details.findViewById(R.id.btnCallSeller).performClick();
        }
        // No activity started, so the early tap dialled nothing.
        assertNull(shadowOf(details).getNextStartedActivity());
        // After the lock is released, the request goes through once, raising the view count to 1.
        waitFor(() -> call("get_product", "product_id", PRODUCT).getInt("views") == 1);
    }

    @Test
    public void leavingBeforeTheProductHasComeLetsTheReplyGo() throws Exception {
        synchronized (backend) {
            ActivityController<ProductDetails> screen = Robolectric.buildActivity(ProductDetails.class, new Intent().putExtra("product_id", PRODUCT)).setup();
            // The screen is destroyed while its request is still held back by the lock.
            screen.pause().stop().destroy();
        }
        // The late reply reaches the destroyed screen; the sleep and idle below let it be handled,
        // and the test passes only if that handling throws nothing.
        waitFor(() -> call("get_product", "product_id", PRODUCT).getInt("views") == 1);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void sharingOpensTheChooserAndIsRecorded() throws Exception {
        openDetails();
        details.findViewById(R.id.btnShareProduct).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text begins with the name, price, location and phone taken from the product
        // data.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Baby Scale at KES 3,500 in Nakuru.  Call 0712345678."));
        waitFor(() -> backend.actions.size() == 1);
        assertEquals("SHARE", backend.actions.get(0).getString("action"));
    }

    @Test
    public void aTapOnTheTopPhotoOpensTheZoomDialog() throws Exception {
        openDetails();
        details.findViewById(R.id.imgViewProduct).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertNotNull(zoom.findViewById(R.id.fullimage));
    }

    /** Picks an item of the popup menu that a long-press opened. */
    private void pick(String title) {
        // The popup is the newest window held by the shadow window manager, so the search starts
        // from its last view.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(details.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        // Items are matched by comparing their toString text with the title.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                shadowOf(menu).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // For a view that is not a ViewGroup the condition fails at once, so leaves return null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private String cardTitle(int card) {
        // Each card's child 0 is an inner group whose child 1 is the title text view.
        ViewGroup inner = (ViewGroup) ((ViewGroup) thumbnails.getChildAt(card)).getChildAt(0);
        return ((TextView) inner.getChildAt(1)).getText().toString();
    }

    @Test
    public void aLongPressRenamesOrDeletesAThumbnail() throws Exception {
        openDetails();
        thumbnails.getChildAt(0).performLongClick();
        // A long-press toasts the photo's title; card 0 is "Side".
        assertEquals("You clicked on me : Side", ShadowToast.getTextOfLatestToast());
        pick("Edit Title");
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Left side");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the rename reach the card's title view.
        ShadowLooper.idleMainLooper();
        assertEquals("Left side", cardTitle(0));
        // Card 0 corresponds to element 1 of the server's photos array.
        waitFor(() -> serverPhotos().getJSONObject(1).getString("pic_name").equals("Left side"));

        thumbnails.getChildAt(1).performLongClick();
        pick("Delete Photo");
        // Deleting removes card 1 at once; the card after it moves up to index 1.
        assertEquals(2, thumbnails.getChildCount());
        assertEquals("Back", cardTitle(1));
        // The server's photos drop from four to three, with "Back" now at index 2.
        waitFor(() -> serverPhotos().length() == 3);
        assertEquals("Back", serverPhotos().getJSONObject(2).getString("pic_name"));

        // the last card is now the photo at place 2 of houses, not the card id 3 it was built with
        thumbnails.getChildAt(1).performLongClick();
        assertEquals("You clicked on me : Back", ShadowToast.getTextOfLatestToast());
    }
}
