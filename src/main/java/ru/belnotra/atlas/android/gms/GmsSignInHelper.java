/*
 * Signs the player in to Google Play Games and then to Firebase, through one static instance that
 * onCreate creates; every static entry point forwards to that instance and does nothing until it
 * exists. Sign-in runs silently on resume, or through the sign-in intent, whose result comes back
 * through onActivityResult under RC_SIGN_IN. A Google account is traded for a Firebase credential
 * through its server auth code, and success ends in onConnected, which tells the listener and
 * handles any pending invitation. A persisted "sign-in disabled" flag ties the paths together:
 * most failures, cancellation and sign-out set it, success clears it, and while it is set silent
 * sign-in and the account and user getters return nothing.
 */
package ru.belnotra.atlas.android.gms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.configuration.AppPreferences;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.OnlineManager;
import ru.belnotra.atlas.android.customization.Customization;

/**
 * Helper class to sign in to Google Play Games Services (GPGS) and Firebase
 */
public class GmsSignInHelper {
    private static final String TAG = "GmsSignInHelper";
    /** Request code of the sign-in intent */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Public request code that onActivityResultImp ignores, as it does the achievement and
     * leaderboard codes.
     */
    public static final int RC_UNUSED = 9002;
    /**
     * Set by the first onCreate and never cleared here, so the listener and controller from that
     * first call stay in use even if later onCreate calls pass others.
     */
    private static GmsSignInHelper sInstance = null;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;
    /** The interface for notifications from this class */
    private GmsSignInListener mListener = null;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Invitation that is still waiting, kept when the game can't be switched or no multiplayer
     * manager is set yet.
     */
    private Invitation mInvitation;
    private Controller mController;
    /**
     * Supplied from outside through setRealTimeMultiplayer; acceptInviteOrSwitchGame clears it
     * when the game switch fails.
     */
    private OnlineManager mRealTimeMultiplayer;
    private AppPreferences mConfiguration;
    private Customization mCustomization;

    /**
     * Ctor
     */
    private GmsSignInHelper(@NonNull GmsSignInListener listener, @NonNull Controller controller) {
        mListener = listener;
        mController = controller;
        // Preferences and customization are read once here; the disabled flag is then read and
        // written through mConfiguration on every sign-in path.
        mConfiguration = mController.getConfiguration();
        mCustomization = mController.getCustomization();
    }

