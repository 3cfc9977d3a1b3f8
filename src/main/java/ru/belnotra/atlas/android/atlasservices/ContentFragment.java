/*
 * Shows a grid of catalog content for one service and lets the user download, install or buy
 * items, writing the choice back into the fragment's argument bundle. createAdapter builds rows
 * from the cached content catalog. onItemClick either starts a Firebase download or installs at
 * once. Download status arrives as local broadcasts between onStart and onStop, and onNotification
 * uses it to move each row between modes. Installing a paid item first goes through
 * showPaidDialog, whose confirm action deducts credits and re-enters installContent. Row modes,
 * mLastInstalledPosition and the output credit and content fields are shared state that these
 * paths update together.
 */
package ru.belnotra.atlas.android.atlasservices;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.atlas_market.AtlasServicesTools;
import ru.belnotra.atlas.android.atlas_market.InputExtras;
import ru.belnotra.atlas.android.atlas_market.ResultExtras;
import ru.belnotra.atlas.android.configuration.AppPreferences;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.firebase.storage.FirebaseStorageHelper;
import ru.belnotra.atlas.android.firebase.storage.MyDownloadService;
import ru.belnotra.atlas.android.firebase.storage.TaskStatus;
import ru.belnotra.atlas.android.firebase.storage.XmlPullParserWrapper;

