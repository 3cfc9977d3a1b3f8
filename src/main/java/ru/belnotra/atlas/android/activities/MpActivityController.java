/*
 * Adds multiplayer behaviour on top of GameController. It picks and caches an online manager by
 * the configured connection technology, sends system messages and peer text to the chat fragment,
 * and passes profiles and card relocations between server and clients. While an online game is in
 * progress, new game, exit, game switching and reopening the multiplayer menu become confirmation
 * dialogs tagged with the DIALOG_ ids. Those dialogs call back into onClick, which stops the
 * network service before doing the action. setGameManager must receive an IMPGamePlayMechanics
 * before refreshCardIllumination runs, because that method reads the cast field. MatchesDialog
 * builds the command list that showSelectUserMode opens.
 */
package ru.belnotra.atlas.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import ru.belnotra.atlas.android.GmsRealTimeMultiplayer;
import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.chat.ChatFragmentController;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat;
import ru.belnotra.atlas.android.controller.ControlledActivity;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.controller.OnlineManager;
import ru.belnotra.atlas.android.customization.GameCustom;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.IGamePlayMechanics;
import ru.belnotra.atlas.android.game.IMPGamePlayMechanics;
import ru.belnotra.atlas.android.game.IMessageFactory;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;
import ru.belnotra.atlas.android.util.ArgsStreaming;
import ru.belnotra.atlas.android.util.Utilites;
import ru.belnotra.atlas.android.widget.animation.RelocateData;

public abstract class MpActivityController extends GameController {

    private static final String TAG = "MpActivityController";
    /**
     * Prefixed to every system message; onTextMessageReceived looks for it anywhere in incoming
     * text to show that text as chat type 2 rather than 1.
     */
    private static final String SERVER_SYMBOL = "\u279C";

    /**
     * Dialog ids passed to AlertDialogFragmentCompat builders and matched again in onClick; ids
     * not handled there are passed on to the superclass.
     */
    private static final int DIALOG_NEWGAMEMP = 100;
    private static final int DIALOG_EXIT = 101;
    private static final int DIALOG_SWITCH_ANOTHER_GAME = 103;
    private static final int DIALOG_DO_DISCONECT_BT = 105;
    private static final int DIALOG_DO_DISCONECT_INTERNET = 106;
    protected static final int DIALOG_GAME_OVER_MPCLIENT = 0x68;

    protected long sessionGameDialog;

    private IMPGamePlayMechanics mMultiPlayMechanics;
    private OnlineManager mOnlineManager;

    private final GameConfig_v3 mGameConfig;
    private final Controller mController;

    /**
     * Reused on each refresh: cleared and refilled instead of allocated, so its contents change
     * with the next call.
     */
    private final ArrayList<Integer> mDisableCardNDecks = new ArrayList<>();

    protected boolean hasUniversalAction;

    public MpActivityController(@NonNull Controller controller,
                                @NonNull GameConfig_v3 config,
                                @NonNull GameCustom customization,
                                @NonNull AppCompatActivity activity){
        super(controller, config, customization, activity);
        mController = controller;
        mGameConfig = config;
    }

    @Override
    public void setGameManager(IGamePlayMechanics gameManger){
        super.setGameManager(gameManger);
        // The cast throws ClassCastException for mechanics that are not multiplayer, so this
        // controller only works with IMPGamePlayMechanics.
        mMultiPlayMechanics = (IMPGamePlayMechanics) gameManger;
    }

    @Override
    public void refreshCardIllumination(boolean isClient){
        final int playerIndex;


        playerIndex = mMultiPlayMechanics.getManualPlayer();


        // While isLockUi(6) holds, null goes down instead of a deck list; otherwise the mechanics
        // fill the reused list with the manual player's disabled cards and decks.
        final ArrayList<Integer> decks;
        if(isLockUi(6))
            decks = null;
        else {
            mDisableCardNDecks.clear();
            decks = mDisableCardNDecks;
            mMultiPlayMechanics.createDisableCardNDecks(playerIndex, decks);
        }

        refreshCardIllumination(playerIndex, 0, decks);

    }


