/*
 * Tracks a scanned storage location and a scanned pallet (SSCC), looks each one up on the server
 * in the background, and offers to move the pallet there. Each scan goes through onStringScanned
 * to setCurrentSSCC or setCurrentLocationName, which reset that side's state, cancel any earlier
 * lookup and start a new task. Each task's callback stores its result or exception in the shared
 * fields and calls updateDisplay. updateDisplay turns those fields into a Status per side, the
 * colours and icons drawn by displayUnit and displayLocation, and which buttons show. Validation
 * runs MoveUnitInfosTask only when both sides are VALID or WARNING, then clears or reloads the
 * fields from the result.
 */
package com.evvinia.flasher.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evvinia.flasher.Application;
import com.evvinia.flasher.R;
import com.evvinia.flasher.async.ExplicitException;
import com.evvinia.flasher.async.GetLocationInfosTask;
import com.evvinia.flasher.async.GetUnitInfosTask;
import com.evvinia.flasher.async.MoveUnitInfosTask;
import com.evvinia.flasher.async.Task;
import com.evvinia.flasher.odoo.Location;
import com.evvinia.flasher.odoo.Message;
import com.evvinia.flasher.odoo.Unit;
import com.evvinia.flasher.util.Utils;

import de.timroes.axmlrpc.XMLRPCServerException;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;

import timber.log.Timber;

@EFragment(R.layout.main_fragment)
public class MainFragment extends AbstractScanningFragment {

    public static MainFragment create(@NonNull Context context) {
        return MainFragment_.builder().build();
    }

    @ViewById(R.id.version)        protected TextView mVersionView;
    @ViewById(R.id.location)       protected TextView mLocationView;
    @ViewById(R.id.location_loading) protected ProgressBar mLocationLoadingView;
    @ViewById(R.id.location_message) protected TextView mLocationMessageView;
    @ViewById(R.id.sscc)           protected TextView mUnitView;
    @ViewById(R.id.unit_loading)   protected ProgressBar mUnitLoadingView;
    @ViewById(R.id.unit_location)  protected TextView mUnitLocationView;
    @ViewById(R.id.unit_partner)   protected TextView mUnitPartnerView;
    @ViewById(R.id.unit_produt)    protected TextView mUnitProductView;
    @ViewById(R.id.sscc_message)   protected TextView mUnitMessageView;
    @ViewById(R.id.buttons)        protected View mButtonsLayout;
    @ViewById(R.id.progress)       protected View mProgressView;
    @ViewById(R.id.erase)          protected View mClearButton;
    @ViewById(R.id.validate)       protected Button mValidateButton;
    @ViewById(R.id.check)          protected Button mCheckButton;
    @ViewById(R.id.status)         protected TextView mStatusView;

    /**
     * Saved across recreation, and recomputed by updateDisplay from the infos and exceptions;
     * displayUnit and displayLocation take their colours from these, so each must be set before
     * its display call.
     */
    @InstanceState protected Status mUnitStatus = Status.NONE;
    @InstanceState protected Status mLocationStatus = Status.NONE;

    /**
     * The no_wifi and blocking icons are tinted with the status message colour before use;
     * mNothingDrawable fills an icon slot that would otherwise be empty.
     */
    @DrawableRes(R.drawable.ic_no_wifi)      protected Drawable mWifiErrorDrawable;
    @DrawableRes(R.drawable.ic_blocking_24dp) protected Drawable mBlockingDrawable;
    @DrawableRes(R.drawable.ic_check_green_24dp) protected Drawable mCheckDrawable;
    @DrawableRes(R.drawable.ic_nothing_24dp) protected Drawable mNothingDrawable;
    @DrawableRes(R.drawable.ic_locked_orange) protected Drawable mLockedUnitDrawable;

