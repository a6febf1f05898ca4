/*
 * Resolves user details for display: getUserInfo and saveUserInfo work on the contact list held by
 * the chat SDK helper, while the avatar and nickname setters each POST an hx_username to the
 * server's getUserByHuanxin endpoint and write the result into a view. The current-user variants
 * take that username from the userInfo shared preferences. Network callbacks arrive on an OkHttp
 * worker thread, so every view update is posted back through View.post; parse errors are logged
 * and leave the view as it was.
 */
package com.galvafen.android.dressup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.DemoHXSDKHelper;
import com.galvafen.android.dressup.DressupApplication;
import com.galvafen.android.dressup.controller.HXSDKHelper;
import com.galvafen.android.dressup.domin.User;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtils {

    /**
     * 根据username获取相应user
     */
    public static User getUserInfo(String username) {
        // The contact list is looked up by username; a miss yields a fresh User that is returned
        // but not added to the list.
        User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(username);
        if (user == null) {
            user = new User(username);

        }

        // An empty or null nick falls back to the username, so callers get a displayable name
        // whenever the username itself is non-empty.
        if (user != null) {
            // 没有昵称时用username填充
            if (TextUtils.isEmpty(user.getNick()))
                user.setNick(username);
        }
        return user;
    }

    /**
     * 设置用户头像
     */
	public static void setUserAvatar(final Context context, String username, final ImageView imageView) {
        getUserInfo(username);
		// The response is read below as data.userinfo.photo.url.
		String path = Config.url + "/front/getUserByHuanxin";
		RequestBody formBody = new FormEncodingBuilder().add("hx_username", username).build();
		OkHttpClient client = DressupApplication.getApplication().getClient();
		Request request = new Request.Builder().url(path).post(formBody).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				// On failure a connectivity alert is shown through screenUtil with the given
				// context, and the image view is left untouched.
				Log.e("request", arg0.toString());
				screenUtil su = new screenUtil();
				su.showAlert("网络不给力", true, context);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// getJSONObject throws JSONException when data, userinfo or photo is missing,
					// which lands in the catch below and leaves the view unchanged.
					JSONObject js = new JSONObject(response.body().string());
					JSONObject userjs = js.getJSONObject("data").getJSONObject("userinfo");
					JSONObject photo = userjs.getJSONObject("photo");
					// Builds a 100x100 thumbnail request with the photo url appended as is; for
					// photo url a.jpg the result is Config.url followed by
					// /map?photo=a.jpg&width=100&height=100.
					final String imageurl = Config.url + "/map" + "?photo=" +
							photo.getString("url") + "&width=100&height=100";
					// Picasso's into must be called on the main thread, so the load is posted to
					// the view rather than run in this OkHttp callback.
					imageView.post(new Runnable() {
						@Override
						public void run() {
							Picasso.with(context).load(imageurl).into(imageView);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }

    /**
     * 设置当前用户头像
     */
	public static void setCurrentUserAvatar(final Context context, final ImageView imageView) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("userInfo", context.MODE_PRIVATE);
		 // Defaults to an empty string when no HX_USERNAME was stored, and an empty hx_username is
		 // then still sent.
		 final String HX_USERNAME = sharedPreferences.getString("HX_USERNAME", "");
		String path = Config.url + "/front/getUserByHuanxin";
		RequestBody formBody = new FormEncodingBuilder().add("hx_username", HX_USERNAME).build();
		OkHttpClient client = DressupApplication.getApplication().getClient();
		Request request = new Request.Builder().url(path).post(formBody).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				Log.e("request", arg0.toString());
				screenUtil su = new screenUtil();
				su.showAlert("网络不给力", true, context);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject js = new JSONObject(response.body().string());
					JSONObject userjs = js.getJSONObject("data").getJSONObject("userinfo");
					JSONObject photo = userjs.getJSONObject("photo");
					final String imageurl = Config.url + "/map" + "?photo=" +
							photo.getString("url") + "&width=100&height=100";
					imageView.post(new Runnable() {
						@Override
						public void run() {
							Picasso.with(context).load(imageurl).into(imageView);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }

    /**
     * 设置用户昵称
     */
	public static void setUserNick(final String username, final TextView textView) {
		// Unlike the avatar setters, a failure here is only logged, so the text view keeps its
		// previous text.
		String path = Config.url + "/front/getUserByHuanxin";
		RequestBody formBody = new FormEncodingBuilder().add("hx_username", username).build();
		OkHttpClient client = DressupApplication.getApplication().getClient();
		Request request = new Request.Builder().url(path).post(formBody).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				Log.e("request", arg0.toString());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject js = new JSONObject(response.body().string());
					JSONObject userjs = js.getJSONObject("data").getJSONObject("userinfo");
					// getString throws if nick is missing; the catch then leaves the text
					// unchanged.
					final String name = userjs.getString("nick");
					// TextView updates must happen on the UI thread, hence the post from this
					// worker callback.
					textView.post(new Runnable() {
						@Override
						public void run() {
							textView.setText(name);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }

    /**
     * 设置当前用户昵称
     */
	public static void setCurrentUserNick(final TextView textView) {
		// Returns before any network work when there is no view to fill.
		if (textView == null) return;
		// Preferences are read through the application context, so this variant needs no caller
		// context.
		SharedPreferences sharedPreferences = DressupApplication.getApplication()
				.getSharedPreferences("userInfo", DressupApplication.getApplication().MODE_PRIVATE);
		final String HX_USERNAME = sharedPreferences.getString("HX_USERNAME", "");
		String path = Config.url + "/front/getUserByHuanxin";
		RequestBody formBody = new FormEncodingBuilder().add("hx_username", HX_USERNAME).build();
		OkHttpClient client = DressupApplication.getApplication().getClient();
		Request request = new Request.Builder().url(path).post(formBody).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				Log.e("request", arg0.toString());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject js = new JSONObject(response.body().string());
					JSONObject userjs = js.getJSONObject("data").getJSONObject("userinfo");
					final String name = userjs.getString("nick");
					textView.post(new Runnable() {
						@Override
						public void run() {
							textView.setText(name);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }

    /**
     * 保存或更新某个用户
     */
    public static void saveUserInfo(User newUser) {
        // Silently ignores a null user or one with a null username; otherwise the helper saves it.
        if (newUser == null || newUser.getUsername() == null) {
            return;
        }
        ((DemoHXSDKHelper) HXSDKHelper.getInstance()).saveContact(newUser);

    }

}