    @Override
    public OnlineManager getOnlineManager(){
        // A new manager is built when none exists or its id no longer matches the configured
        // technology; only technology 0 has an implementation here, so for other values the field
        // is returned as it stands.
        if((mOnlineManager==null) || (mOnlineManager.getId()!=mGameConfig.getConnectionTechnology())){
            // 0: Google Play Games real-time multiplayer
            if(mGameConfig.getConnectionTechnology()==0)
                mOnlineManager = new GmsRealTimeMultiplayer(this);
        }
        return mOnlineManager;
    }

    private ChatFragmentController getChatFragmentController(){
        // The chat fragment is optional; callers get null when no controller is registered under
        // the chat fragment id and must check for it.
        ChatFragmentController ret = null;
        if(getFragmentControllers().indexOfKey(getChatFragmentId())>-1)
            ret = (ChatFragmentController)getFragmentControllers().get(getChatFragmentId());
        return ret;
    }

    @Override
    public void onSystemMessage(Bundle msg){
        super.onSystemMessage(msg);

        final IMessageFactory factory = getMessageFactory();
        if(factory==null) return;


        // The second argument is true in either online role; a null or empty message means nothing
        // is shown or sent.
        final String message = factory.getMessage(msg, isMPClient() || isMPServer());
        if(Utilites.isEmptyOrNull(message)) return;

        // show the message in the local chat and, on the server, send it to all peers
        final String serverMessage = SERVER_SYMBOL + message;
        final String name = getActivity().getString(R.string.game_log_system_name);

        final ChatFragmentController chatController = getChatFragmentController();
        if(chatController!=null){
            // Type 2 is the same chat type that onTextMessageReceived gives to text carrying
            // SERVER_SYMBOL, so local and relayed system messages look alike; input is enabled
            // only in an online role.
            chatController.addMessage(
                    2, name, serverMessage, true);
            chatController.enableInputText(isMPClient() || isMPServer());
        }
        // Only the server broadcasts, and it sends the prefixed text so that clients classify it
        // as a system message.
        if(isMPServer())
            getOnlineManager().sendTextMessageToAll(serverMessage);
    }

    public void onSaveSystemMessages() {
        final ChatFragmentController chatController = getChatFragmentController();
        if(chatController!=null){
            // Chat history is stored under the current game's id.
            chatController.saveMessages(getGameCustom().getGameId());
        }
    }

