/*
 * Shows a one-to-one conversation between the stored user and UserDetails.chatWith by polling the
 * server every three seconds from a Timer thread. The first successful poll fetches the whole
 * history and records its row count in length. Later polls send that count, receive only newer
 * rows and add their number to it. Each matching row becomes a bubble through addMessageBox:
 * right-aligned for the user, left-aligned for the partner. Sending posts to the same endpoint
 * without drawing the message locally, so it appears once a later poll returns it. Interstitial
 * ads load when the screen opens and on every fourth send.
 */
package com.torlara.livegirl;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.Firebase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends AppCompatActivity {

    LinearLayout layout;
    ImageView sendButton;
    EditText messageArea;
    ScrollView scrollView;
    Firebase reference1, reference2;
    String username = "", password = "";
    /**
     * Set in onStart and cleared in onStop, so an ad that finishes loading while the screen is
     * hidden is not shown by the load listener.
     */
    boolean isActivityVisible = true;
    /**
     * Prevents overlapping polls: a timer tick returns early while a request is in flight, and
     * both Volley listeners clear it. It is volatile because the Timer thread and the Volley
     * callbacks both read and write it.
     */
    volatile boolean isPolling = false;
    /**
     * Delay in milliseconds before scrolling, so newly added bubbles have been laid out first.
     */
    private static int scrollDelay = 1000;
    final FirebaseDatabase database = FirebaseDatabase.getInstance();
    int totalUsers = 0;
    SharedPreferences prefrance;
    InterstitialAd mInterstitialAd;
    String gender;

    ArrayList<String> al = new ArrayList<>();
    /**
     * Counts non-empty sends. It resets to 0 at four, and each reset loads a new interstitial.
     */
    int count = 0;
    /**
     * Number of rows received so far, kept as a string. An empty value means the full history has
     * not yet been fetched successfully.
     */
    String length = "";
    DatabaseReference myConnectionsRef;
    Timer myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlechat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefrance = getSharedPreferences(ApiUrl.shareUserDetail, MODE_PRIVATE);
        // Stored identity, with "" as the default. The username becomes the sender name and the
        // prefix of the message_by values matched in poll responses.
        username = prefrance.getString("username", "");
        password = prefrance.getString("password", "");
        gender = prefrance.getString("gender", "");

        layout = findViewById(R.id.layout1);
        sendButton = findViewById(R.id.sendButton);
        messageArea = findViewById(R.id.messageArea);
        scrollView = findViewById(R.id.scrollView);
        Log.i("sendrname", "sendrname================" + username);
        Log.i("sendrname", "sendrname================rec" + UserDetails.chatWith);

        scrollView.fullScroll(View.FOCUS_DOWN);
        showInterstitial();

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String messageText = messageArea.getText().toString();
                // Twelve-hour timestamp such as "07:05 PM", taken from the device clock when the
                // button is tapped.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                String dateString = sdf.format(new Date());
                // Empty input sends nothing and does not count toward the ad cadence.
                if (!messageText.equals("")) {
                    count = count + 1;
                    Log.i("asdf", "asdfsdf=========" + count);
                    // Sends 1 to 3 do nothing extra; send 4 loads an interstitial and resets the
                    // counter.
                    if (count == 4) {
                        showInterstitial();
                        count = 0;
                    }
                    // The message is not added to the layout here; it appears once a poll returns
                    // it.
                    sendChatMessage(messageText, dateString, username, UserDetails.chatWith);
                    messageArea.setText("");
                    scrolllist();
                }
            }
        });
        myTimer = new Timer();
        // Runs at once and then every 3000 ms on the Timer's own thread.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i("dsdff", "Message from server" + length);
                if (isPolling) {
                    return;
                }
                // Set before the request is queued, so later ticks return early until a listener
                // clears it.
                isPolling = true;
                // If the first fetch fails or its status is not "true", length stays empty and the
                // next tick fetches the full history again.
                if (length.equals("")) {
                    getAllMessages();
                } else {
                    getNewMessages();
                }
            }
        }, 0, 3000);
        scrollView.fullScroll(View.FOCUS_DOWN);
        scrolllist();
    }


    /**
     * Fetches the whole conversation between username and chatWith and seeds length with its row
     * count.
     */
    private void getAllMessages() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrl.Callapi,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("dsdff", "response=======getallchat===" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equals("true")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("chat_data");
                                // Counts every returned row, including rows that match neither
                                // direction below.
                                length = String.valueOf(jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject currentData = jsonArray.getJSONObject(i);
                                        Log.i("pppppppp", "category================name" + currentData);

                                        // message_by holds "sender_receiver". For example, with
                                        // username "ann" and chatWith "bob", "ann_bob" is drawn as
                                        // the user's right-hand bubble and "bob_ann" as the
                                        // partner's left-hand bubble. Any other value is skipped.
                                        if (currentData.getString("message_by").equals(username + "_" + UserDetails.chatWith)) {
                                            addMessageBox("You:-     " + currentData.getString("datetime") + "\n" + currentData.getString("message"), gender, 1);
                                        } else if (currentData.getString("message_by").equals(UserDetails.chatWith + "_" + username)) {
                                            addMessageBox(UserDetails.chatWith + "   " + currentData.getString("datetime") + "\n" + currentData.getString("message"), UserDetails.chatWithGender, 2);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Cleared after both success and a parse failure, so the next tick can
                        // poll again.
                        isPolling = false;
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isPolling = false;
                        Log.e("sdf", "Message from server" + error.toString());
                    }

                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "receivesingleuserchat");
                params.put("sendername", username);
                params.put("recivername", UserDetails.chatWith);
                return params;
            }
        };
        // Timeout of 6,000,000 ms, which is 100 minutes, with Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Loads an interstitial and shows it as soon as it has loaded, provided the activity is
     * visible at that moment.
     */
    private void showInterstitial() {
        // Load an interstitial and show it once it has loaded

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The field is reassigned here, so only this second instance gets the listener below and
        // can be shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);
        // Set an AdListener on the InterstitialAd.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // An ad that loads while the activity is stopped is not shown by this listener.
                if (isActivityVisible) {
                    showLoadedInterstitial();
                }
            }
        });
    }

    private void showLoadedInterstitial() {
        // Shows the ad only if it has actually finished loading.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Asks for rows beyond those already counted in length and adds the number returned to it.
     */
    private void getNewMessages() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrl.Callapi,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("dsdff", "response=======getallchat===" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equals("true")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("chat_data");
                                // length is non-empty here, because the timer calls this method
                                // only after getAllMessages has set it. For example, length "12"
                                // plus 3 new rows gives "15", which the next poll sends.
                                int lengthSum = Integer.parseInt(length);
                                lengthSum = lengthSum + jsonArray.length();
                                length = String.valueOf(lengthSum);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject currentData = jsonArray.getJSONObject(i);
                                        Log.i("pppppppp", "category================name" + currentData);
                                        if (currentData.getString("message_by").equals(username + "_" + UserDetails.chatWith)) {
                                            addMessageBox("You:-     " + currentData.getString("datetime") + "\n" + currentData.getString("message"), gender, 1);
                                        } else if (currentData.getString("message_by").equals(UserDetails.chatWith + "_" + username)) {
                                            addMessageBox(UserDetails.chatWith + "   " + currentData.getString("datetime") + "\n" + currentData.getString("message"), UserDetails.chatWithGender, 2);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        isPolling = false;
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isPolling = false;
                        Log.e("sdf", "Message from server" + error.toString());
                    }

                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "singleusertimerchat");
                params.put("sendername", username);
                params.put("recivername", UserDetails.chatWith);
                // Read when Volley builds the request body: the running count of rows already
                // received.
                params.put("length", length);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Scrolls to the bottom after scrollDelay, so bubbles added just before the call have been
     * laid out first.
     */
    private void scrolllist() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, scrollDelay);
    }

    /**
     * Posts one message with its time and the user's gender. Success only scrolls, and failure
     * shows a toast with Volley's error message. This request keeps Volley's default retry policy,
     * unlike the polls.
     */
    private void sendChatMessage(String messageText, String dateString, String username, String chatWith) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrl.Callapi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("sdf", "response======================" + response);
                        scrolllist();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                Log.i("sadsdf", "profile error=========" + error.toString());
            }
        })

        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "sendsingleuserchat");
                params.put("sendername", username);
                params.put("recivername", chatWith);
                params.put("message", messageText);
                params.put("time", dateString);
                // Taken from the gender field read from preferences, not from a parameter.
                params.put("gender", gender);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Appends one bubble to the message column. key 1 means the user's own message (right-aligned,
     * bubble_in); any other key means the partner's (left-aligned, bubble_out).
     */
    public void addMessageBox(String message, String Gender, int key) {

        TextView textView = new TextView(Chat.this);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(30, 30, 30, 30);
        textView.setCompoundDrawablePadding(10);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        if (key == 1) {
            lp.gravity = Gravity.RIGHT;
            // Only the exact strings "male" and "female" get an icon; any other gender value
            // leaves the bubble without one.
            if (Gender.equals("male")) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iconfinder_male, 0, 0, 0);
            }
            if (Gender.equals("female")) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iconfinder_female, 0, 0, 0);
            }
            textView.setBackgroundResource(R.drawable.bubble_in);
        } else {
            lp.gravity = Gravity.LEFT;
            if (Gender.equals("male")) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iconfinder_male, 0, 0, 0);
            }
            if (Gender.equals("female")) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iconfinder_female, 0, 0, 0);
            }
            textView.setBackgroundResource(R.drawable.bubble_out);
        }
        textView.setLayoutParams(lp);
        layout.addView(textView);
        // The texts built by the poll handlers are never empty, so every bubble they add triggers
        // a delayed scroll.
        if (!message.equals("")) {
            scrolllist();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling. Without this, the timer thread would keep queuing requests after the
        // activity is gone.
        myTimer.cancel();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation simply finishes this activity.
        finish();
        return true;
    }

}