public class ContentFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Action name registered for the receiver in onStart and also handed to beginDownload, so
     * status broadcasts for this fragment's downloads reach onNotification.
     */
    public static final String BROADCAST = "contentFragment_broadcast";
    public static final String TAG = "ContentFragment";

    protected GridLayoutManager mLayoutManager;

    protected RecyclerView mRecyclerView;

    protected ContentAdapter mAdapter;

    /**
     * Ids of items installed while the fragment lives, appended in installContent and returned
     * with each result; an item installed twice appears twice.
     */
    private ArrayList<String> mOutAcquiredContents = new ArrayList<>();

    private FirebaseStorageHelper mFirebaseStorageHelper;

    /**
     * Running total of credits spent through showPaidDialog, reported back in every result.
     */
    private int mOutCredits;

    /**
     * Index of the row currently in mode 1; it stays 0 if no row matched the input design, so the
     * first install then resets row 0.
     */
    private int mLastInstalledPosition;

    private BroadcastReceiver mReceiver;

    private InputExtras mInput;

    /**
     * Screens at least this many dp wide get a two-column grid, narrower ones a single column.
     */
    private static final int SW600DP = 600;
    private static final int SW600DP_SPAN_COUNT = 2;
    private static final int DEFAULT_SPAN_COUNT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mInput = InputExtras.getInput(args);
        AppCompatActivity a = (AppCompatActivity) getActivity();
        // Without input or an activity, the storage helper and the title stay unset.
        if (mInput == null || a == null) return;

        mFirebaseStorageHelper = FirebaseStorageHelper.getInstance(a);

        if (args != null)
        {
            ActionBar actionBar = a.getSupportActionBar();

            if (actionBar != null) actionBar.setTitle(args.getInt("FragmentTitleId"));
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Relies on onCreateView having built mAdapter, which the fragment lifecycle runs before
        // onStart.
        int size = mAdapter.getItemCount();
        boolean change = false;

        for ( int i = 0; i < size; i++ )
        {
            AdapterItem item = mAdapter.getItem(i);

            // reset every transient state back to the default one
            if ( item.mode != 0 && item.mode != 1 )
            {
                item.mode = 0;
                change = true;
            }
        }

        // One full refresh covers every row reset in the loop.
        if ( change ) mAdapter.notifyDataSetChanged();

        // Clears refs at location 0 for this service; onItemClick treats location 0 as the case
        // that needs a download.
        AtlasServicesTools.removeRefByLocation(0, mInput.service);

        final Activity a = getActivity();
        if ( a == null ) return;

        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                final TaskStatus status = new TaskStatus(intent.getExtras());

                onNotification(status);
            }
        };

        // Registered here and removed in onStop, so status only arrives while the fragment is
        // started.
        LocalBroadcastManager.getInstance(a)
                .registerReceiver(mReceiver, new IntentFilter(BROADCAST));

        // The update request to MyDownloadService is sent only once the receiver is in place, so a
        // status broadcast sent in reply can be received.
        a.startService(new Intent(a, MyDownloadService.class)
                .setAction("action_update_download"));
    }

    @Override
    public void onStop()
    {
        super.onStop();

        FragmentActivity a = getActivity();
        if ( a == null ) return;

        // mReceiver is still null if onStart returned before creating it.
        if ( mReceiver != null ) LocalBroadcastManager.getInstance(a).unregisterReceiver(mReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.thousand_actoin_list, menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if ( mLayoutManager == null ) return;

        int screenWidthDp = newConfig.screenWidthDp;
        // For example, 720 dp gives 2 columns and 360 dp gives 1, the same rule onCreateView
        // applies.
        int spanCount = screenWidthDp >= SW600DP ? SW600DP_SPAN_COUNT : DEFAULT_SPAN_COUNT;
        mLayoutManager.setSpanCount(spanCount);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long idp)
    {
        final AdapterItem item = mAdapter.getItem(position);
        final Activity a = getActivity();
        if ( a == null ) return;
        String sw = App.getController(a.getApplication()).getApp().getSw();
        int idView = v.getId();

        // Any view other than the cancel button counts as a tap on the row, and it acts only in
        // mode 0, so taps during a download or on the installed row do nothing.
        if (idView != R.id.cancel)
        {
            if ( item.mode == 0 )
            {
                final Catalog.Item catalogItem = item.catalogItem;

                // A resource ref at location 0 sends the item to download in mode 2; any other
                // location installs it at once.
                if ( AtlasServicesTools.getResourcesRef(a, sw, catalogItem.design,
                        mInput.service).location == 0 )
                {
                    item.mode = 2;

                    downloadContent(a, catalogItem);
                }
                else
                {
                    installContent(position);
                }
            }
        }
        else if ( item.mode != 4 )
        {
            item.mode = 4;

            String fileName = AtlasServicesTools.createFileNameRemoteStorage(sw,
                    item.catalogItem.design, mInput.service);

            mFirebaseStorageHelper.cancelDownload(a, mInput.service.name(), fileName);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.content_frag, container, false);
        v.setTag(TAG);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        int screenWidthDp = inflater.getContext().getResources().getConfiguration().screenWidthDp;
        int spanCount = screenWidthDp >= SW600DP ? SW600DP_SPAN_COUNT : DEFAULT_SPAN_COUNT;
        mLayoutManager = new GridLayoutManager(getActivity(), spanCount);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.scrollToPosition(0);

        mAdapter = createAdapter(getActivity());

        // Stable ids let RecyclerView keep row views matched across the full notifyDataSetChanged
        // refreshes used throughout.
        mAdapter.setHasStableIds(true);

        mRecyclerView.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    private ContentAdapter createAdapter(Context context)
    {
        List<Catalog.Item> items = new ArrayList<>();

        // Rows come from the "content_catalog" XML held by the storage helper and are parsed for
        // this service's name.
        XmlPullParserWrapper catalog = mFirebaseStorageHelper.getXml(context, "content_catalog");

        String service = mInput.service.name();

        Controller controller = App.getController();

        AppPreferences preferences = null;
        String sw = "";

        // Without a controller, preferences stay null and sw stays empty, both for parsing and for
        // the adapter.
        if ( controller != null )
        {
            preferences = controller.getConfiguration();

            sw = controller.getApp().getSw();
        }

        Catalog.parsItems(catalog, service, preferences, items);

        final int size = items.size();

        ArrayList<AdapterItem> adapterItems = new ArrayList<>(size);

        Catalog.Item item;
        AdapterItem it;

        for (int i = 0; i < size; i++)
        {
            item = items.get(i);

            it = new AdapterItem(item);

            // The row whose design is already in use starts as installed; if several match, the
            // last one sets mLastInstalledPosition.
            if ( item.design == mInput.design )
            {
                it.mode = 1;

                mLastInstalledPosition = i;
            }

            adapterItems.add(it);
        }

        return new ContentAdapter(context, sw, adapterItems, this, mInput.service);
    }

    private void downloadContent(@NonNull Activity activity, Catalog.Item item)
    {
        String sw = App.getController(activity.getApplication()).getApp().getSw();

        // This remote file name, built from sw, design and service, is also how onNotification and
        // cancellation find the download again.
        String fileName = AtlasServicesTools.createFileNameRemoteStorage(sw,
                item.design, mInput.service);

        mFirebaseStorageHelper.beginDownload(activity, mInput.service.name(), fileName, BROADCAST, false);
    }

    private void installContent(int pos)
    {
        final AdapterItem item = mAdapter.getItem(pos);
        final Catalog.Item catalogItem = item.catalogItem;

        // Paid items take a detour through the dialog; its confirm action sets price to 0 and
        // calls back here, so the second pass installs.
        if ( catalogItem.price > 0 )
        {
            showPaidDialog(mInput.credits, pos);

            return;
        }

        // Moves the installed marker: the previously installed row returns to mode 0 before this
        // one becomes 1.
        mAdapter.getItem(mLastInstalledPosition).mode = 0;

        item.mode = 1;

        mLastInstalledPosition = pos;

        Bundle b = getArguments();
        // Without arguments the row modes change, but no result is recorded and no refresh is
        // issued.
        if ( b == null ) return;

        mOutAcquiredContents.add(catalogItem.id);

        // The result is written into the fragment's own argument bundle on every install and
        // carries the total credits spent and all acquired ids.
        ResultExtras.putResult(b, catalogItem.id, catalogItem.design, catalogItem.nameRef, mOutCredits,
                mOutAcquiredContents, mInput.service);

        mAdapter.notifyDataSetChanged();
    }

    public void showPaidDialog(int credits, final int pos)
    {
        FragmentActivity a = getActivity();
        if (a == null) return;

        Resources r = getResources();

        AdapterItem adapterItem = mAdapter.getItem(pos);
        final Catalog.Item item = adapterItem.catalogItem;

        int itemPrice = item.price;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int resId;

        String sCredits = r.getQuantityString(R.plurals.credits, credits, credits);
        String sItemPrice = r.getQuantityString(R.plurals.credits, itemPrice, itemPrice);

        // Both branches format the same two plural strings; only the message resource differs.
        if ( credits >= itemPrice )
        { // покупать и остаток будет
            resId = R.string.as_shop_dialog_accessibly_item;

            ssb.append(r.getString(resId, sCredits, sItemPrice));
        }
        else
        { // недостаточно
            resId = R.string.as_shop_dialog_inaccessible_item;

            ssb.append(r.getString(resId, sCredits, sItemPrice));
        }

        // Example: credits 5 and price 3 give an enabled install button; confirming leaves
        // mInput.credits at 2, adds 3 to mOutCredits and sets price to 0 before installContent
        // runs again.
        DialogInterface.OnClickListener okOnClickListener = (dialog, which) ->
        {
            mInput.credits -= item.price;
            mOutCredits += item.price;

            item.price = 0;

            installContent(pos);
        };

        AlertDialog.Builder b = new AlertDialog.Builder(a);

        b.setMessage(ssb);

        // The install button exists only when credits cover the price; otherwise only cancel is
        // offered.
        if ( credits >= itemPrice )
            b.setPositiveButton(R.string.menu_install, okOnClickListener)
                .setNegativeButton(android.R.string.cancel, null);
        else b.setNegativeButton(android.R.string.cancel, null);

        b.show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    private void onNotification(@NonNull TaskStatus status)
    {
        // Broadcasts arriving while not resumed are dropped, even though the receiver stays
        // registered until onStop.
        if ( !isResumed() ) return;

        Activity a = getActivity();
        if ( a == null ) return;

        int size = mAdapter.getItemCount();

        AdapterItem adapterItem = null;
        int index = 0, statusStatus, progress, max;
        String sw = App.getController(a.getApplication()).getApp().getSw();

        // The target row is the first whose remote file name equals the status file name; status
        // for any other file is ignored.
        for ( int i = 0; i < size; i++ )
        {
            AdapterItem candidate = mAdapter.getItem(i);

            String fileName = AtlasServicesTools.createFileNameRemoteStorage(sw,
                    candidate.catalogItem.design, mInput.service);

            if (fileName.equals(status.getFileName()))
            {
                adapterItem = candidate;

                index = i;

                break;
            }
        }

        if (adapterItem == null) return;

        statusStatus = status.getStatus();

        switch (statusStatus)
        {
            case 2:
                // Byte counts are narrowed to int for the adapter's progress fields.
                progress = (int) status.getBytesTransferred();
                max = (int) status.getTotalByteCount();
                adapterItem.bytesTransferred = progress;
                adapterItem.totalByteCount = max;
                adapterItem.mode = 2;

                mAdapter.notifyDataSetChanged();

                break;
            case 3:
                // HTTP 403 shows the server's message and returns the row to mode 0; any other
                // failure leaves it in mode 3.
                if ( status.getHttpResultCode() == 403 )
                {
                    new AlertDialog.Builder(a).setMessage(status.getHttpResultLocalizedMessage())
                            .setPositiveButton(android.R.string.ok, null).create().show();
                    adapterItem.mode = 0;
                }
                else adapterItem.mode = 3;

                mAdapter.notifyDataSetChanged();

                break;
            case 0:
                adapterItem.mode = 0;

                mAdapter.notifyDataSetChanged();

                // Status 0 clears the stored ref for this design and installs the row, which may
                // open the paid dialog.
                AtlasServicesTools.removeRef(adapterItem.catalogItem.design, mInput.service);

                installContent(index);

                break;
            case 4:
                // Status 4 puts the row back to mode 0, the only mode in which onItemClick starts
                // a new download.
                adapterItem.mode = 0;

                mAdapter.notifyDataSetChanged();

                break;
        }
    }
}
