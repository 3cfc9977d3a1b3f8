/*
 * Packs and unpacks a set of arguments: a credit count and a Bundle of acquired contents, on top
 * of the design and service fields that ServiceExtras handles. putArgs writes them either into a
 * given Bundle or into a new Bundle stored on an Intent under "args". getArgs reads that nested
 * Bundle back, and getInput turns a Bundle into an InputExtras only when every expected key is
 * present.
 */
package ru.belnotra.atlas.android.atlas_market;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class InputExtras extends ServiceExtras {

    private static final String EXTRA_ARGS = "args";
    private static final String EXTRA_CREDITS = "credits";
    private static final String EXTRA_ACQUIRED_CONTENTS = "acquiredContents";
    public int credits;
    public Bundle acquiredContents;

    /**
     * Private, so instances come only from getInput after containsExtras has checked the keys.
     * acquiredContents may still be null if a null Bundle was put.
     */
    private InputExtras(@NonNull Bundle args){
        super(args);
        credits = args.getInt(EXTRA_CREDITS);
        acquiredContents = args.getBundle(EXTRA_ACQUIRED_CONTENTS);
    }

    @Nullable
    public static InputExtras getInput(@Nullable Bundle args){
        if (args == null) {
            return null;
        }
        // Any missing key returns null instead of a half-filled object.
        if (containsExtras(args)) {
            return new InputExtras(args);
        }
        return null;
    }

    static boolean containsExtras(@NonNull Bundle args){
        // Starts true and ANDs in each check, so all three must hold.
        boolean result = true;
        result &= ServiceExtras.containsExtras(args);
        result &= args.containsKey(EXTRA_CREDITS);
        result &= args.containsKey(EXTRA_ACQUIRED_CONTENTS);
        return result;
    }

    @Nullable
    public static Bundle getArgs(@NonNull Intent intent) {
        return intent.getBundleExtra(EXTRA_ARGS);
    }

    @NonNull
    public static Bundle putArgs(
            @NonNull Bundle args,
            int credits,
            int deckDesign,
            @Nullable Bundle acquiredContents,
            @NonNull Service currentService
    ){
        // Writes into the caller's Bundle and returns that same Bundle, with no Intent involved.
        ServiceExtras.put(args, deckDesign, currentService);
        args.putInt(EXTRA_CREDITS, credits);
        args.putBundle(EXTRA_ACQUIRED_CONTENTS, acquiredContents);
        return args;
    }

    @NonNull
    public static Bundle putArgs(
            @NonNull Intent intent,
            int credits,
            int deckDesign,
            @NonNull Bundle acquiredContents,
            @NonNull Service currentService
    ){
        // A fresh Bundle is nested in the Intent under the "args" key, which getArgs reads back.
        Bundle args = new Bundle();
        ServiceExtras.put(args, deckDesign, currentService);
        args.putInt(EXTRA_CREDITS, credits);
        args.putBundle(EXTRA_ACQUIRED_CONTENTS, acquiredContents);
        intent.putExtra(EXTRA_ARGS, args);
        return args;
    }
}
