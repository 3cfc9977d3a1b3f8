package ru.belnotra.atlas.android.activities.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.games.multiplayer.Participant;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Date;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.configuration.ConfigKeys;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.FragmentController;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.controller.OnlineManager;

/**
 * Logic of the chat page: the game log that MessageFactory writes (type 2, system) and, in online
 * play, the players' messages (type 1 received, type 0 own). Kept in the game controller's fragment
 * map under the chat fragment id, so MpActivityController finds it there. Messages may arrive on the
 * game thread or a network thread; the views are only touched on the main thread.
 */
public class ChatFragmentController extends FragmentController
{
	private static final String TAG = "ChatFController";
	/**
	 * All games share one preferences file; each game's history is stored under its game id as the
	 * key.
	 */
	private static final String PREFERENCES_NAME = "chat";
	/** Older messages are dropped, so the page and the saved history stay short. */
	private static final int MAX_MESSAGES = 200;

	/**
	 * All fields are final, so a Message built on the game or network thread is seen complete by
	 * the Runnable that reads it on the main thread.
	 */
	private static final class Message
	{
		final int type;
		final String name;
		final String text;
		final long time;

		Message(int type, String name, String text, long time)
		{
			this.type = type;
			this.name = name;
			this.text = text;
			this.time = time;
		}
	}

	/**
	 * Guarded by its own lock: written from the game and network threads, read on the main thread.
	 */
	private final ArrayList<Message> mMessages = new ArrayList<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Stays null until onCreateView. Messages that arrive before then are kept only in mMessages
	 * and are copied into the adapter when the view is made.
	 */
	private ArrayAdapter<CharSequence> mAdapter;
	private View mInputBar;
	private EditText mInput;
	/**
	 * Set from any thread and read on the main thread by showInput.
	 */
	private volatile boolean mInputEnabled;

	protected ChatFragmentController(GameController gc)
	{
		super(gc);
		// Runs in the constructor before the instance is shared, so it fills mMessages without
		// taking the lock.
		loadMessages(gc.getGameCustom().getGameId());
	}

	public static ChatFragmentController getInstance(GameController gc)
	{
		// One instance per game controller, stored under the chat fragment id. ChatFragment's
		// constructor and getFragmentController both obtain it here.
		final int id = gc.getChatFragmentId();
		FragmentController c = gc.getFragmentControllers().get(id);

		if (c == null)
		{
			c = new ChatFragmentController(gc);
			gc.getFragmentControllers().put(id, c);
		}

		return (ChatFragmentController) c;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.chat_page, container, false);
		// The game controller paints the table background on its main views, this page included.
		gsc.setMainView(gsc.getChatFragmentId(), v);

		mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
		// Rebuilds the page from the kept history, for example when the pager recreates the page's
		// view.
		synchronized (mMessages)
		{
			for (Message m : mMessages)
				mAdapter.add(format(m));
		}
		((ListView) v.findViewById(R.id.chat_messages)).setAdapter(mAdapter);

