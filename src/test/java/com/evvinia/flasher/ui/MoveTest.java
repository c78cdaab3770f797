/*
 * Drives the main screen with scans and clicks against the local server and checks what the screen
 * shows afterwards. It covers location and pallet lookups, moves by button and by auto-validation,
 * the Check and Erase buttons, and the rules that make a value valid, a warning or blocking. It
 * also covers the messages for server and network errors, and a rebuild that passes through a
 * Parcel. Some tests ask the server directly where a pallet now is, so that a move is proven on
 * the server and not only on screen.
 */
package com.evvinia.flasher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import com.evvinia.flasher.Application;
import com.evvinia.flasher.R;
import com.evvinia.flasher.async.Task;
import com.symbol.emdk.barcode.Scanner;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Scans, lookups, moves, checks, clearing and recreation on the main screen, then the rules
 * and error paths they rest on.
 */
public class MoveTest extends AppHarness {

    /**
     * Two pallet codes the server knows; the screen shows only their last ten digits, as the
     * R.id.sscc assertions show.
     */
    static final String TOMATOES = "036637410000000028";
    static final String BLOCKED = "036637410000000035";

    /**
     * A session is stored before launch, so every test here starts on the main screen instead of
     * the login screen.
     */
    @Before
    public void openMainScreen() throws Exception {
        storeSession();
        launch();
    }

    private MainFragment main() {
        return (MainFragment) screen();
    }

    private int visibility(int id) {
        return controller.get().findViewById(id).getVisibility();
    }

    /**
     * The server sends the location as an [id, name] pair; the tests read element 1 to get the
     * name.
     */
    private Object standInLocationOf(String sscc) throws Exception {
        Map<String, Object> kwargs = new HashMap<>();
        kwargs.put("sscc", sscc);
        return ((Map<?, ?>) callStandIn("get_info", kwargs)).get("location_id");
    }

    /**
     * This is the screen after a successful move or an erase: both values read ? ? ? and the
     * status asks for a new scan.
     */
    private void assertCleared() {
        assertEquals("? ? ?", text(R.id.location));
        assertEquals("? ? ?", text(R.id.sscc));
        assertEquals("Scannez un emplacement ou une palette", text(R.id.status));
    }

    @Test
    public void locationScanShowsItsState() {
        // A location with room is valid with no message, and B02 already holding pallets adds a
        // message but stays valid. An unknown name is blocking.
        scan("A01");
        assertEquals("A01", text(R.id.location));
        assertSame(MainFragment.Status.VALID, main().mLocationStatus);
        assertEquals("", text(R.id.location_message));

        scan("B02");
        assertSame(MainFragment.Status.VALID, main().mLocationStatus);
        assertEquals("Contient déjà 2 palettes", text(R.id.location_message));

        scan("ZZ99");
        assertSame(MainFragment.Status.BLOCKING, main().mLocationStatus);
        assertEquals("Cet emplacement est inconnu", text(R.id.location_message));
    }

    @Test
    public void palletScanShowsItsInfos() {
        scan(TOMATOES);
        // The 18-character code is shown by its last ten digits, and the product, partner and
        // current location are filled in.
        assertEquals("0000000028", text(R.id.sscc));
        assertEquals("Tomates grappe", text(R.id.unit_produt));
        assertEquals("Primeurs du Sud", text(R.id.unit_partner));
        assertEquals("Actuellement à STOCK", text(R.id.unit_location));

        // An unknown pallet gets a message, and the earlier product is wiped rather than left
        // showing.
        scan("036637410000000999");
        assertEquals("Palette inconnue", text(R.id.sscc_message));
        assertEquals("", text(R.id.unit_produt));

        // A 20-character code is accepted as well and shows the same last ten digits.
        scan("00036637410000000059");
        assertEquals("0000000059", text(R.id.sscc));
        assertEquals("Actuellement à B01", text(R.id.unit_location));
    }

    @Test
    public void validateMovesThePalletAndClears() throws Exception {
        scan("A01");
        scan(TOMATOES);
        assertEquals("Vous pouvez valider le transfert", text(R.id.status));
        // Once both values are valid, the status invites validation, and the click sends the move.
        click(R.id.validate);

        assertEquals("Mouvement enregistré", ShadowToast.getTextOfLatestToast());
        assertCleared();
        // Scanning the pallet again asks the server afresh, so the new location shown proves the
        // move was recorded.
        scan(TOMATOES);
        assertEquals("Actuellement à A01", text(R.id.unit_location));
    }