    @Override
    public ProfileManager.Profile prepareMPClient(
            String srcPlayerName, int srcPlayerIndex, int dstPlayerIndex)
    {
        final ChatFragmentController chatController = getChatFragmentController();
        final ProfileManager.Profile ret;
        // Chat input is enabled before delegating; the profile from the superclass is returned
        // unchanged.
        if(chatController!=null)
            chatController.enableInputText(true);
        ret = super.prepareMPClient(srcPlayerName, srcPlayerIndex, dstPlayerIndex);
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the online manager after the superclass, so sign-in and match
        // screens launched by the manager get their answers.
        getOnlineManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void connectionError(final OnlineManager.Session session){
        Log.d(TAG, "connectionError");
        final OnlineManager onlineManager = getOnlineManager();

        final IGamePlayMechanics gamePlay = getGamePlayMechanics();
        // Pending actions are dropped even when no online game is running.
        gamePlay.getStackActions().clear();

        if(onlineManager.isOnlineGameInProgress()){
            final FragmentManager fm = getActivity().getSupportFragmentManager();

            // The service is stopped first, so no further network events arrive while the local
            // game is reset.
            onlineManager.stopService(null);

            // On a destroyed controller no dialog can be shown, so only the in-progress flag is
            // cleared.
            if(isDestroyed()){
                gamePlay.setGameInProgress(false);
            }
            else {
                gamePlay.startGame(0);

                final int mes = R.string.mp_dialog_connection_error;
                final AlertDialogFragmentCompat ad =
                        new AlertDialogFragmentCompat.Builder().setNeutralButton(R.string.dialog_ok)
                                .setMessage(mes).create();
                // Showing can throw, for example after the activity saved its state; the game is
                // then marked as not in progress.
                try {
                    ad.show(fm, "mpDialogConnectionError");
                }catch (Exception e){
                    Log.e(TAG, "connectionError ", e);
                    gamePlay.setGameInProgress(false);
                }
            }
        }
    }

    @Override
    public void onNewGameClicked(boolean confirm){
        // Outside an online game the superclass handles the click; otherwise confirm is ignored
        // and a dialog asks first, with a disconnect message for the server and a new-game message
        // for the client, answered in onClick under DIALOG_NEWGAMEMP.
        final boolean mpGame = isMultiPlayer() && getOnlineManager().isOnlineGameInProgress();
        if(!mpGame)
            super.onNewGameClicked(confirm);
        else {
            openMenu(false);
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            final AlertDialogFragmentCompat.Builder b =
                    new AlertDialogFragmentCompat.Builder()
                            .setPositiveButton(R.string.dialog_yes).setNegativeButton(R.string.dialog_no);
            final int msgId = isMPServer() ? R.string.mp_dialog_do_disconnect
                    : R.string.mp_dialog_client_confirm_newgame;
            final AlertDialogFragmentCompat ad = b.setId(DIALOG_NEWGAMEMP).setMessage(msgId).create();
            ad.show(fm, "confirmNewgameDialog");
        }
    }

    @Override
    public void onRestartGameClicked(boolean confirm){
        final boolean mpGame = isMultiPlayer() && getOnlineManager().isOnlineGameInProgress();
        // During an online game a restart request is silently ignored.
        if(!mpGame)
            super.onRestartGameClicked(confirm);
    }

    @Override
    public boolean allowedEditProfile(int playerIndex) {
        final OnlineManager onlineManager = getOnlineManager();
        boolean ret = true;
        if(onlineManager.isOnlineGameInProgress()){
            final IMPGamePlayMechanics mpGame = (IMPGamePlayMechanics)getGamePlayMechanics();
            ret = mpGame.isManualControl(playerIndex);
            if(ret==false && isMPServer())
                ret = mpGame.isAIControl(playerIndex);
        }
        return ret;
    }

    @Override
    public ProfileManager.Profile getProfile(int playerIndex) {
        Map<Integer, ProfileManager.Profile> remote = null;
        ProfileManager.Profile ret = null;

        if((isMPClient() || isMPServer()) && getOnlineManager().isOnlineGameInProgress()) {
            remote = getOnlineManager().getRemoteProfiles();
            if(remote!=null)
                ret = remote.get(playerIndex);
        }

        if(ret==null)
            ret = loadProfileFromStore(playerIndex);

        return ret;
    }

    @Override
    public void setProfile(int playerIndex, ProfileManager.Profile data) {
        final IMPGamePlayMechanics gpMp = (IMPGamePlayMechanics)getGamePlayMechanics();

        // On a client the locally controlled seat is saved as index 0, the local user's own
        // profile; for example manual player 3 is stored under 0. The server also records the
        // profile in the remote map that getProfile reads.
        if(isMPClient() && gpMp.isManualControl(playerIndex))
            playerIndex=0;
        super.setProfile(playerIndex, data);
        if(isMPServer())
            getOnlineManager().getRemoteProfiles().put(playerIndex, data);
    }

    /**
     * Returns true when the caller may exit at once; false means a dialog is open and the exit
     * finishes in onClick under DIALOG_EXIT.
     */
    protected boolean exit(){
        final boolean mpGame = isMultiPlayer() && getOnlineManager().isOnlineGameInProgress();
        if(mpGame){
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            final AlertDialogFragmentCompat.Builder b =
                    new AlertDialogFragmentCompat.Builder().setId(DIALOG_EXIT).setMessage(R.string.mp_dialog_exit)
                            .setPositiveButton(R.string.dialog_exit).setNegativeButton(android.R.string.cancel);
            b.create().show(fm, "mpExitDialog");
            return false;
        }
        return true;
    }

    @Override
    public void relocateCardViews(Collection<Integer> srcPlayerIndexes, RelocateData relocateData){
        OnlineManager om;
        ArgsStreaming args;
        final int manualControl;
        final boolean hasPauseThread;
        if((srcPlayerIndexes==null) || srcPlayerIndexes.isEmpty()) {
            super.relocateCardViews(srcPlayerIndexes, relocateData);

            if (isMPServer()) {
                om = getOnlineManager();
                args = new ArgsStreaming(om, null, 0, 11);
                args.writeStreaming(relocateData);
                rmiOnGameThread(args);
            }
            return;
        }

        manualControl = getGamePlayMechanics().getManualPlayer();
        hasPauseThread = isMPClient();
        for (Integer srcCursor : srcPlayerIndexes) {
            final int playerIndex = srcCursor;
            if(playerIndex<0) continue;
            // The same relocateData object is reused for each index, so the flag is reset before
            // each pass and a true from the manual player does not go out to remote seats.
            relocateData.hasPauseThread = false;
            if (playerIndex == manualControl) {
                relocateData.hasPauseThread = !hasPauseThread;
                super.relocateCardViews(srcPlayerIndexes, relocateData);
                continue;
            }

            if (isMPServer()) {
                om = getOnlineManager();
                final String playerTable = OnlineManager.getParticipantId(om.getSessions().values(), playerIndex);
                if (playerTable != null && !playerTable.equals(om.getMyId())) {
                    args = new ArgsStreaming(om, playerTable, 0, 11);

                    args.writeStreaming(relocateData);
                    rmiOnGameThread(args);
                }
            }
        }

    }

    @Override
    public void showMultiPlayerDialog(){
        final AppCompatActivity ac = getActivity();
        // Without sign-in only the sign-in intent is started and the menu stays as it is.
        if(!GmsSignInHelper.isSignedIn(ac)) GmsSignInHelper.startSignInIntent((ac));
        else {
            openMenu(false);
            showSelectUserMode();
        }
    }

    /***
     * Shows the modal window to select the user role.
     */
    private void showSelectUserMode() {
        // The minimum version comes from the controller's remote configuration; an older build
        // gets the update dialog instead of the menu.
        final long minMpAppVersionCode =
                mController.getConfiguration().getLong("keyMinMpAppVersionCode",
                        IStore.Companion.getJsonCollectionIsAllUsers());
        // 15145327 is the version code of this build
        if(15145327 < minMpAppVersionCode){
            showNeedUpdateDialog();
            return;
        }

        final FragmentManager fm = getActivity().getSupportFragmentManager();

        final OnlineManager om = getOnlineManager();
        // When the manager reports a set-up service not in the checked state, the user must first
        // confirm a disconnect; a yes in onClick stops the service and calls this method again.
        if(om.isSetupBluetoothService(0)
                && !om.isServiceState(0,
                0)){
            final AlertDialogFragmentCompat.Builder b =
                    new AlertDialogFragmentCompat.Builder()
                            .setId(DIALOG_DO_DISCONECT_BT).setMessage(R.string.mp_dialog_do_disconnect)
                            .setPositiveButton(R.string.dialog_yes).setNegativeButton(R.string.dialog_no);
            final AlertDialogFragmentCompat ad = b.create();
            ad.show(fm, "doDisconnectDialog");
            return;
        }

        final MpActivityController.MatchesDialog.Builder builder =
                new MatchesDialog.Builder();
        builder.setTitle(R.string.menu_multiplayer);
        builder.setIcon(R.drawable.icon_08_duel_02);
        final AlertDialogFragmentCompat md = builder.setCancelable(true).create();
        // The tag is the one dismissSelectUserMode looks up.
        md.show(fm, "menuMultiplayerDialog");
    }

    public void dismissSelectUserMode(){
        final AppCompatActivity activity = getActivity();
        final FragmentManager fm = activity.getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentByTag("menuMultiplayerDialog");
        // Does nothing when the menu is not showing.
        if(fragment instanceof DialogFragment)
            ((DialogFragment)fragment).dismiss();

    }
    
    @Override
    public void onSignInSucceeded(){
        super.onSignInSucceeded();
        prepareSrcPlayerName(this, mGameConfig.getBoolean("KeyPlayerNameFromSN", null));
        final OnlineManager om = getOnlineManager();
        // getOnlineManager can return null for an unsupported technology, hence the check.
        if(om!=null)
            om.onSignInSucceeded();
    }

    /**
     * Returns quietly when the flag is off, there is no activity, or no account is signed in.
     * Otherwise it fetches the current player asynchronously and, on success only, writes the
     * first name into profile 0's "first_name" field; failures are ignored.
     */
    public static void prepareSrcPlayerName(@NonNull final GameController gameController,
                                            final boolean fromSocialNetwork){
        if(!fromSocialNetwork) return;
        final AppCompatActivity activity = gameController.getActivity();
        if(activity==null) return;
        final GoogleSignInAccount account = GmsSignInHelper.getLastSignedInAccount(activity);
        if(account==null) return;
        final PlayersClient players = Games.getPlayersClient(activity, account);
        final Task<Player> player = players.getCurrentPlayer();

        player.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                final String firstName = Utilites.getFirstNameFromDisplayName(player.getDisplayName());
                if(firstName!=null){
                    // During an online game getProfile may return the remote map's entry, so the
                    // name is written into that object.
                    final ProfileManager.Profile profile = gameController.getProfile(0);
                    final String srcFirstName = (String)profile.fields.get("first_name");
                    // Writing and notifying only on a change avoids a profile-changed event on
                    // every sign-in.
                    if(!firstName.equals(srcFirstName)){
                        profile.fields.put("first_name", firstName);
                        gameController.onProfileChanged();
                    }
                }
            }
        });
    }

    @Override
    public void switchAnotherGame(Controller controller, int gameId){
        final boolean mpGame = isMultiPlayer() && getOnlineManager().isOnlineGameInProgress();
        if(!mpGame)
            super.switchAnotherGame(controller, gameId);
        else {
            final FragmentManager fm = getActivity().getSupportFragmentManager();

            final Bundle data = new Bundle();
            // The target game id travels in the dialog data under "gameId" and is read back in
            // onClick.
            data.putInt("gameId", gameId);
            final AlertDialogFragmentCompat.Builder b =
                    new AlertDialogFragmentCompat.Builder().setId(DIALOG_SWITCH_ANOTHER_GAME)
                            .setMessage(R.string.mp_dialog_exit).setPositiveButton(R.string.dialog_yes)
                            .setNegativeButton(R.string.dialog_no).setData(data);
            b.create().show(fm, "mpSwitchAnotherGameDialog");
        }
    }

    public void onPeerLeft(Collection<String> peersDisplayName) {
        // Names are joined with ", ", and the plural string is used for more than one. Example:
        // ["A","B"] gives "A, B" with gms_peers_left. An empty collection shows no toast.
        final StringBuilder b = new StringBuilder();
        for(String s : peersDisplayName){
            if(b.length()>0)
                b.append(", ");
            b.append(s);
        }

        if(b.length()>0)
            showToast(peersDisplayName.size() > 1 ? getActivity().getString(R.string.gms_peers_left, b.toString())
                    : getActivity().getString(R.string.gms_peer_left, b.toString()));
    }


    public void onTextMessageReceived(String name, String message){
        final ChatFragmentController chatController = getChatFragmentController();
        if(chatController!=null){
            chatController.addMessage(message.contains(SERVER_SYMBOL)
                    ? 2 : 1,
                    name, message, true);
        }
    }

    /**
     * A null factory turns off the chat output of system messages in onSystemMessage.
     */
    public abstract IMessageFactory getMessageFactory();

    @Override
    public void onClick(DialogInterface dialog, int which, int id, Bundle userData) {
        if(id==DIALOG_NEWGAMEMP){
            if(which==DialogInterface.BUTTON_POSITIVE){
                // 1 stop network service
                // 2 restart game
                if(isMPClient()) // the client leaves the online game
                    getOnlineManager().stopService(null);
                startGame(0);
            }
        }
        else if(id==DIALOG_EXIT) {
            if (which == DialogInterface.BUTTON_POSITIVE) { // out of the game
                // Order: the service stops and the game is marked finished before the exit hooks
                // run and the activity finishes.
                getOnlineManager().stopService(null);
                getGamePlayMechanics().setGameInProgress(false);
                onClickExitApp();
                getActivity().finish();
            }
        }
        else if(id==102){
            if(which== DialogInterface.BUTTON_POSITIVE){ // open the rating page in a browser
                final String uri = getActivity().getString(R.string.url_plus1);
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                getActivity().startActivity(intent);
            }
        }
        else if(id==DIALOG_SWITCH_ANOTHER_GAME){
            if(which==DialogInterface.BUTTON_POSITIVE){
                getOnlineManager().stopService(null);
                // The superclass version is called directly so that this class's confirmation in
                // switchAnotherGame is not shown again.
                final int gameId = userData.getInt("gameId");
                super.switchAnotherGame(getController(), gameId);
            }
        }
        else if(id==DIALOG_DO_DISCONECT_BT){
            if(which==DialogInterface.BUTTON_POSITIVE){
                getOnlineManager().stopService(null);
                // After the disconnect the menu is reopened, and its checks run again.
                showSelectUserMode();
            }
        }
        else if(id==DIALOG_DO_DISCONECT_INTERNET){
            if(which==DialogInterface.BUTTON_POSITIVE){
                final OnlineManager om = getOnlineManager();
                om.stopService(null);
                // The position stored by MatchesDialog is sent as the command once the old session
                // is stopped.
                int command = userData.getInt("position");
                om.onCommandSelected(command);
            }
        }
        else {
            super.onClick(dialog, which, id, userData);
        }
    }

    @Override
    public void invalidateKeepScreenOn(){
        // During an online game the screen stays on whatever the superclass would decide.
        final boolean mGame = isMultiPlayer() && getOnlineManager().isOnlineGameInProgress();
        if(mGame)
            keepScreenOn(true);
        else
            super.invalidateKeepScreenOn();
    }

    /**
     * Its Builder creates this subclass with the builder's arguments, so title, icon and
     * cancelable still apply, and createBuilder adds the multiplayer command list as the dialog
     * body.
     */
    public static class MatchesDialog extends AlertDialogFragmentCompat {

        public static class Builder extends AlertDialogFragmentCompat.Builder {

            @Override
            @NonNull
            public MatchesDialog create(){
                final MatchesDialog md = new MatchesDialog();
                md.setArguments(getArgs());
                return md;
            }
        }

        @Override
        @Nullable
        protected AlertDialog.Builder createBuilder(){
            final FragmentActivity ia = getActivity();
            // Without a ControlledActivity host no builder is returned and the body is not built.
            if(!(ia instanceof ControlledActivity)) return null;

            final ControlledActivity ca = (ControlledActivity)ia;

            final LayoutInflater inflater = LayoutInflater.from(ca);
            final View body = inflater.inflate(R.layout.mp_select_user_mode, null);
            final ListView list = (ListView)body.findViewById(android.R.id.list);
            final TextView emptyTextView = (TextView)body.findViewById(R.id.emptyTextView);

            emptyTextView.setText(R.string.gms_multiplayer_not_available);
            // The empty view shows while the list has no adapter, which is the case when the user
            // is not signed in.
            list.setEmptyView(emptyTextView);

            if(GmsSignInHelper.isSignedIn(ca))
                onSignedIn(ca, body);

            // The body is attached only when the superclass produces a builder.
            final AlertDialog.Builder b = super.createBuilder();
            if(b != null){
                b.setView(body);
            }
            return b;
        }

        /**
         * Fills the list from the command array; an item's position is the command number passed
         * to the online manager.
         */
        private void onSignedIn(@NonNull ControlledActivity ca, View body){
            final GameController gameController = ca.getActivityController();
            final ListView list = (ListView)body.findViewById(android.R.id.list);
            int layoutId = android.R.layout.simple_list_item_1;
            final ListAdapter adapter = ArrayAdapter.createFromResource(ca, R.array.gms_mp_command_list,
                    layoutId);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final OnlineManager om = gameController.getOnlineManager();
                    final boolean mpGame = gameController.isMultiPlayer() && om.isOnlineGameInProgress();

                    // During an online game positions 0 and 1 first need a disconnect
                    // confirmation; positions from 2 up, or any position outside an online game,
                    // go straight to the manager. Example: position 1 mid-game opens the dialog
                    // with 1 in its data, and onClick then stops the service and calls
                    // onCommandSelected(1).
                    if (!mpGame || (position >= 2))
                        om.onCommandSelected(position);
                    else {
                        final Bundle data = new Bundle();
                        data.putInt("position", position);
                        final AlertDialogFragmentCompat.Builder b =
                                new AlertDialogFragmentCompat.Builder()
                                        .setId(DIALOG_DO_DISCONECT_INTERNET).setMessage(R.string.mp_dialog_do_disconnect)
                                        .setPositiveButton(R.string.dialog_yes)
                                        .setNegativeButton(R.string.dialog_no).setData(data);
                        final AlertDialogFragmentCompat ad = b.create();
                        ad.show(getActivity().getSupportFragmentManager(), "mp_dialog_do_disconnect");
                    }

                }
            });
        }

    }

}