    @InstanceState protected String mCurrentLocationName;
    @InstanceState protected Location mLocationInfos;
    /**
     * Exceptions and running tasks are plain fields, not instance state, so after a recreation
     * init's updateDisplay only sees the saved names, infos and statuses.
     */
    private Exception mLocationException;
    /**
     * Holds the lookup whose result is still awaited, or null; a newer scan cancels it and
     * replaces it.
     */
    private GetLocationInfosTask mLocationCheckTask;
    @InstanceState protected String mCurrentSSCC;
    @InstanceState protected Unit mUnitInfos;
    private Exception mUnitException;
    private GetUnitInfosTask mUnitCheckTask;
    /**
     * Must match the whole server text, e.g. "Location A1 contains 7 pallets" gives group 2 = "7";
     * any other wording fails matches().
     */
    private static final Pattern MSG_PALLETS = Pattern.compile("Location (.+) contains (\\d+) pallets");

    /**
     * Runs once the views are injected, so the first updateDisplay can fill them from whatever
     * state was restored.
     */
    @AfterViews
    protected void init() {

        updateDisplay();

        // Prefills a sample pallet and location only when no location is set yet, so a restored
        // screen keeps its own values.
        if (Application.isSimulatorFlavor() && Utils.isBlank(mCurrentLocationName)) {
            setCurrentSSCC("036637410000000028");
            setCurrentLocationName("BAC11");
        }
    }

    @Click(R.id.logout)
    protected void onClickOnLogout() {
        // getContext and getActivity are only usable while the fragment is attached, so a late
        // click does nothing.
        if (!isAdded())
            return;

        // The title falls back to the fixed text when the stored user name is blank; OK hands
        // logout to the hosting MainActivity.
        new AlertDialog.Builder(getContext())
                .setTitle(Utils.notBlank(Application.prefs.user().get(), "Déconnexion"))
                .setMessage("Vous souhaitez vous déconnecter ?")
                .setPositiveButton("OK", (di, i) -> ((MainActivity)getActivity()).logout())
                .setNegativeButton("Annuler", (di, i) -> { })
                .show();
    }

    @Click(R.id.erase)
    protected void onClickOnClearButton() {
        // Each setter, given a blank value, resets its side and calls updateDisplay, which then
        // hides the clear button again.
        setCurrentLocationName(null);
        setCurrentSSCC(null);
    }