    @Test
    public void validateKeepsALocationThatTakesSeveralPallets() {
        // B01 held one pallet before (see locationRules). After the move only the pallet is
        // cleared, and the location is looked up again, showing two.
        scan("B01");
        scan(TOMATOES);
        click(R.id.validate);

        assertEquals("Mouvement enregistré", ShadowToast.getTextOfLatestToast());
        assertEquals("B01", text(R.id.location));
        assertEquals("Contient déjà 2 palettes", text(R.id.location_message));
        assertEquals("? ? ?", text(R.id.sscc));
    }

    @Test
    public void autoValidationMovesWithoutATap() throws Exception {
        // With auto-validation on, the second valid scan sends the move with no tap, which the
        // server query then confirms.
        Application.prefs.autoValidationEnabled().put(true);
        scan("A01");
        scan(TOMATOES);

        assertEquals("Mouvement enregistré", ShadowToast.getTextOfLatestToast());
        assertEquals("A01", ((Object[]) standInLocationOf(TOMATOES))[1]);
        assertCleared();
    }

    @Test
    public void blockedPalletIsRefusedForAShipmentLocation() throws Exception {
        scan("QUAI1");
        scan(BLOCKED);
        // A blocked pallet at a shipment location hides Validate and shows Check, with the status
        // text taken from the server.
        assertEquals("Palette bloquée : Contrôle qualité", text(R.id.sscc_message));
        assertEquals(View.INVISIBLE, visibility(R.id.validate));
        assertEquals(View.VISIBLE, visibility(R.id.check));

        // performClick works on an invisible view too, so this checks that the code itself refuses
        // the move, not just that the button is hidden; the server keeps the pallet at STOCK.
        click(R.id.validate);
        assertEquals("La palette ne peut pas être déplacée", ShadowToast.getTextOfLatestToast());
        assertEquals("STOCK", ((Object[]) standInLocationOf(BLOCKED))[1]);
    }

    @Test
    public void checkShowsWhatChangedMeanwhile() throws Exception {
        scan("QUAI1");
        scan(BLOCKED);
        Map<String, Object> kwargs = new HashMap<>();
        kwargs.put("sscc", TOMATOES);
        kwargs.put("location_name", "QUAI1");
        // A direct call moves the other pallet into QUAI1 behind the screen's back, and the screen
        // still shows its old location message.
        callStandIn("move_lu", kwargs);
        assertEquals("", text(R.id.location_message));

        click(R.id.check);
        // Check looks both values up again, so the message changes to show the new pallet. Check
        // stays visible because the scanned pallet is still blocked.
        assertEquals("Cet emplacement déjà 1 palette", text(R.id.location_message));
        assertEquals(View.VISIBLE, visibility(R.id.check));
    }

    @Test
    public void eraseEmptiesBothValues() {
        scan("A01");
        scan(TOMATOES);
        // Erase clears the location as well as the pallet, unlike a move into a location that
        // takes several pallets.
        click(R.id.erase);
        assertCleared();
    }

    @Test
    public void recreationKeepsValuesInfosAndStatuses() {
        scan("B02");
        scan(BLOCKED);
        // Its saved state goes through a Parcel, as when the system ends the process meanwhile.
        Bundle saved = new Bundle();
        // The state is saved after pause and stop and before destroy, in the order the framework
        // uses.
        controller.pause().stop().saveInstanceState(saved).destroy();
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel and reading it back forces every saved Unit and Location
        // through writeToParcel and the Parcel constructor, which an in-memory Bundle would skip.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The unparcelled Bundle is passed to setup as the saved state of a fresh MainActivity_.
        controller = Robolectric.buildActivity(MainActivity_.class).setup(Bundle.CREATOR.createFromParcel(parcel));
        controllers.add(controller);
        settle();

        assertEquals("B02", text(R.id.location));
        assertEquals("Contient déjà 2 palettes", text(R.id.location_message));
        assertEquals("0000000035", text(R.id.sscc));
        assertEquals("Pommes Gala", text(R.id.unit_produt));
        assertEquals("Palette bloquée : Contrôle qualité", text(R.id.sscc_message));
        assertSame(MainFragment.Status.VALID, main().mLocationStatus);
        // At B02 the same blocked pallet is only a warning, so validation is still offered,
        // whereas at QUAI1 it is refused.
        assertSame(MainFragment.Status.WARNING, main().mUnitStatus);
        assertEquals("Vous pouvez valider le transfert", text(R.id.status));

        // A lookup still running when the screen is recreated ends on the screen it left.
        Scanner.pullTrigger("A01");
        // pullTrigger is called without settle, so the lookup is still running when the screen is
        // recreated, and the product still shown afterwards proves the recreated screen kept its
        // saved pallet.
        controller.recreate();
        settle();
        assertEquals("Pommes Gala", text(R.id.unit_produt));
    }

