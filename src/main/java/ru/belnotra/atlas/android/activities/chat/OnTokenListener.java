/*
 * Declares a callback that receives either a token string or an error notice.
 */
package ru.belnotra.atlas.android.activities.chat;

public interface OnTokenListener
{
	void onToken(String token);

	void onError();
}