    /**
     * Rebuilds the whole screen from the current names, infos and exceptions, with precedence
     * exception, then infos, then empty for each side. It also decides the buttons and may start
     * the move through auto-validation, so every task callback must end by calling it.
     */
    private void updateDisplay() {

        boolean unitBlank = Utils.isBlank(mCurrentSSCC);
        boolean locationBlank = Utils.isBlank(mCurrentLocationName);

        // The clear button and the version label swap places: the version only shows when nothing
        // has been scanned.
        if (locationBlank && unitBlank) {
            mClearButton.setVisibility(View.INVISIBLE);
            mVersionView.setVisibility(View.VISIBLE);
        } else {
            mClearButton.setVisibility(View.VISIBLE);
            mVersionView.setVisibility(View.INVISIBLE);
        }

        // An error wins over any infos; the cause chain decides the text. An IOException means a
        // network error, and a server fault without "Traceback" in its text shows that text.
        // Anything else gets the generic message.
        if (mLocationException != null) {
            mLocationStatus = Status.ERROR;
            if (Utils.hasCause(mLocationException, IOException.class)) {
                displayLocation(mCurrentLocationName, null, "Erreur réseau", mWifiErrorDrawable);
            } else if (Utils.hasCause(mLocationException, XMLRPCServerException.class) && !mLocationException.getMessage().contains("Traceback")) {
                displayLocation(mCurrentLocationName, null, "Une erreur est survenue : " + mLocationException.getMessage(), mBlockingDrawable);
            } else {
                displayLocation(mCurrentLocationName, null, "Une erreur est survenue", mBlockingDrawable);
            }

        } else if (!locationBlank && mLocationInfos != null) {
            Message message = mLocationInfos.message;
            // A full location is checked before the message code, so it stays WARNING whatever
            // code came back.
            if (Boolean.TRUE.equals(mLocationInfos.is_full)) {
                mLocationStatus = Status.WARNING;
                displayLocation(mCurrentLocationName, null, "Cet emplacement est plein", null);

            } else if (message.code == 5) {
                mLocationStatus = Status.VALID;
                displayLocation(mCurrentLocationName, mCheckDrawable, null, null);

            } else if (message.code == 2) {
                mLocationStatus = Status.BLOCKING;
                displayLocation(mCurrentLocationName, null, "Cet emplacement est inconnu", mBlockingDrawable);

            } else if (message.code == 23) {
                mLocationStatus = Status.BLOCKING;
                displayLocation(mCurrentLocationName, null, "Ce reconditionnement n'est pas actif", mBlockingDrawable);

            } else if (message.code == 3) {
                mLocationStatus = Status.VALID;
                displayLocation(mCurrentLocationName, mCheckDrawable, "Cet emplacement déjà 1 palette", null);

            } else if (message.code == 4) {
                mLocationStatus = Status.VALID;
                // For code 4 the count is cut out of the server text, e.g. "Location A1 contains 7
                // pallets" becomes "Contient déjà 7 palettes"; unmatched text is shown unchanged.
                Matcher m = MSG_PALLETS.matcher(message.text);
                if (m.matches()) {
                    String n = m.group(2);
                    displayLocation(mCurrentLocationName, mCheckDrawable, "Contient déjà " + n + " palettes", null);
                } else {
                    displayLocation(mCurrentLocationName, mCheckDrawable, message.text, null);
                }

            } else {
                mLocationStatus = Status.WARNING;
                displayLocation(mCurrentLocationName, null, Utils.notBlank(message.text, "Erreur avec cet emplacement"), null);
            }
        } else {
            // Blank name or lookup still pending: NONE, with "? ? ?" in the location view.
            mLocationStatus = Status.NONE;
            displayLocation(null, null, null, null);
        }

        // Same error precedence as for the location, applied to the pallet.
        if (mUnitException != null) {
            mUnitStatus = Status.ERROR;
            if (Utils.hasCause(mUnitException, IOException.class)) {
                displayUnit(mCurrentSSCC, null, "Erreur réseau", mWifiErrorDrawable);
            } else if (Utils.hasCause(mUnitException, XMLRPCServerException.class) && !mUnitException.getMessage().contains("Traceback")) {
                displayUnit(mCurrentSSCC, null, "Une erreur est survenue : " + mUnitException.getMessage(), mBlockingDrawable);
            } else {
                displayUnit(mCurrentSSCC, null, "Une erreur est survenue", mBlockingDrawable);
            }

        } else if (!unitBlank && mUnitInfos != null) {

            // Blocked and reserved-for-repacking checks come before the message, so they override
            // any code the server returned.
            if (Boolean.TRUE.equals(mUnitInfos.is_blocked)) {
                String msg = Utils.isBlank(mUnitInfos.statuses) ? "Palette bloquée" : "Palette bloquée : " + mUnitInfos.statuses;
                // The same blocked pallet is only BLOCKING when the scanned location's infos mark
                // it as a shipment; it is only WARNING otherwise or while those infos are missing.
                if (mLocationInfos != null && Boolean.TRUE.equals(mLocationInfos.is_shipment))
                    mUnitStatus = Status.BLOCKING; // on ne va pas pouvoir livrer !
                else
                    mUnitStatus = Status.WARNING;
                displayUnit(mCurrentSSCC, null, msg, mLockedUnitDrawable);
            } else if (mUnitInfos.repacking_id != null) {
                mUnitStatus = Status.WARNING;
                displayUnit(mCurrentSSCC, null, "Réservé reconditionnement : " + mUnitInfos.repacking_id.name, null);
            } else {
                Message message = mUnitInfos.message;

                // With no message, a pallet already at the scanned location is a WARNING. A pallet
                // with no status text is VALID, and any status text is shown as a WARNING.
                if (message == null) {
                    if (mUnitInfos.location_id != null && Utils.eq(mCurrentLocationName, mUnitInfos.location_id.name)) {
                        mUnitStatus = Status.WARNING;
                        displayUnit(mCurrentSSCC, mCheckDrawable, "Déjà dans cet emplacement", null);
                    } else if (Utils.isBlank(mUnitInfos.statuses)) {
                        mUnitStatus = Status.VALID;
                        displayUnit(mCurrentSSCC, mCheckDrawable, null, null);
                    } else {
                        mUnitStatus = Status.WARNING;
                        displayUnit(mCurrentSSCC, mCheckDrawable, "Statut : " + mUnitInfos.statuses, null);
                    }

                } else if (message.code == 1) {
                    mUnitStatus = Status.BLOCKING;
                    displayUnit(mCurrentSSCC, null, "Palette inconnue", mBlockingDrawable);

                } else if (message.code == 8) {
                    mUnitStatus = Status.BLOCKING;
                    displayUnit(mCurrentSSCC, null, "L'article n'est pas sur une palette", mBlockingDrawable);

                } else {
                    mUnitStatus = Status.WARNING;
                    displayUnit(mCurrentSSCC, null, Utils.notBlank(message.text,"Erreur avec cette palette"), null);
                }
            }
        } else {
            mUnitStatus = Status.NONE;
            displayUnit(null, null, null, null);
        }

        // Only two VALID sides show the validate button directly; two WARNING sides fall into the
        // last branch below.
        if (mLocationStatus == Status.VALID && mUnitStatus == Status.VALID) {
            mButtonsLayout.setVisibility(View.VISIBLE);
            mValidateButton.setVisibility(View.VISIBLE);
            mCheckButton.setVisibility(View.INVISIBLE);

            // Auto-validation starts the move from inside updateDisplay; onClickOnValidate's
            // in-flight check stops a later updateDisplay from starting a second one.
            if (Application.prefs.autoValidationEnabled().get()) {
                mStatusView.setText("Auto-validation du mouvement ...");
                onClickOnValidate();
            } else {
                mStatusView.setText("Vous pouvez valider le transfert");
            }

        } else if (locationBlank && unitBlank) {
            mButtonsLayout.setVisibility(View.INVISIBLE);
            mStatusView.setText("Scannez un emplacement ou une palette");

        } else if (locationBlank) {
            mButtonsLayout.setVisibility(View.INVISIBLE);
            mStatusView.setText("Scannez un emplacement (ou une autre palette pour en changer)");

        } else if (unitBlank) {
            mButtonsLayout.setVisibility(View.INVISIBLE);
            mStatusView.setText("Scannez une palette (ou un autre emplacement pour en changer)");

        } else {
            // Both scanned but not both VALID: an ERROR or BLOCKING side swaps validate for check,
            // which refetches both. WARNING and NONE keep validate, and onClickOnValidate filters
            // those later.
            mButtonsLayout.setVisibility(View.VISIBLE);
            if (mLocationStatus == Status.ERROR || mLocationStatus == Status.BLOCKING
                    || mUnitStatus == Status.ERROR || mUnitStatus == Status.BLOCKING) {
                mStatusView.setText("Vous ne pouvez pas valider le transfert actuellement");
                mValidateButton.setVisibility(View.INVISIBLE);
                mCheckButton.setVisibility(View.VISIBLE);

            } else {
                mStatusView.setText("Vous pouvez valider le transfert");
                mValidateButton.setVisibility(View.VISIBLE);
                mCheckButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows only the tail of a code, e.g. "123456789012345678" becomes "9012345678"; codes shorter
     * than 10 characters show whole and blank ones show "? ? ?".
     */
    private String displayableSSCC(@Nullable String sscc) {

        if (Utils.isBlank(sscc)) {
            return "? ? ?";
        }

        if (sscc.length() >= 10) {
            return sscc.substring(sscc.length() - 10);
        }

        return sscc;
    }

    /**
     * Draws the pallet row with the colours of mUnitStatus, which must already be set, plus the
     * product, partner and current-location lines taken from mUnitInfos.
     */
    private void displayUnit(@Nullable String sscc, @Nullable Drawable sideDrawable,
                                @Nullable String message, @Nullable Drawable messageDrawable) {

        // The resources are read through a location view, but any attached view gives the same
        // colours.
        mUnitView.setTextColor(mLocationView.getResources().getColor(mUnitStatus.text));
        mUnitView.setText(displayableSSCC(sscc));

        // The left slot always holds the empty drawable and the right slot falls back to it, so
        // both slots are always filled even without the check mark.
        mUnitView.setCompoundDrawablesWithIntrinsicBounds(mNothingDrawable, null, sideDrawable == null ? mNothingDrawable : sideDrawable, null);

        // The message colour comes from the status, e.g. BLOCKING and ERROR use R.color.error, and
        // it tints the message icon too.
        int color = mLocationMessageView.getResources().getColor(mUnitStatus.message);

        mUnitMessageView.setTextColor(color);
        mUnitMessageView.setText(message);

        if (messageDrawable != null) {
            // mutate() is needed so tinting this instance does not change the colour of every
            // other use of the same drawable resource.
            Drawable wrapped = DrawableCompat.wrap(messageDrawable.mutate());
            DrawableCompat.setTint(wrapped, color);
            mUnitMessageView.setCompoundDrawablesWithIntrinsicBounds(wrapped, null, null, null);
        } else {
            mUnitMessageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Each detail line is cleared when mUnitInfos or the relevant field is null, so a reset or
        // pending pallet shows no leftover details.
        if (mUnitInfos != null && mUnitInfos.product_id != null) {
            mUnitProductView.setText(mUnitInfos.product_id.name);
        } else {
            mUnitProductView.setText(null);
        }

        if (mUnitInfos != null && mUnitInfos.partner_id != null) {
            mUnitPartnerView.setText(mUnitInfos.partner_id.name);
        } else {
            mUnitPartnerView.setText(null);
        }

        // The "Actuellement à" line also needs a non-blank location name, not just a location
        // object.
        if (mUnitInfos != null && mUnitInfos.location_id != null && !Utils.isBlank(mUnitInfos.location_id.name)) {
            mUnitLocationView.setText("Actuellement à " + mUnitInfos.location_id.name);
        } else {
            mUnitLocationView.setText(null);
        }
    }

    /**
     * Location counterpart of displayUnit, coloured from mLocationStatus; it has no detail lines.
     */
    private void displayLocation(@Nullable String locationName, @Nullable Drawable sideDrawable,
                                @Nullable String message, @Nullable Drawable messageDrawable) {

        mLocationView.setTextColor(mLocationView.getResources().getColor(mLocationStatus.text));
        // A blank name shows the same "? ? ?" placeholder as a blank pallet code.
        mLocationView.setText(Utils.isBlank(locationName) ? "? ? ?" : locationName);

        mLocationView.setCompoundDrawablesWithIntrinsicBounds(mNothingDrawable, null, sideDrawable == null ? mNothingDrawable : sideDrawable, null);

        int color = mLocationMessageView.getResources().getColor(mLocationStatus.message);

        mLocationMessageView.setTextColor(color);
        mLocationMessageView.setText(message);

        if (messageDrawable != null) {
            Drawable wrapped = DrawableCompat.wrap(messageDrawable.mutate());
            DrawableCompat.setTint(wrapped, color);
            mLocationMessageView.setCompoundDrawablesWithIntrinsicBounds(wrapped, null, null, null);
        } else {
            mLocationMessageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }


    /**
     * Entry point for scans and resets; passes no callback.
     */
    final void setCurrentLocationName(String locationName) {
        setCurrentLocationName(locationName, null);
    }

    /**
     * Resets the location side, cancels the previous lookup and starts a new one, whose callback
     * stores the result and redraws. A blank name skips the lookup and redraws at once.
     */
    private void setCurrentLocationName(String locationName, @Nullable final Runnable callback) {
        // Setting the same non-null name again is ignored, so repeat scans do not refetch; callers
        // wanting a refetch null the field first. A null name is never ignored, so clearing always
        // redraws.
        if (mCurrentLocationName != null && Utils.eq(locationName, mCurrentLocationName))
            return;

        // The old infos, error and status are dropped before the first draw, so the row never
        // mixes the new name with the old result.
        mCurrentLocationName = locationName;
        mLocationException = null;
        mLocationInfos = null;
        mLocationStatus = Status.NONE;
        displayLocation(locationName, null, null, null);

        if (mLocationCheckTask != null) {
            mLocationCheckTask.cancel(true);
        }
        // A blank name needs no lookup, so the spinner goes and updateDisplay shows the empty
        // state.
        if (Utils.isBlank(locationName)) {
            mLocationLoadingView.setVisibility(View.INVISIBLE);
            updateDisplay();
            return;
        }
        mLocationLoadingView.setVisibility(View.VISIBLE);

        // The callback runs after the lookup, with either infos or an error.
        mLocationCheckTask = new GetLocationInfosTask(locationName) {
            @Override
            protected void after(@Nullable Location locationInfos, @Nullable Exception error) {
                Timber.i("received : %s", locationInfos);
                // A screen replaced or recreated meanwhile has no views left to show the result.
                if (!isAdded())
                    return;
                mLocationException = error;
                mLocationInfos = locationInfos;
                // Only the task still held in the field hides the spinner and clears the field, so
                // a replaced task's callback leaves a newer request's spinner showing.
                if (this == mLocationCheckTask) {
                    mLocationLoadingView.setVisibility(View.INVISIBLE);
                    mLocationCheckTask = null;
                }
                // The optional callback runs after the fields are stored and before the redraw.
                if (callback != null)
                    callback.run();
                updateDisplay();
            }
        };
        Task.run(mLocationCheckTask);
    }

    /**
     * Pallet counterpart of setCurrentLocationName, with the same reset, cancel, blank and
     * same-value rules, but without a callback.
     */
    final void setCurrentSSCC(String sscc) {
        if (mCurrentSSCC != null && Utils.eq(sscc, mCurrentSSCC))
            return;

        mCurrentSSCC = sscc;
        mUnitException = null;
        mUnitInfos = null;
        mUnitStatus = Status.NONE;
        displayUnit(sscc, null, null, null);

        // Cancelled before the blank check, so clearing the pallet also stops any lookup still
        // running.
        if (mUnitCheckTask != null) {
            mUnitCheckTask.cancel(true);
        }
        if (Utils.isBlank(sscc)) {
            mUnitLoadingView.setVisibility(View.INVISIBLE);
            updateDisplay();
            return;
        }
        mUnitLoadingView.setVisibility(View.VISIBLE);

        mUnitCheckTask = new GetUnitInfosTask(sscc) {
            @Override
            protected void after(@Nullable Unit unitInfos, @Nullable Exception error) {
                Timber.i("received : %s", unitInfos);
                if (!isAdded())
                    return;
                mUnitException = error;
                mUnitInfos = unitInfos;
                // Same identity check as for locations: a replaced task never hides the current
                // spinner.
                if (this == mUnitCheckTask) {
                    mUnitLoadingView.setVisibility(View.INVISIBLE);
                    mUnitCheckTask = null;
                }
                updateDisplay();
            }
        };
        Task.run(mUnitCheckTask);
    }

    @Override
    protected void onStringScanned(@NonNull String scanned) {

        // A scan is taken as a pallet code only if it has at least 18 characters, is all digits
        // and starts with "0"; anything else becomes a location name. Longer codes keep their last
        // 18 digits, e.g. a 20-digit scan "00" + 18 digits keeps those 18.
        if (scanned.length() >= 18 && TextUtils.isDigitsOnly(scanned) && scanned.startsWith("0")) {
            setCurrentSSCC(scanned.length() > 18 ? scanned.substring(scanned.length() - 18) : scanned);
        } else {
            setCurrentLocationName(scanned);
        }
    }

    /**
     * Forces both lookups to run again by nulling each field first, which gets past the same-value
     * check in the setters.
     */
    @Click(R.id.check)
    protected void onClickOnCheck() {

        String sscc = mCurrentSSCC;
        mCurrentSSCC = null;
        setCurrentSSCC(sscc);

        String location = mCurrentLocationName;
        mCurrentLocationName = null;
        setCurrentLocationName(location);
    }

    /**
     * Non-null while a move request is running; its callback sets it back to null.
     */
    MoveUnitInfosTask mMoveUnitInfosTask;

    /**
     * Reached from the validate button or from updateDisplay's auto-validation.
     */
    @Click(R.id.validate)
    protected void onClickOnValidate() {

        if (mMoveUnitInfosTask != null) // une autre déjà en cours
            return;

        // A move needs both sides VALID or WARNING; otherwise the first matching reason is
        // reported. When both are scanned but a lookup is pending, the status is NONE, no branch
        // matches, and it returns silently.
        if ((mUnitStatus != Status.VALID && mUnitStatus != Status.WARNING)
                || (mLocationStatus != Status.VALID && mLocationStatus != Status.WARNING)) {

            boolean unitBlank = Utils.isBlank(mCurrentSSCC);
            boolean locationBlank = Utils.isBlank(mCurrentLocationName);

            if (locationBlank && unitBlank) {
                getContainer().displayError("Vous devez scanner un emplacement et une palette");
            } else if (locationBlank) {
                getContainer().displayError("Vous devez scanner un emplacement");
            } else if (unitBlank) {
                getContainer().displayError("Vous devez scanner une palette");

            } else if (mUnitStatus == Status.ERROR || mLocationStatus == Status.ERROR) {
                getContainer().displayError("Vous devez vérifier les données");
            } else if (mUnitStatus == Status.BLOCKING) {
                getContainer().displayError("La palette ne peut pas être déplacée");
            } else if (mLocationStatus == Status.BLOCKING) {
                getContainer().displayError("L'emplacement ne peut pas être utilisé");
            }

            return;
        }

        // Sends the current pallet and location; the callback maps the outcome to an error dialog
        // or, on success, to a reset and a toast.
        mMoveUnitInfosTask = new MoveUnitInfosTask(mCurrentSSCC, mCurrentLocationName) {

            @Override
            protected void after(@Nullable Message message, @Nullable Exception exception) {
                if (!isAdded())
                    return;

                // Cleared first, so another validation can start whatever the outcome below.
                mMoveUnitInfosTask = null;
                mProgressView.setVisibility(View.INVISIBLE);

                // The IOException check looks through the cause chain, but the server-fault check
                // only matches a direct XMLRPCServerException; an ExplicitException shows its
                // message unchanged.
                if (Utils.hasCause(exception, IOException.class)) {
                    getContainer().displayError("Une erreur de réseau est survenue");
                    mStatusView.setText("Une erreur est survenue");

                } else if (exception instanceof ExplicitException) {
                    getContainer().displayError(exception.getMessage());
                    mStatusView.setText("Une erreur est survenue");

                } else if (exception instanceof XMLRPCServerException) {
                    if (exception.getMessage().contains("Traceback"))
                        getContainer().displayError("Une erreur serveur est survenue");
                    else
                        getContainer().displayError("Une erreur est survenue : " + exception.getMessage());
                    mStatusView.setText("Une erreur est survenue");

                } else if (exception != null) {
                    getContainer().displayError("Une erreur inconnue est survenue");
                    mStatusView.setText("Une erreur est survenue");

                } else if (message == null || message.code == 35 || message.code == 25) {

                    // Copied into finals so the nested location callback can read them after this
                    // one returns.
                    final String unitSscc = sscc;
                    final String destination = location;

                    // reload the destination to know whether it can hold several pallets
                    Task.run(new GetLocationInfosTask(destination) {
                        @Override
                        protected void after(@Nullable Location locationInfos, @Nullable Exception error) {
                            if (!isAdded())
                                return;

                            // Code 25 gets the "vidée dans" text with the pallet code and
                            // destination; any other success gets "Mouvement enregistré".
                            String info = message != null && message.code == 25 ? unitSscc + " vidée dans " + destination : "Mouvement enregistré";

                            // If the destination accepts several pallets, the location is kept and
                            // reloaded, and the pallet is cleared for the next scan. Otherwise,
                            // and also when the reload fails, both sides are cleared.
                            if (error == null && destination != null && Boolean.TRUE.equals(locationInfos.is_multi)) {
                                String location = mCurrentLocationName;
                                // Nulling first gets past the same-value check, so the location's
                                // infos, e.g. its pallet count, are fetched again.
                                setCurrentLocationName(null);
                                setCurrentLocationName(location);
                                setCurrentSSCC(null);
                            } else {
                                setCurrentLocationName(null);
                                setCurrentSSCC(null);
                            }
                            // Uses the outer fragment's context, since this code runs inside a
                            // task.
                            Toast toast = Toast.makeText(MainFragment.this.getContext(), info, Toast.LENGTH_LONG);
                            // A text toast has no view on Android 11+ targets: the message still
                            // shows, without the green background.
                            View view = toast.getView();
                            if (view != null) {
                                view.setBackgroundResource(R.drawable.toast_background_green);
                                TextView text = view.findViewById(android.R.id.message);
                                if (text != null) {
                                    text.setTextColor(Color.BLACK);
                                }
                            }
                            toast.show();
                        }
                    });

                } else if (message.code == 8) {
                    getContainer().displayError("L'article ne peut pas être déplacé car il n'est pas sur une palette");
                    mStatusView.setText("Une erreur est survenue");

                } else if (message.code == 31) {
                    getContainer().displayError("Même emplacement, pas de mouvement possible");
                    mStatusView.setText("Une erreur est survenue");

                } else if (message.code == 34) {
                    getContainer().displayError("Au moins un contenu a un statut bloquant");
                    mStatusView.setText("Une erreur est survenue");

                } else if (message.code == 23) {
                    // The destination location name goes into the text, unlike the other fixed
                    // error texts.
                    getContainer().displayError("Le reconditionnement " + location + " n'est pas actif");
                    mStatusView.setText("Une erreur est survenue");

                } else {
                    getContainer().displayError("Une erreur est survenue : " + message.text);
                    mStatusView.setText("Une erreur est survenue");
                }
            }
        };

        // Shown before the task starts and hidden by its callback.
        mProgressView.setVisibility(View.VISIBLE);
        Task.run(mMoveUnitInfosTask);
    }

    /**
     * Per-side outcome of the lookups; its order of checks lives in updateDisplay and
     * onClickOnValidate, not here. Each constant holds two colour resources, one for the scanned
     * value and one for the message under it.
     */
    public enum Status {
        NONE   (R.color.neutral, R.color.neutral),
        VALID  (R.color.valid, R.color.neutral),
        WARNING(R.color.neutral, R.color.warning),
        BLOCKING  (R.color.neutral, R.color.error),
        ERROR  (R.color.neutral, R.color.error);

        /**
         * Only VALID colours the scanned value differently; BLOCKING and ERROR share the same
         * colours and differ only in how validation treats them.
         */
        @ColorRes public final int text;
        @ColorRes public final int message;

        Status(@ColorRes int text, @ColorRes int message) {
            this.text = text;
            this.message = message;
        }
    }
}