    @Test
    public void locationRules() {
        scan("A02");
        // A full location is a warning, one already holding a pallet just gets a message, and an
        // inactive repacking is blocking.
        assertSame(MainFragment.Status.WARNING, main().mLocationStatus);
        assertEquals("Cet emplacement est plein", text(R.id.location_message));
        scan("B01");
        assertEquals("Cet emplacement déjà 1 palette", text(R.id.location_message));
        scan("RECO2");
        assertSame(MainFragment.Status.BLOCKING, main().mLocationStatus);
        assertEquals("Ce reconditionnement n'est pas actif", text(R.id.location_message));
    }

    @Test
    public void palletRules() {
        scan("036637410000000080");
        // A pallet reserved for a repacking only gets a message naming it. An item not on a pallet
        // is blocking, and a status is a warning that shows its text.
        assertEquals("Réservé reconditionnement : RECO1", text(R.id.sscc_message));
        scan("036637410000000097");
        assertSame(MainFragment.Status.BLOCKING, main().mUnitStatus);
        assertEquals("L'article n'est pas sur une palette", text(R.id.sscc_message));
        scan("036637410000000103");
        assertSame(MainFragment.Status.WARNING, main().mUnitStatus);
        assertEquals("Statut : Date courte", text(R.id.sscc_message));
    }

    @Test
    public void validateComesBackOnceBothAreValidAgain() {
        scan("A01");
        scan("036637410000000999");
        // Validate stays hidden while the pallet is unknown and comes back as soon as a valid
        // pallet replaces it, and Check is hidden again.
        assertEquals(View.INVISIBLE, visibility(R.id.validate));
        scan(TOMATOES);
        assertEquals(View.VISIBLE, visibility(R.id.validate));
        assertEquals(View.INVISIBLE, visibility(R.id.check));
    }

    @Test
    public void moveRefusedByTheServerGivesItsMessage() {
        scan("STOCK");
        scan(TOMATOES);
        // A pallet already at the scanned location gets a message but can still be validated. The
        // server then refuses with its own text as a toast, and the status shows the generic
        // error.
        assertEquals("Déjà dans cet emplacement", text(R.id.sscc_message));
        click(R.id.validate);
        assertEquals("Même emplacement, pas de mouvement possible", ShadowToast.getTextOfLatestToast());
        assertEquals("Une erreur est survenue", text(R.id.status));
    }

    @Test
    public void moveIntoAnActiveRepackingEmptiesThePallet() {
        scan("RECO1");
        scan(TOMATOES);
        click(R.id.validate);
        // A move into an active repacking empties the pallet, so the server no longer knows it
        // afterwards.
        assertEquals(TOMATOES + " vidée dans RECO1", ShadowToast.getTextOfLatestToast());
        scan(TOMATOES);
        assertEquals("Palette inconnue", text(R.id.sscc_message));
    }

    @Test
    public void lookupErrorsGiveTheirMessage() {
        Application.prefs.password().put("wrong");
        scan("A01");
        assertSame(MainFragment.Status.ERROR, main().mLocationStatus);
        // A server fault shows the generic error text followed by the fault's message and code in
        // brackets.
        assertEquals("Une erreur est survenue : Access Denied [3]", text(R.id.location_message));

        // Nothing is expected to listen on loopback port 1, so the lookup fails with a network
        // error, and Check is shown to allow a retry.
        Application.prefs.server().put("http://127.0.0.1:1");
        Task.reset();
        scan(TOMATOES);
        assertEquals("Erreur réseau", text(R.id.sscc_message));
        assertEquals(View.VISIBLE, visibility(R.id.check));
    }

    @Test
    public void moveNetworkErrorGivesItsMessage() {
        scan("A01");
        scan(TOMATOES);
        Application.prefs.server().put("http://127.0.0.1:1");
        Task.reset();
        click(R.id.validate);
        // A network error during a move shows a different text from the one a lookup shows, and
        // the status turns to the generic error.
        assertEquals("Une erreur de réseau est survenue", ShadowToast.getTextOfLatestToast());
        assertEquals("Une erreur est survenue", text(R.id.status));
    }
}