    /**
     * Convenience method
     */
    public static Dialog makeSimpleDialog(@NonNull Activity activity, String message) {
        return (new AlertDialog.Builder(activity)).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    /**
     * Convenience method
     */
    public static Dialog makeSimpleDialog(@NonNull Activity activity, String title, String message) {
        return (new AlertDialog.Builder(activity)).setMessage(message)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    /**
     * Set the invitation from another player
     */
    public static void setInvitation(@Nullable Invitation inv){
        // An invitation set before onCreate is dropped, because there is no instance to hold it.
        if(sInstance != null)
            sInstance.setInvitationImp(inv);
    }

    /**
     * Set Real time multiplayer instance from another point
     */
    public static void setRealTimeMultiplayer(OnlineManager rtmp){
        if(sInstance != null)
            sInstance.setRealTimeMultiplayerImp(rtmp);
    }

    /**
     * Return true if instance of this class is exist
     */
    public static boolean isCreate() {
        return sInstance != null;
    }

    /**
     * Call from onCreate method of Activity
     */
    public static void onCreate(@NonNull Activity activity, @NonNull Controller controller,
                                @NonNull GmsSignInListener listener) {
        // Later calls reuse the existing instance, but onCreate(activity) still rebuilds the
        // sign-in client, so the client is tied to the newest activity.
        if (sInstance == null) {
            sInstance = new GmsSignInHelper(listener, controller);
        }
        sInstance.onCreate(activity);
    }

    /**
     * Call from onResume method of Activity
     */
    public static void onResume(@Nullable Activity activity) {
        if (sInstance != null && activity != null) {
            // Runs on every resume; signInSilently returns at once while the disabled flag is set,
            // so the flag alone stops automatic sign-in.
            sInstance.signInSilently(activity);
        }
    }

    /**
     * Start sign in
     */
    public static void startSignInIntent(@Nullable Activity activity) {
        if (sInstance != null && activity != null) {
            sInstance.signInIntent(activity);
        }
    }

    /**
     * Sign out from GPGS and Firebase
     */
    public static void signOut() {
        if (sInstance != null) {
            sInstance.signOutImp();
        }
    }

    /**
     * Returns true if Signed into GPGS
     */
    public static boolean isSignedIn(@Nullable Context context) {
        // Goes through the disabled check, so this is false while sign-in is disabled even if
        // Google still has a cached account.
        return getLastSignedInAccount(context) != null;
    }

    /**
     * Returns the Firebase user, or null if sign-in is disabled
     */
    @Nullable
    public static FirebaseUser getFirebaseUser() {
        if (sInstance != null) {
            return sInstance.getFirebaseUserImp();
        }
        return null;
    }

    /**
     * Returns the last signed in Google account, or null if sign-in is disabled
     */
    public static GoogleSignInAccount getLastSignedInAccount(@Nullable Context context) {
        if (sInstance != null && context != null) {
            return sInstance.getLastSignedInAccountImp(context);
        }
        return null;
    }

    /**
     * This is a convenience method to aid developers in showing their achievements
     */
    public static void onShowAchievements(@Nullable final Activity activity) {
        if (activity == null) return;
        // Null when sign-in is disabled or no instance exists, and then no screen is opened.
        final GoogleSignInAccount gsa = getLastSignedInAccount(activity);
        if (gsa != null) {
            Games.getAchievementsClient(activity, gsa)
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // The result comes back through onActivityResult with
                            // RC_ACHIEVEMENT_UI, which onActivityResultImp ignores.
                            activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                        }
                    });
        }
    }

    /**
     * Opens the list of all leaderboards in the same way as onShowAchievements: no account means
     * nothing is shown.
     */
    public static void onShowAllLeaderboards(@Nullable final Activity activity) {
        if (activity == null) return;
        final GoogleSignInAccount gsa = getLastSignedInAccount(activity);
        if (gsa != null) {
            Games.getLeaderboardsClient(activity, gsa)
                    .getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
        }
    }

    /**
     * Opens one leaderboard by its id; this is skipped when there is no activity or no signed-in
     * account.
     */
    public static void onShowLeaderboard(@Nullable final Activity activity,
                                         @NonNull String leaderboardId) {
        if (activity == null) return;
        final GoogleSignInAccount gsa = getLastSignedInAccount(activity);

        if (gsa != null) {
            Games.getLeaderboardsClient(activity, gsa)
                    .getLeaderboardIntent(leaderboardId)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
        }
    }

    /**
     * Call from onActivityResult method of Activity
     */
    public static void onActivityResult(@Nullable Activity activity, int requestCode,
                                        int resultCode, Intent data) {
        if (sInstance != null && activity != null) {
            sInstance.onActivityResultImp(activity, requestCode, resultCode, data);
        }
    }

    @SuppressLint("RestrictedApi")
    private void onCreate(@NonNull Activity activity) {
        // Games sign-in plus the Drive app-folder scope, and a server auth code for the web client
        // id; firebaseAuthWithGoogle needs that code and treats its absence as a failure.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .requestServerAuthCode(mCustomization.defaultWebClientId())
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        mAuth = FirebaseAuth.getInstance();
    }

    private void setRealTimeMultiplayerImp(OnlineManager rtmp){
        mRealTimeMultiplayer = rtmp;
    }

    private void onActivityResultImp(@NonNull Activity activity, int requestCode,
                                     int resultCode, Intent data) {
        switch (requestCode) {
            case RC_SIGN_IN:
                // getResult(ApiException.class) throws the ApiException on failure, so the catch
                // below receives the real status code.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount acct = task.getResult(ApiException.class);
                    // With a Firebase user already present, the Firebase exchange is skipped, so
                    // the disabled flag must be cleared here, because firebaseAuthWithGoogle is
                    // where success normally clears it.
                    if (mAuth.getCurrentUser() == null) {
                        firebaseAuthWithGoogle(activity, acct, false);
                    } else {
                        mConfiguration.setGmsSignInDisabled(false);
                        onConnected(activity, acct);
                    }
                } catch (Exception exception) {
                    // Not silent, because the user started this flow; any exception other than
                    // ApiException reaches handleException with status 0.
                    handleException(activity, exception, activity.getString(R.string.gms_helper_signing_in), false);
                }
                break;
            case RC_ACHIEVEMENT_UI:
            case RC_LEADERBOARD_UI:
            case RC_UNUSED:
            default:
                break;
        }
    }

    /**
     * Reports a sign-in failure to the listener and, unless silent, shows an error dialog
     */
    private void handleException(@NonNull Activity activity,
                                 @Nullable Exception exception,
                                 @Nullable String action,
                                 boolean silent) {
        // Stays 0 for a null exception or one that isn't an ApiException, and 0 matches none of
        // the named cases below, so it takes the default branch.
        int status = 0;
        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            status = apiException.getStatusCode();
        }
        String message = null;
        // A prefix built from the action text and the raw status; it appears only in the dialog,
        // in front of the specific message.
        String baseMessage = activity.getString(R.string.gms_status_exception_error, action, status);

        // Sign-in-required, network and internal errors only report failure, so the next resume
        // tries again silently; invalid account, sign-in failed, cancelled and the default branch
        // also set the disabled flag, and in-progress neither reports nor disables.
        switch (status) {
            case GoogleSignInStatusCodes.SIGN_IN_REQUIRED:
                message = activity.getString(R.string.gms_common_signin_required);
                mListener.onSignInFailed();
                break;
            case GoogleSignInStatusCodes.INVALID_ACCOUNT:
                message = activity.getString(R.string.gms_common_invalid_account);
                mConfiguration.setGmsSignInDisabled(true);
                mListener.onSignInFailed();
                break;
            case GoogleSignInStatusCodes.NETWORK_ERROR:
                message = activity.getString(R.string.gms_common_network_error);
                mListener.onSignInFailed();
                break;
            case GoogleSignInStatusCodes.INTERNAL_ERROR:
                message = activity.getString(R.string.gms_common_internal_error);
                mListener.onSignInFailed();
                break;

            case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                message = activity.getString(R.string.gms_signin_failed);
                mConfiguration.setGmsSignInDisabled(true);
                mListener.onSignInFailed();
                break;

            // The flag set on cancellation stops retries on resume until the user starts the
            // sign-in intent again.
            case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                mConfiguration.setGmsSignInDisabled(true);
                mListener.onSignInFailed();
                // falls through: no dialog is shown
            case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                // A null message means no dialog, but the listener has already been told for the
                // cancelled case.
                message = null;
                break;
            default:
                if (exception instanceof FirebaseException) {
                    message = exception.getLocalizedMessage();
                } else {
                    message = activity.getString(R.string.gms_unexpected_status, GoogleSignInStatusCodes.getStatusCodeString(status));
                }
                mConfiguration.setGmsSignInDisabled(true);
                mListener.onSignInFailed();
                break;
        }

        // Silent flows report only to the listener; for example, a silent resume that hits
        // NETWORK_ERROR calls onSignInFailed and shows no dialog.
        if (!silent && message != null) {
            new AlertDialog.Builder(activity).setMessage(baseMessage + "\n" + message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    private void signInIntent(@NonNull Activity activity) {
        // Does not check the disabled flag, so this intent is the only way back once sign-in has
        // been disabled.
        mListener.onSignInProgress();
        Intent intent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    private void signInSilently(@NonNull final Activity activity) {
        if (mConfiguration.isGmsSignInDisabled())
            return;
        mListener.onSignInProgress();
        // A cached account avoids the silentSignIn round trip.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            // The listener is registered with the activity, so the callback is bound to that
            // activity's lifecycle.
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                GoogleSignInAccount acct = task.getResult();
                                firebaseAuthWithGoogle(activity, acct, true);
                            } else {
                                // Failure here is silent: the listener hears of it, but no dialog
                                // is shown.
                                handleException(activity, task.getException(), activity.getString(R.string.gms_helper_signing_in), true);
                            }
                        }
                    });
        } else {
            // Same choice as in onActivityResultImp: the Firebase exchange runs only when no
            // Firebase user exists yet.
            if (mAuth.getCurrentUser() == null) {
                firebaseAuthWithGoogle(activity, account, true);
            } else {
                onConnected(activity, account);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private void signOutImp() {
        // The listener hears first, and the flag is set so that the next resume does not sign the
        // player back in silently.
        mListener.onSignOut();
        mConfiguration.setGmsSignInDisabled(true);
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut().addOnCompleteListener(
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The sign-out result is read and then ignored.
                            task.isSuccessful();
                        }
                    });
        }
        // Firebase signs out even when the Google client was never created.
        FirebaseAuth.getInstance().signOut();
    }

    private void onConnected(@NonNull Activity activity, @NonNull GoogleSignInAccount account) {
        mListener.onSignInSucceeded();
        // The activation hint may carry an "invitation" parcelable; when the bundle is present,
        // that invitation goes to acceptInviteOrSwitchGame.
        Task<Bundle> task = Games.getGamesClient(activity, account)
                .getActivationHint()
                .addOnSuccessListener(new OnSuccessListener<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        if (bundle != null) {
                            Invitation invitation = bundle.getParcelable("invitation");
                            acceptInviteOrSwitchGame(invitation);
                        }
                    }
                });
        // Failure of the hint is reported only when a multiplayer manager is set; otherwise it
        // passes without notice.
        if(mRealTimeMultiplayer != null) {
            task.addOnFailureListener(mRealTimeMultiplayer.createFailureListener(activity,
                    "There was a problem getting the activation hint!"));
        }

        // Also tries the stored invitation right away, without waiting for the hint.
        acceptInviteOrSwitchGame(mInvitation);
    }

    /**
     * Signs in to Firebase with the server auth code of the given account
     */
    private void firebaseAuthWithGoogle(@NonNull final Activity activity,
                                        @NonNull final GoogleSignInAccount acct, final boolean silent) {
        // The code exists only because the options requested it in onCreate.
        String authCode = acct.getServerAuthCode();
        if (authCode == null) {
            // A null exception gives status 0, so handleException takes its default branch: it
            // disables sign-in, reports the failure, and shows a dialog unless silent.
            handleException(activity, null, activity.getString(R.string.gms_helper_signing_in), silent);
            return;
        }
        AuthCredential credential = PlayGamesAuthProvider.getCredential(authCode);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The only path that clears the flag after a Firebase exchange, so any
                            // later silent resume can run again.
                            mConfiguration.setGmsSignInDisabled(false);
                            onConnected(activity, acct);
                        } else {
                            handleException(activity, task.getException(), activity.getString(R.string.gms_helper_signing_in), silent);
                        }
                    }
                });
    }

    private void acceptInviteOrSwitchGame(@Nullable Invitation invitation){
        // An invitation with no id is ignored and leaves mInvitation as it is.
        if (invitation != null && invitation.getInvitationId() != null) {
            String invitationId = invitation.getInvitationId();
            int gameID = invitation.getVariant();
            // switchToGame returns the game actually selected; for example, variant 3 with a
            // result of 1 keeps the invitation and drops the manager.
            int result = mController.switchToGame(gameID);
            if(result != gameID){
                // can't switch to the game the other player is playing, keep the invitation
                mInvitation = invitation;
                // Clearing the manager means the kept invitation waits until
                // setRealTimeMultiplayer supplies a new one and onConnected runs again.
                mRealTimeMultiplayer = null;
            }else{
                if (mRealTimeMultiplayer != null) {
                    mRealTimeMultiplayer.acceptInviteToRoom(invitationId);
                    mInvitation = null;
                } else {
                    // Same game but no manager yet, so the invitation is kept for a later attempt.
                    mInvitation = invitation;
                }
            }
        }
    }

    private void setInvitationImp(@Nullable Invitation invitation){
        mInvitation = invitation;
    }

    /**
     * Returns the last signed in Google account, or null if sign-in is disabled
     */
    @SuppressLint("RestrictedApi")
    @Nullable
    private GoogleSignInAccount getLastSignedInAccountImp(@NonNull Context context) {
        // Hides any cached Google account while sign-in is disabled, which is why the static
        // getters return null then.
        if (mConfiguration.isGmsSignInDisabled())
            return null;
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * Returns the Firebase user, or null if sign-in is disabled
     */
    @Nullable
    private FirebaseUser getFirebaseUserImp() {
        if (mConfiguration.isGmsSignInDisabled())
            return null;
        // Returns null if onCreate has not set mAuth, as well as when Firebase has no current
        // user.
        if (mAuth != null) {
            return mAuth.getCurrentUser();
        }
        return null;
    }

    /**
     * Call-back functions for when you need to be alerted to the asynchronous sign-in flow
     */
    public interface GmsSignInListener {
        /**
         * Called when sign-in is initiated and results are pending
         */
        void onSignInProgress();

        /**
         * Called when sign-in failed
         */
        void onSignInFailed();

        /**
         * Called when sign-in succeeded
         */
        void onSignInSucceeded();

        /**
         * when sign out procedure is initiated
         */
        void onSignOut();
    }
}