		mInputBar = v.findViewById(R.id.chat_input_bar);
		mInput = (EditText) v.findViewById(R.id.chat_input);
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				if (actionId != EditorInfo.IME_ACTION_SEND) return false;
				send();
				return true;
			}
		});
		v.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				send();
			}
		});
		// Applies any enableInputText call made before the view existed.
		showInput();

		return v;
	}

	/**
	 * @param type 0 own message, 1 another player's, 2 the game log (system)
	 * @param name the sender: a participant id in online play, else the game log's name
	 * @param notify tell the user (toast, sound, vibration as the chat settings say) about another
	 *               player's message that arrives while the chat page is not shown
	 */
	public void addMessage(int type, String name, String text, final boolean notify)
	{
		// The sender id is turned into a display name when the message arrives, and that name is
		// what gets saved. The time is the device's wall clock.
		final Message m = new Message(type, getDisplayName(name), text, System.currentTimeMillis());
		synchronized (mMessages)
		{
			mMessages.add(m);
			// Keeps at most MAX_MESSAGES: adding the 201st message drops the oldest.
			if (mMessages.size() > MAX_MESSAGES) mMessages.remove(0);
		}

		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mAdapter != null)
				{
					mAdapter.add(format(m));
					// The adapter is trimmed the same way, so it holds the same last 200 messages
					// as mMessages.
					if (mAdapter.getCount() > MAX_MESSAGES) mAdapter.remove(mAdapter.getItem(0));
				}
				if (notify) notifyMessage(m);
			}
		});
	}

	public void enableInputText(boolean enable)
	{
		// The flag is set at once so a view created later shows the right state; the post updates
		// a bar that already exists.
		mInputEnabled = enable;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				showInput();
			}
		});
	}

	/**
	 * Keeps the page's messages for the game, so they come back when the game screen opens again.
	 */
	public void saveMessages(int gameId)
	{
		// Each message is stored as [type, name, text, time]; loadMessages reads these positions
		// in the same order.
		final JSONArray a = new JSONArray();
		synchronized (mMessages)
		{
			for (Message m : mMessages)
				a.put(new JSONArray().put(m.type).put(m.name).put(m.text).put(m.time));
		}
		// apply() writes in the background. This replaces the game's earlier history as a whole.
		getPreferences().edit().putString(String.valueOf(gameId), a.toString()).apply();
	}

	private void loadMessages(int gameId)
	{
		final String saved = getPreferences().getString(String.valueOf(gameId), null);
		// There is no history for this game, so the page starts empty.
		if (saved == null) return;
		try
		{
			final JSONArray a = new JSONArray(saved);
			for (int i = 0; i < a.length(); i++)
			{
				final JSONArray m = a.getJSONArray(i);
				mMessages.add(new Message(m.getInt(0), m.getString(1), m.getString(2), m.getLong(3)));
			}
		} catch (JSONException e)
		{
			// A malformed entry stops loading; messages read before it are kept.
			Log.e(TAG, "loadMessages ", e);
		}
	}

	private SharedPreferences getPreferences()
	{
		return gsc.getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private CharSequence format(Message m)
	{
		return ChatTools.formatMessage(gsc.getActivity(), m.name, m.text, new Date(m.time), false);
	}

	/**
	 * In online play messages carry the sender's participant id; shows its display name instead.
	 */
	private String getDisplayName(String name)
	{
		// Only online play has participants. Elsewhere, and for an id with no participant, the
		// name passes through unchanged.
		final OnlineManager om = gsc.isMultiPlayer() ? gsc.getOnlineManager() : null;
		final Participant p = om == null ? null : om.getParticipant(name);
		return p == null ? name : p.getDisplayName();
	}

	private void showInput()
	{
		if (mInputBar != null) mInputBar.setVisibility(mInputEnabled ? View.VISIBLE : View.GONE);
	}

	private void send()
	{
		final String text = mInput.getText().toString().trim();
		// Input that is empty or only whitespace sends nothing.
		if (text.isEmpty()) return;
		final OnlineManager om = gsc.getOnlineManager();
		om.sendTextMessageToAll(text);
		mInput.setText(null);
		// The own message is added to the page as type 0, with no notification.
		addMessage(0, om.getMyId(), text, false);
	}

	private void notifyMessage(Message m)
	{
		// Only another player's message counts, and only while the user is on some other page.
		if (m.type != 1 || gsc.getCurrentItemPage() == gsc.getChatFragmentId()) return;
		final GameConfig_v3 config = gsc.getGameConfig();
		if (!config.getBoolean(ConfigKeys.CHAT_NOTIFICATION, null)) return;

		gsc.showToast(format(m));
		final Context context = gsc.getActivity();
		if (config.getBoolean(ConfigKeys.CHAT_NOTIFICATION_SOUND, null))
		{
			Ringtone r = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// getRingtone can return null, for example when no notification sound is set; nothing
			// plays then.
			if (r != null) r.play();
		}
		if (config.getBoolean(ConfigKeys.CHAT_NOTIFICATION_VIBRATE, null))
		{
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// A single 100 ms pulse.
			if (vibrator != null) vibrator.vibrate(100);
		}
	}
}
