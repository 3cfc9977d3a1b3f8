/*
 * Describes the result of a content purchase or install as typed fields and moves it into and out
 * of an Android Bundle. putResult writes the shared design and service keys and then its own four
 * keys. getResult checks that every key is present before building an instance, so a partial
 * bundle yields null. The Intent overload looks for a nested bundle under EXTRA_RESULT, so a
 * bundle filled by putResult must be stored under that key for that overload to find it.
 */
package ru.belnotra.atlas.android.atlas_market;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class ResultExtras extends ServiceExtras {
    public static final String EXTRA_RESULT = "result";

    private static final String EXTRA_ID = "id";
    private static final String EXTRA_NAME_REF = "nameRef";
    private static final String EXTRA_OUT_CREDITS = "outCredits";
    private static final String EXTRA_OUT_ACQUIRED_CONTENTS = "outAcquiredContents";

    public String id;
    public String nameRef;
    public int outCredits;
    public ArrayList<String> outAcquiredContents;

    /**
     * Only reachable through getResult, after containsExtras has confirmed all keys exist.
     */
    private ResultExtras(@NonNull Bundle data) {
        super(data);
        id = data.getString(EXTRA_ID);
        nameRef = data.getString(EXTRA_NAME_REF);
        // The -1 fallback is what getInt returns if the stored value cannot be read as an int.
        outCredits = data.getInt(EXTRA_OUT_CREDITS, -1);
        outAcquiredContents = data.getStringArrayList(EXTRA_OUT_ACQUIRED_CONTENTS);
    }

    @Nullable
    public static ResultExtras getResult(@Nullable Intent intent) {
        if (intent == null) return null;
        Bundle extras = intent.getBundleExtra(EXTRA_RESULT);
        if (extras == null) return null;
        return containsExtras(extras) ? new ResultExtras(extras) : null;
    }

    /**
     * Unlike the Intent overload, this reads the keys straight from the given bundle, not from a
     * nested EXTRA_RESULT bundle.
     */
    public static ResultExtras getResult(@Nullable Bundle extras) {
        if (extras == null) return null;
        return containsExtras(extras) ? new ResultExtras(extras) : null;
    }

    /**
     * The &= chain means a single missing key makes the whole check false.
     */
    static boolean containsExtras(@NonNull Bundle data) {
        boolean b = ServiceExtras.containsExtras(data);
        b &= data.containsKey(EXTRA_ID);
        b &= data.containsKey(EXTRA_NAME_REF);
        b &= data.containsKey(EXTRA_OUT_CREDITS);
        b &= data.containsKey(EXTRA_OUT_ACQUIRED_CONTENTS);
        return b;
    }

    public static void putResult(
            @NonNull Bundle extras,
            @NonNull String id,
            int design,
            @NonNull String nameRef,
            int credits,
            @NonNull ArrayList<String> outAcquiredContents,
            @NonNull Service service
    ) {
        ServiceExtras.put(extras, design, service);
        extras.putString(EXTRA_ID, id);
        extras.putString(EXTRA_NAME_REF, nameRef);
        extras.putInt(EXTRA_OUT_CREDITS, credits);
        extras.putStringArrayList(EXTRA_OUT_ACQUIRED_CONTENTS, outAcquiredContents);
    }
}
