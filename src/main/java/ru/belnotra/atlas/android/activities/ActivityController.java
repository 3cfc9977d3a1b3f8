/*
 * Declares an abstract game controller that also listens for sign-in results and for sound-pool
 * load completion, with fields for the audio manager, the sound pool and its id map, the vibrator,
 * a progress dialog and a network-change receiver. Its only constructor is private and passes the
 * controller, game configuration, customization and host activity unchanged to GameController, so
 * only code nested in this class could create a subclass.
 */
package ru.belnotra.atlas.android.activities;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseIntArray;

import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.customization.GameCustom;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.receivers.NetworkChangeReceiver;

public abstract class ActivityController extends GameController
    implements GmsSignInHelper.GmsSignInListener, SoundPool.OnLoadCompleteListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "ActivityController";
    
    private AudioManager mAudioManager;
    private SoundPool mSoundPool;
    private SparseIntArray mSoundIds;
    private Vibrator mVibrator;
    private ProgressDialog mProgressDialog;
    private NetworkChangeReceiver mNetworkChangeReceiver;
    
    private ActivityController(@NonNull Controller c,
                               @NonNull GameConfig_v3 gc,
                               @NonNull GameCustom ct,
                               @NonNull AppCompatActivity a) {
        super(c, gc, ct, a);
    }
}
